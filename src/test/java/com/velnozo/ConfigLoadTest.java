/*
 * Tests how CobblemonDetailViewerConfig.load reads a settings file written to a temporary config
 * folder. An unversioned file is migrated and written back with its version. A current file keeps
 * its placed panels. Out-of-range values are sanitised, legacy and per-HUD keys are mapped, and
 * unreadable JSON falls back to defaults. Each test writes the whole file, calls load and inspects
 * the static INSTANCE.
 */
package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2: migration and sanitising rules of CobblemonDetailViewerConfig.load. */
class ConfigLoadTest {
  /**
   * Shared by all tests, but each test overwrites it fully before loading, so the tests don't
   * depend on their order.
   */
  static Path file;

  @BeforeAll
  static void folder() throws Exception {
    Path dir = Files.createTempDirectory("cdv-load");
    // Set before any load, so load reads and writes the file in this folder.
    FabricLoader.getInstance().setConfigDir(dir);
    file = dir.resolve("cobblemon-detail-viewer.json");
  }

  static CobblemonDetailViewerConfig load(String json) throws Exception {
    Files.writeString(file, json);
    // The loaded values are read back through INSTANCE, not through the call's return.
    CobblemonDetailViewerConfig.load();
    return CobblemonDetailViewerConfig.INSTANCE;
  }

  @Test
  void oldFileIsMigratedAndWrittenBack() throws Exception {
    // With no configVersion the file counts as old: showSize false hides size on all three HUDs,
    // and panelX and moveWindows are reset.
    CobblemonDetailViewerConfig cfg = load("{\"showSize\": false, \"panelX\": 40, \"moveWindows\": true}");
    assertFalse(cfg.sizeVisibility.jade || cfg.sizeVisibility.custom || cfg.sizeVisibility.pc);
    assertEquals(-1, cfg.panelX);
    assertFalse(cfg.moveWindows);
    assertTrue(Files.readString(file).contains("\"configVersion\": \"1.6.3\""));
  }

  @Test
  void currentFileKeepsPlacedPanels() throws Exception {
    CobblemonDetailViewerConfig cfg = load("{\"configVersion\": \"1.6.3\", \"moveWindows\": true, \"panelX\": 40}");
    assertEquals(40, cfg.panelX);
    assertTrue(cfg.moveWindows);
  }

  @Test
  void valuesAreSanitised() throws Exception {
    // Expected results: fontSizePercent 500 gives 200, pcWindowAlpha 10 gives 64, #80FF0000 loses
    // its alpha and gives 0xFF0000, reach -2 gives 0, a minimum width of 400 above a maximum of
    // 200 gives 200, and cacheRefreshTicks 7 gives 5.
    CobblemonDetailViewerConfig cfg = load("{\"configVersion\": \"1.6.3\", \"fontSizePercent\": 500,"
        + " \"pcWindowAlpha\": 10, \"specialTextColor\": \"#80FF0000\", \"dividerColor\": \"#808080\", \"extendedEntityReach\": -2,"
        + " \"autoSizeMinWidth\": 400, \"autoSizeMaxWidth\": 200, \"cacheRefreshTicks\": 7}");
    assertEquals(200, cfg.fontSizePercent);
    assertEquals(64, cfg.pcWindowAlpha);
    assertEquals(0xFF0000, cfg.specialTextColor);
    assertEquals(0x808080, cfg.dividerColor);
    assertEquals(0.0, cfg.extendedEntityReach);
    assertEquals(200, cfg.autoSizeMinWidth);
    assertEquals(5, cfg.cacheRefreshTicks);
  }

  @Test
  void legacyKeysAndPerHudKeysAreRead() throws Exception {
    // windowMode "Custom HUD" means useJade is false. showAbilityPC changes only the pc flag, and
    // an object under showNature sets only the HUD it names.
    CobblemonDetailViewerConfig cfg = load("{\"configVersion\": \"1.6.3\", \"windowMode\": \"Custom HUD\","
        + " \"debugLoggingInChat\": true, \"showAbilityPC\": false, \"showNature\": {\"jade\": false}}");
    assertFalse(cfg.useJade);
    assertTrue(cfg.showDebugLogs);
    assertFalse(cfg.abilityVisibility.pc);
    assertTrue(cfg.abilityVisibility.custom);
    assertFalse(cfg.natureVisibility.jade);
  }

  @Test
  void brokenFileGivesDefaultsAndIsKept() throws Exception {
    java.io.PrintStream err = System.err;
    java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
    // The log code is written to System.err, so err is captured around the load and restored in
    // finally even if load throws.
    System.setErr(new java.io.PrintStream(log, true));
    CobblemonDetailViewerConfig cfg;
    try {
      cfg = load("{ this is not json");
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().contains("Cobblemon Detail Viewer - Log Code 2"));
    assertEquals(100, cfg.fontSizePercent);
    // The broken file is left as it was, not overwritten with defaults.
    assertEquals("{ this is not json", Files.readString(file));
  }
}
