// Stand-in for Jade's tooltip-collected callback.
package snownee.jade.api.callback;

import snownee.jade.api.Accessor;
import snownee.jade.api.ui.IBoxElement;

public interface JadeTooltipCollectedCallback {
  void onTooltipCollected(IBoxElement root, Accessor<?> accessor);
}
