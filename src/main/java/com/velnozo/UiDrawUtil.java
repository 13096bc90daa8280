package com.velnozo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Gradient fills built from one-pixel fill strips, with each ARGB channel blended linearly.
 */
@Environment(EnvType.CLIENT)
final class UiDrawUtil {
  private UiDrawUtil() {}

  /** Top to bottom, from one colour to the other. */
  static void gradientRect(class_332 gg, int x, int y, int w, int h, int from, int to) {
    gradientRect(gg, x, y, w, h, from, to, false);
  }

  /** Left to right when horizontal is true, else top to bottom. */
  static void gradientRect(class_332 gg, int x, int y, int w, int h, int from, int to, boolean horizontal) {
    if (w <= 0 || h <= 0) return;
    if (from == to) {
      gg.method_25294(x, y, x + w, y + h, from);
      return;
    }
    int steps = horizontal ? w : h;
    for (int i = 0; i < steps; i++) {
      int c = blend(from, to, steps == 1 ? 0.0f : i / (float) (steps - 1));
      if (horizontal) {
        gg.method_25294(x + i, y, x + i + 1, y + h, c);
      } else {
        gg.method_25294(x, y + i, x + w, y + i + 1, c);
      }
    }
  }

  private static int blend(int a, int b, float t) {
    int out = 0;
    for (int shift = 0; shift < 32; shift += 8) {
      int ca = (a >>> shift) & 0xFF;
      int cb = (b >>> shift) & 0xFF;
      out |= Math.round(ca + (cb - ca) * t) << shift;
    }
    return out;
  }
}
