// Stand-in for Jade's box element: the tooltip it holds.
package snownee.jade.api.ui;

import snownee.jade.api.ITooltip;

public interface IBoxElement {
  ITooltip getTooltip();
}
