// Stand-in for Jade's accessor: what is looked at, with the data its server side sent.
package snownee.jade.api;

import net.minecraft.class_2487;

public interface Accessor<T> {
  T getHitResult();

  class_2487 getServerData();
}
