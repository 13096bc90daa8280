package com.velnozo;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class AspectFormatting {

  private static final String DELTA_SHINY_GLYPH = "ู";

  private AspectFormatting() {}

  /**
   * Returns "" for null or blank input. "shiny" in any letter case gets a fixed label; anything
   * else is title-cased word by word.
   */
  static String formatAspectValue(String aspect) {
    if (aspect == null) {
      return "";
    }

    String trimmed = aspect.trim();
    if (trimmed.isEmpty()) {
      return "";
    }

    if ("shiny".equalsIgnoreCase(trimmed)) {
      if (CobblemonDetailViewerConfig.INSTANCE.deltaShinySymbol) {
        return DELTA_SHINY_GLYPH;
      }
      return "✨Shiny✨";
    }

    // For most aspect keys:
    // - treat '_' as a word separator
    // - treat '-' as a word separator
    // - title-case each word
    // Examples:
    //   male -> Male
    //   blade_edition -> Blade Edition
    //   blade-edition -> Blade Edition
    String normalized = trimmed.replace('_', ' ').replace('-', ' ');
    // Splitting on whitespace runs merges repeated separators, so "a__b" gives "A B". A leading
    // separator yields an empty first part, which is skipped below.
    String[] parts = normalized.split("\\s+");

    StringBuilder sb = new StringBuilder(normalized.length());
    for (String p : parts) {
      if (p.isEmpty()) {
        continue;
      }
      // ROOT keeps case mapping the same whatever the user's locale is.
      String lower = p.toLowerCase(Locale.ROOT);
      String cap = Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
      if (sb.length() > 0) {
        sb.append(' ');
      }
      sb.append(cap);
    }

    return sb.toString();
  }
}
