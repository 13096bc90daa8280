/*
 * Builds the settings screen for a parent screen. When either Cloth Config mod id is loaded it
 * reflectively calls the static create method of CobblemonDetailViewerClothConfigScreen. If Cloth
 * Config is absent, or that call throws or returns something that is not a screen, it returns the
 * plain CobblemonDetailViewerSettingsScreen.
 */
package com.velnozo;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
final class CobblemonDetailViewerConfigScreens {
  private static final String CLOTH_SCREEN_CLASS =
      "com.velnozo.CobblemonDetailViewerClothConfigScreen";

  private CobblemonDetailViewerConfigScreens() {}

  static class_437 create(class_437 parent) {
    if (!isClothConfigPresent()) {
      return new CobblemonDetailViewerSettingsScreen(parent);
    }

    try {
      // The Cloth-based class is looked up by name only after Cloth Config is detected.
      Class<?> clazz = Class.forName(CLOTH_SCREEN_CLASS);
      Method m =
          clazz.getDeclaredMethod("create", class_437.class);
      m.setAccessible(true);
      Object screen = m.invoke(null, parent);
      if (screen instanceof class_437 s) return s;
    } catch (Throwable ignored) {
      // Fall back to simple screen below.
    }

    return new CobblemonDetailViewerSettingsScreen(parent);
  }

  private static boolean isClothConfigPresent() {
    FabricLoader loader = FabricLoader.getInstance();
    return loader.isModLoaded("cloth-config") || loader.isModLoaded("cloth-config2");
  }
}
