/*
 * Resolves a string as a translation key through class_2561.method_43471, giving empty for null or
 * blank input and the input itself if resolution throws.
 */
package com.velnozo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
final class ClientTextUtil {
  private ClientTextUtil() {}

  static String resolve(String keyOrText) {
    if (keyOrText == null || keyOrText.isBlank()) return "";
    try {
      return class_2561.method_43471(keyOrText).getString();
    } catch (Throwable t) {
      return keyOrText;
    }
  }
}
