// Stand-in for Minecraft's integer rectangle (intermediary class_768).
package net.minecraft;

public final class class_768 {
  private final int x, y, w, h;

  public class_768(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  public int method_3321() { return x; }

  public int method_3322() { return y; }

  public int method_3319() { return w; }

  public int method_3320() { return h; }
}
