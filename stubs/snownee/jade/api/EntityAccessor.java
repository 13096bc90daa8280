// Stand-in for Jade's entity accessor.
package snownee.jade.api;

import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_3966;

/**
 * Jade's EntityAccessor is an interface; this is a plain class.
 */
public class EntityAccessor implements Accessor<class_3966> {
  private final class_3966 hit;
  private final class_2487 serverData;

  public EntityAccessor(class_3966 hit, class_2487 serverData) {
    this.hit = hit;
    this.serverData = serverData;
  }

  public class_1297 getEntity() {
    return hit.method_17782();
  }

  @Override
  public class_3966 getHitResult() {
    return hit;
  }

  @Override
  public class_2487 getServerData() {
    return serverData;
  }
}
