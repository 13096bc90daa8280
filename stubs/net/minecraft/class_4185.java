// Stand-in for Minecraft's button (intermediary class_4185) and its builder.
package net.minecraft;

public class class_4185 extends class_339 {
  public interface class_4241 {
    void onPress(class_4185 button);
  }

  private final class_4241 onPress;

  private class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress) {
    super(x, y, w, h, message);
    this.onPress = onPress;
  }

  public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
    return new class_7840(message, onPress);
  }

  @Override
  public boolean method_25402(double mx, double my, int button) {
    // Minecraft's button also needs to be active and visible and plays a click sound; this one
    // does neither.
    if (button != 0 || !method_25405(mx, my)) return false;
    onPress.onPress(this);
    return true;
  }

  public static final class class_7840 {
    private final class_2561 message;
    private final class_4241 onPress;
    private int x, y, w = 150, h = 20;

    class_7840(class_2561 message, class_4241 onPress) {
      this.message = message;
      this.onPress = onPress;
    }

    public class_7840 method_46434(int x, int y, int w, int h) {
      this.x = x;
      this.y = y;
      this.w = w;
      this.h = h;
      return this;
    }

    public class_4185 method_46431() {
      return new class_4185(x, y, w, h, message, onPress);
    }
  }
}
