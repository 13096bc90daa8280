// Stand-in for Jade's box styles: how a tooltip's background and border are drawn.
package snownee.jade.api.theme;

import net.minecraft.class_332;

public abstract class BoxStyle {
  /** Padding in the order top, bottom, left, right. */
  public int[] padding = {4, 4, 4, 4};

  public abstract void render(class_332 gg, int x, int y, int w, int h, float alpha);

  static int withAlpha(int argb, float alpha) {
    return Math.round(((argb >>> 24) & 0xFF) * alpha) << 24 | (argb & 0xFFFFFF);
  }

  /** A filled box with a border whose corner colours run top-left, top-right, bottom-right, bottom-left. */
  public static class GradientBorder extends BoxStyle {
    public int bgColor = 0xFF1A1C24;
    public int[] borderColor = {0xFF3C4A66, 0xFF3C4A66, 0xFF262E40, 0xFF262E40};
    public float borderWidth = 1.0f;
    public boolean roundCorner = true;

    public boolean hasRoundCorner() {
      return roundCorner;
    }

    @Override
    public void render(class_332 gg, int x, int y, int w, int h, float alpha) {
      int b = Math.max(1, Math.round(borderWidth));
      gg.method_25294(x + b, y + b, x + w - b, y + h - b, withAlpha(bgColor, alpha));
      gg.method_25294(x, y, x + w, y + b, withAlpha(borderColor[0], alpha));
      gg.method_25294(x + w - b, y + b, x + w, y + h - b, withAlpha(borderColor[1], alpha));
      gg.method_25294(x, y + h - b, x + w, y + h, withAlpha(borderColor[2], alpha));
      gg.method_25294(x, y + b, x + b, y + h - b, withAlpha(borderColor[3], alpha));
    }
  }
}
