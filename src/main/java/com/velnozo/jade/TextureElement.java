/*
 * Draws a rectangular region of a texture sheet as a Jade element whose reported size is drawW x
 * drawH, stretching the regionW x regionH region to cover that size when rendered. Instances come
 * only from the two factories, and full makes the region the whole texture, so nothing is
 * stretched.
 */
package com.velnozo.jade;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_241;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import snownee.jade.api.ui.Element;

/**
 * A Jade element that draws a region of a texture sheet, scaled to its own size.
 */
@Environment(EnvType.CLIENT)
public final class TextureElement extends Element {
  private final class_2960 texture;
  /**
   * u and v are the region's top-left corner in sheet pixels; they are passed unchanged to
   * method_25290 along with sheetW and sheetH.
   */
  private final float u;
  private final float v;
  private final int regionW;
  private final int regionH;
  private final int sheetW;
  private final int sheetH;
  /**
   * The size reported by getSize, which need not match the region's size.
   */
  private final int drawW;
  private final int drawH;

  private TextureElement(class_2960 texture, float u, float v, int regionW, int regionH, int sheetW, int sheetH, int drawW, int drawH) {
    this.texture = texture;
    this.u = u;
    this.v = v;
    this.regionW = regionW;
    this.regionH = regionH;
    this.sheetW = sheetW;
    this.sheetH = sheetH;
    this.drawW = drawW;
    this.drawH = drawH;
  }

  /**
   * Example: icon 1 of a 324x18 sheet of 18x18 icons, drawn at 9x9, is region(sheet, 18, 0, 18,
   * 18, 324, 18, 9, 9), which gives ratios of 0.5 on each axis.
   */
  public static TextureElement region(class_2960 texture, float u, float v, int regionW, int regionH, int sheetW, int sheetH, int drawW, int drawH) {
    return new TextureElement(texture, u, v, regionW, regionH, sheetW, sheetH, drawW, drawH);
  }

  /** The whole texture at w x h. */
  public static TextureElement full(class_2960 texture, int w, int h) {
    // Region, sheet and draw size are all w x h, so both ratios in render are 1.
    return new TextureElement(texture, 0, 0, w, h, w, h, w, h);
  }

  @Override
  public class_241 getSize() {
    return new class_241(drawW, drawH);
  }

  @Override
  public void render(class_332 gg, float x, float y, float maxX, float maxY) {
    gg.method_51448().method_22903();
    gg.method_51448().method_46416(x, y, 0.0f);
    // The ratios drawW/regionW and drawH/regionH make the region, drawn at 0,0 at its own size,
    // come out at drawW x drawH.
    gg.method_51448().method_22905(drawW / (float) regionW, drawH / (float) regionH, 1.0f);
    gg.method_25290(texture, 0, 0, u, v, regionW, regionH, sheetW, sheetH);
    gg.method_51448().method_22909();
  }
}
