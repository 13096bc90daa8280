// Stand-in for Minecraft's text renderer (intermediary class_327): a fixed 6 px glyph width and
// the game's 9 px line height. Nothing is rasterised.
package net.minecraft;

public class class_327 {
  public final int field_2000 = 9;

  public int method_1727(String text) {
    return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
  }

  public int method_27525(class_2561 text) {
    return method_1727(text.getString());
  }
}
