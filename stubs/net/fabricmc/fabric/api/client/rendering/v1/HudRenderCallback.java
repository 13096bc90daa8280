// Stand-in for Fabric API's HUD render callback; the stand-in client fires it every frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
  Event<HudRenderCallback> EVENT = new Event<>(ls -> (gg, tick) -> ls.forEach(l -> l.onHudRender(gg, tick)));

  void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
