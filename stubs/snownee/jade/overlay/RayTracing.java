// Stand-in for Jade's ray tracing: the filter that decides which entities the overlay may pick.
package snownee.jade.overlay;

import java.util.function.Predicate;

import net.minecraft.class_1297;

public final class RayTracing {
  public static Predicate<class_1297> ENTITY_FILTER = e -> e != null && e.method_5863();

  private RayTracing() {}
}
