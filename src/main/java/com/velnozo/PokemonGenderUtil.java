/*
 * Maps aspect strings to a Gender value, and that value to a display symbol and an RGB color. The
 * detection, test and parsing methods all recognize the same three words, ignoring case, so every
 * other aspect maps to UNKNOWN.
 */
package com.velnozo;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class PokemonGenderUtil {

    @Environment(EnvType.CLIENT)
    public enum Gender {
        MALE,
        FEMALE,
        GENDERLESS,
        UNKNOWN
    }

    private PokemonGenderUtil() {}

    /**
     * Gender aspects are (case-insensitive):
     * - "male"
     * - "female"
     * - "genderless"
     */
    public static boolean isGenderAspect(String aspect) {
        if (aspect == null) return false;
        return "male".equalsIgnoreCase(aspect)
                || "female".equalsIgnoreCase(aspect)
                || "genderless".equalsIgnoreCase(aspect);
    }

    /**
     * Gives the same answer as detect(aspects) != UNKNOWN, because both rely on the same
     * three-word match.
     */
    public static boolean hasAnyGenderAspect(Set<String> aspects) {
        if (aspects == null || aspects.isEmpty()) return false;
        for (String a : aspects) {
            if (isGenderAspect(a)) return true;
        }
        return false;
    }

    /**
     * The first recognized aspect wins, so a set holding both "male" and "female" yields whichever
     * one the set iterates first.
     */
    public static Gender detect(Set<String> aspects) {
        if (aspects == null || aspects.isEmpty()) return Gender.UNKNOWN;
        for (String a : aspects) {
            Gender g = fromString(a);
            if (g != Gender.UNKNOWN) return g;
        }
        return Gender.UNKNOWN;
    }

    public static Gender fromString(String s) {
        if (s == null) return Gender.UNKNOWN;
        if ("male".equalsIgnoreCase(s)) return Gender.MALE;
        if ("female".equalsIgnoreCase(s)) return Gender.FEMALE;
        if ("genderless".equalsIgnoreCase(s)) return Gender.GENDERLESS;
        return Gender.UNKNOWN;
    }

    public static String symbol(Gender g) {
        // Only male and female get a symbol.
        // (Genderless/unknown render no symbol.)
        if (g == Gender.MALE) return "♂";
        if (g == Gender.FEMALE) return "♀";
        // An empty string rather than null, so callers can append the result without a null check.
        return "";
    }

    /**
     * The values are 24-bit RGB with no alpha byte; GENDERLESS and UNKNOWN both fall through to
     * white.
     */
    public static int color(Gender g) {
        if (g == Gender.MALE) return 0x32CBFF;     // blue
        if (g == Gender.FEMALE) return 0xFC5454;   // red
        return 0xFFFFFF;                           // white
    }
}
