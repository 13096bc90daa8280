// Stand-in for Minecraft's draw context (intermediary class_332). It renders nothing: each call is
// recorded, in screen coordinates after the matrix stack, so a caller can read or print it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
  /** One recorded call: kind is text, fill, texture, sprite or item. */
  public record Draw(String kind, int x, int y, int w, int h, int color, String text, class_2960 id) {
    @Override
    public String toString() {
      return kind + " @" + x + "," + y + " " + w + "x" + h + " #" + Integer.toHexString(color)
          + (text != null ? " \"" + text + "\"" : "") + (id != null ? " " + id : "");
    }
  }

  public final List<Draw> draws = new ArrayList<>();
  private final class_4587 matrices = new class_4587();

  public class_4587 method_51448() {
    return matrices;
  }

  private void record(String kind, float x, float y, float w, float h, int color, String text, class_2960 id) {
    float[] m = matrices.top();
    draws.add(new Draw(kind, Math.round(m[2] + m[0] * x), Math.round(m[3] + m[1] * y),
        Math.round(m[0] * w), Math.round(m[1] * h), color, text, id));
  }

  public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
    record("text", x, y, font.method_1727(text), font.field_2000, color, text, null);
    return x + font.method_1727(text);
  }

  /** Each part of the text is recorded on its own, in its own colour. */
  public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
    class_5251 c = text.method_10866().method_10973();
    int col = c != null ? c.method_27716() : color;
    if (!text.ownText().isEmpty()) x = method_51433(font, text.ownText(), x, y, col, shadow);
    for (class_2561 s : text.method_10855()) x = method_51439(font, s, x, y, col, shadow);
    return x;
  }

  public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
    method_51439(font, text, centerX - font.method_27525(text) / 2, y, color, true);
  }

  public void method_25294(int x1, int y1, int x2, int y2, int color) {
    record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null, null);
  }

  public void method_25290(class_2960 texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
    record("texture", x, y, w, h, 0xFFFFFFFF, "u=" + (int) u + " v=" + (int) v, texture);
  }

  public void method_52706(class_2960 sprite, int x, int y, int w, int h) {
    record("sprite", x, y, w, h, 0xFFFFFFFF, null, sprite);
  }

  public void method_51427(class_1799 stack, int x, int y) {
    record("item", x, y, 16, 16, 0xFFFFFFFF, null, class_7923.field_41178.method_10221(stack.method_7909()));
  }

  public List<String> texts() {
    return draws.stream().filter(d -> d.kind.equals("text")).map(Draw::text).toList();
  }
}
