package com.velnozo;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * The type icon sheet: 18 icons of 18x18 side by side, 324x18 in all, in the order of TYPES.
 */
@Environment(EnvType.CLIENT)
final class TypeIconUtil {
  static final class_2960 TYPE_SHEET =
      class_2960.method_60655(CobblemonDetailViewer.MOD_ID, "textures/gui/types.png");

  private static final String[] TYPES = {
    "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
    "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
  };

  private TypeIconUtil() {}

  /** Left edge of icon i in the sheet. */
  static int uForIndex(int i) {
    return i * 18;
  }

  /** Index 0 to 17 of a type name in any letter case, or null for an unknown name. */
  static Integer typeIndex(String name) {
    if (name == null) return null;
    String n = name.trim().toLowerCase(Locale.ROOT);
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i].equals(n)) return i;
    }
    return null;
  }
}
