// Stand-in for Fabric API's per-screen mouse events, fired by the stand-in mouse after the screen
// has handled a press or release.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

/**
 * Keeps one click event and one release event per screen, each made on first request and dropped
 * along with its screen.
 */
public final class ScreenMouseEvents {
  private static final Map<class_437, Event<AfterMouseClick>> CLICK = new WeakHashMap<>();
  private static final Map<class_437, Event<AfterMouseRelease>> RELEASE = new WeakHashMap<>();

  private ScreenMouseEvents() {}

  public static Event<AfterMouseClick> afterMouseClick(class_437 screen) {
    return CLICK.computeIfAbsent(screen,
        k -> new Event<>(ls -> (s, x, y, b) -> ls.forEach(l -> l.afterMouseClick(s, x, y, b))));
  }

  public static Event<AfterMouseRelease> afterMouseRelease(class_437 screen) {
    return RELEASE.computeIfAbsent(screen,
        k -> new Event<>(ls -> (s, x, y, b) -> ls.forEach(l -> l.afterMouseRelease(s, x, y, b))));
  }

  @FunctionalInterface
  public interface AfterMouseClick {
    void afterMouseClick(class_437 screen, double mouseX, double mouseY, int button);
  }

  @FunctionalInterface
  public interface AfterMouseRelease {
    void afterMouseRelease(class_437 screen, double mouseX, double mouseY, int button);
  }
}
