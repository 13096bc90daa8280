/*
 * Computes a screen rectangle for the boss bars currently shown. It reads how many bars the
 * overlay holds through reflection, then sizes a band 182 wide, centered horizontally and starting
 * 12 pixels down, one line per bar, capped to roughly the top third of the scaled screen. Any
 * missing piece yields null, so callers must handle a null rectangle.
 */
package com.velnozo;

import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_337;
import net.minecraft.class_768;

@Environment(EnvType.CLIENT)
public final class BossBarUtil {
  private BossBarUtil() {}

  public static class_768 getBossBarRect() {
    class_310 mc = class_310.method_1551();
    if (mc == null || mc.field_1705 == null) return null;

    class_337 overlay = mc.field_1705.method_1740();
    if (overlay == null) return null;

    int count = getBossBarCount(overlay);
    if (count <= 0) return null;

    int sw = mc.method_22683().method_4486();
    int sh = mc.method_22683().method_4502();
    class_327 font = mc.field_1772;

    int w = 182;
    int x = (sw / 2) - (w / 2);
    int y = 12;

    Objects.requireNonNull(font);
    // Example: with a field_2000 of 9, lineHeight is 19; a scaled height of 270 gives (90 - 12) /
    // 19 + 1 = 5, so at most five bars are counted.
    int lineHeight = 10 + font.field_2000;
    int maxBars = (sh / 3 - y) / lineHeight + 1;
    count = Math.min(count, maxBars);

    int height = lineHeight * count;
    return new class_768(x, y, w, height);
  }

  private static int getBossBarCount(class_337 overlay) {
    // The first candidate field holding a Map supplies the count; if none does, 0 makes
    // getBossBarRect return null.
    for (String name : new String[] {"events", "bossEvents", "bossBars", "bars"}) {
      Object value = ReflectionUtil.tryGetField(overlay, name).orElse(null);
      if (value instanceof Map<?, ?> map) {
        return map.size();
      }
    }
    return 0;
  }
}
