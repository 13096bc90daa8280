// Stand-in for Jade's theme: the box style its tooltip is drawn with.
package snownee.jade.api.theme;

public class Theme {
  public BoxStyle tooltipStyle = new BoxStyle.GradientBorder();
}
