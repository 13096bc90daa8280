// Stand-in for Jade's after-render callback.
package snownee.jade.api.callback;

import net.minecraft.class_332;
import snownee.jade.api.Accessor;
import snownee.jade.api.ui.IBoxElement;
import snownee.jade.api.ui.TooltipRect;

public interface JadeAfterRenderCallback {
  void afterRender(IBoxElement root, TooltipRect rect, class_332 gg, Accessor<?> accessor);
}
