// Stand-in for Fabric API's screen events: AFTER_INIT, fired by the stand-in client's setScreen,
// and per-screen after-render events, fired after the screen renders.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Keeps one after-render event per screen, made on first request and held weakly, so closed
 * screens drop out.
 */
public final class ScreenEvents {
  public static final Event<AfterInit> AFTER_INIT =
      new Event<>(ls -> (c, s, w, h) -> ls.forEach(l -> l.afterInit(c, s, w, h)));

  private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

  private ScreenEvents() {}

  public static Event<AfterRender> afterRender(class_437 screen) {
    return AFTER_RENDER.computeIfAbsent(screen,
        k -> new Event<>(ls -> (s, gg, mx, my, d) -> ls.forEach(l -> l.afterRender(s, gg, mx, my, d))));
  }

  @FunctionalInterface
  public interface AfterInit {
    void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
  }

  @FunctionalInterface
  public interface AfterRender {
    void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
  }
}
