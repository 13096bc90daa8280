/*
 * Opens the mod's settings screen the way Mod Menu would, with Cloth Config loaded, and checks
 * what Save, closing without Save and the live previews do to the settings object and to the
 * settings file. Before each test the player joins a fresh world, the settings go back to those
 * snapshotted right after start and are saved, and a plain screen titled Mods becomes the parent
 * to return to. open() builds the screen from the modmenu entrypoint over the current screen,
 * file() rereads the JSON from the config folder and frame() renders and returns the drawn texts.
 */
package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder.FieldEntry;
import me.shedaniel.clothconfig2.impl.ClothConfigScreen;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J7 and J8 with Cloth Config: the settings screen Mod Menu opens, its Save and its previews. */
class SettingsScreenTest {
  static class_437 parent;
  /**
   * Taken once right after start, before any test changes a setting, so it holds the defaults
   * every test is reset to.
   */
  static CobblemonDetailViewerConfig defaults;

  @BeforeAll
  static void start() throws Exception {
    TestHost.start("cloth-config");
    defaults = CobblemonDetailViewerConfig.takeSnapshot();
  }

  /** In a fresh world with the default settings, on Mod Menu's own screen. */
  @BeforeEach
  void modMenu() {
    TestHost.joinWorld();
    // Saving straight after the restore makes the file on disk match the defaults before this test
    // reads it.
    CobblemonDetailViewerConfig.restoreSnapshot(defaults);
    defaults = CobblemonDetailViewerConfig.takeSnapshot();
    CobblemonDetailViewerConfig.save();
    parent = new class_437(class_2561.method_43470("Mods")) {};
    TestHost.client.method_1507(parent);
    TestHost.client.tick();
  }

  /** As the host's Mod Menu part does: the factory over the current screen, set, then a tick. */
  @SuppressWarnings("unchecked")
  static <S extends class_437> S open() {
    ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
    // The factory gets the current screen as its parent, which is where Save or close returns; the
    // tests check this with assertSame against parent.
    class_437 screen = api.getModConfigScreenFactory().create(TestHost.client.field_1755);
    TestHost.client.method_1507(screen);
    TestHost.client.tick();
    // The cast is unchecked, so a wrong expected type only fails where the caller first uses the
    // result as that type.
    return (S) screen;
  }

  static JsonObject file() throws Exception {
    return JsonParser.parseString(TestHost.config()).getAsJsonObject();
  }

  static List<String> frame() {
    return TestHost.client.render().texts();
  }

  @Test
  void clothScreenSavesToTheFile() throws Exception {
    ClothConfigScreen s = open();
    assertEquals("Cobblemon Detail Viewer", s.method_25440().getString());
    assertEquals(List.of("General", "Styling", "Performance", "Custom HUD", "PC HUD", "Jade HUD"),
        s.categories().stream().map(c -> c.getCategoryKey().getString()).toList());
    // Categories 3 and 4 are Custom HUD and PC HUD; each needs at least one entry with children,
    // and the list equals its sorted copy only if every plain entry comes before every such entry,
    // since false sorts before true.
    for (ConfigCategory c : s.categories().subList(3, 5)) {
      List<Boolean> isSub = c.getEntries().stream().map(e -> !e.children().isEmpty()).toList();
      assertTrue(isSub.contains(true));
      assertEquals(isSub.stream().sorted().toList(), isSub, c.getCategoryKey().getString());
    }
    // No field is labelled Custom HUD X here; widthRules turns moveWindows on first and then finds
    // it.
    assertThrows(IllegalArgumentException.class, () -> s.entry("Custom HUD X"));

    s.entry("Font Size").setValue(150);
    s.entry("Use Jade for Cobblemon").setValue(true);
    s.entry("PC HUD", "Show Level").setValue(true);
    s.saveAndClose();
    TestHost.client.tick();

    // After saveAndClose the parent is current again, and both the file and INSTANCE hold 150, so
    // Save updates disk and live settings together.
    assertSame(parent, TestHost.client.field_1755);
    JsonObject file = file();
    assertEquals(150, file.get("fontSizePercent").getAsInt());
    assertTrue(file.get("useJade").getAsBoolean());
    assertEquals("HUD_PC", file.get("levelMode").getAsString());
    assertEquals(150, CobblemonDetailViewerConfig.INSTANCE.fontSizePercent);
  }

  @Test
  void previewsDrawOverTheScreenAndStopOnClose() {
    CobblemonClient.Storage storage = CobblemonClient.INSTANCE.getStorage();
    storage.getMyParty().getSlots().set(0, TestHost.pokemon("Pikachu", 25));
    CobblemonClient.PC pc = new CobblemonClient.PC();
    pc.getBoxes().add(new CobblemonClient.Box());
    pc.getBoxes().get(0).getSlots().set(3, TestHost.pokemon("Bulbasaur", 1));
    storage.getPcStores().put(UUID.randomUUID(), pc);
    TestHost.lookAt(TestHost.spawn(TestHost.showcase(), 2));

    ClothConfigScreen s = open();
    s.entry("Show Custom HUD in Settings").setValue(true);
    List<String> texts = frame();
    // With only the Custom HUD preview on, the Charizard under the crosshair is drawn and the
    // party's Pikachu is not.
    assertTrue(texts.contains("Charizard"), texts::toString);
    assertFalse(texts.contains("Pikachu"));
    s.entry("Show PC HUD in Settings").setValue(true);
    assertTrue(frame().contains("Pikachu"));
    // Looking away, the Custom HUD preview takes the first party Pokémon too.
    s.entry("Show PC HUD in Settings").setValue(false);
    TestHost.client.field_1765 = null;
    assertTrue(frame().contains("Pikachu"));

    s.method_25419();
    TestHost.client.tick();
    assertFalse(frame().contains("Pikachu"));

    // The preview Pokémon was let go: with the party empty the next screen takes the PC's first.
    storage.getMyParty().getSlots().set(0, null);
    s = open();
    // The earlier toggle was dropped when the screen closed without Save, so the new screen shows
    // no preview until it is turned on again.
    assertFalse(frame().contains("Bulbasaur"));
    s.entry("Show Custom HUD in Settings").setValue(true);
    assertTrue(frame().contains("Bulbasaur"));
  }

  @Test
  void leavingWithoutSaveRevertsLiveChanges() throws Exception {
    TestHost.lookAt(TestHost.spawn(TestHost.showcase(), 2));
    ClothConfigScreen s = open();
    s.entry("Show Custom HUD in Settings").setValue(true);
    s.entry("Font Size").setValue(150);
    class_332.Draw name = TestHost.client.render().draws.stream()
        .filter(d -> "Charizard".equals(d.text())).findFirst().orElseThrow();
    // The name already draws 14 high at Font Size 150, before any Save, so the change applies
    // live.
    assertEquals(14, name.h());
    assertEquals(150, CobblemonDetailViewerConfig.INSTANCE.fontSizePercent);

    s.method_25419();
    TestHost.client.tick();
    assertSame(parent, TestHost.client.field_1755);
    // Closing without Save puts both the live value and the file back to 100.
    assertEquals(100, CobblemonDetailViewerConfig.INSTANCE.fontSizePercent);
    assertEquals(100, file().get("fontSizePercent").getAsInt());
  }

  /** The auto-size minimum never stays above the maximum, and the HUD X field stays on screen. */
  @Test
  void widthRules() throws Exception {
    CobblemonDetailViewerConfig.INSTANCE.moveWindows = true;
    CobblemonDetailViewerConfig.INSTANCE.fontSizePercent = 150;
    ClothConfigScreen s = open();
    // 427 scaled px / 1.5 = 285, less the minimum panel width 140.
    assertEquals(145, ((FieldEntry<?>) s.entry("Custom HUD X")).max);
    assertNotNull(s.entry("Custom HUD Y"));

    s.entry("Auto-Size Max Width").setValue(120);
    s.saveAndClose();
    // Saving a maximum of 120 brings the minimum, which was not below it, down to 120 as well.
    assertEquals(120, file().get("autoSizeMinWidthCustom").getAsInt());
    assertEquals(120, file().get("autoSizeMaxWidthCustom").getAsInt());

    // A minimum raised above a maximum left where it was lifts the maximum and is kept.
    s = open();
    s.entry("Custom HUD", "Auto-Size Min Width").setValue(400);
    s.entry("PC HUD", "Auto-Size Min Width").setValue(400);
    s.saveAndClose();
    JsonObject file = file();
    for (String key : List.of("autoSizeMinWidthCustom", "autoSizeMaxWidthCustom", "autoSizeMinWidthPc", "autoSizeMaxWidthPc")) {
      assertEquals(400, file.get(key).getAsInt(), key);
    }
  }
}
