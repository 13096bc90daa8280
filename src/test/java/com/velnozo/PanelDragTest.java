package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.shedaniel.clothconfig2.impl.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J5: dragging the PC and world panels with the real pointer, moved and pressed through the X
 * server and read back by GLFW in the client's ticks and frames. Both panels start auto-centred
 * at the top, so the GUI point (213, 30) lies on either.
 */
class PanelDragTest {
  static final CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;

  /** The player looks at the showcase Charizard; Cloth Config is loaded for the settings screen. */
  @BeforeAll
  static void start() throws Exception {
    TestHost.start("cloth-config");
    TestHost.joinWorld();
    TestHost.lookAt(TestHost.spawn(TestHost.showcase(), 2));
  }

  @BeforeEach
  void draggingOn() throws Exception {
    TestHost.leftButton(false);
    cfg.moveWindows = true;
    cfg.panelX = cfg.panelY = cfg.worldPanelX = cfg.worldPanelY = -1;
    CobblemonDetailViewerConfig.save();
  }

  /** The PC screen showing Eevee as its preview Pokémon. */
  static void openPc() {
    CobblemonClient.PC store = new CobblemonClient.PC();
    store.getBoxes().add(new CobblemonClient.Box());
    PCGUI pc = new PCGUI(store, 0);
    pc.previewPokemon = TestHost.pokemon("Eevee", 133);
    TestHost.client.method_1507(pc);
  }

  /** Where a frame draws the panel's title. */
  static class_332.Draw title(String name) {
    return TestHost.client.render().draws.stream().filter(d -> name.equals(d.text())).findFirst().orElseThrow();
  }

  /** Press at (x, y), move the pointer by (dx, dy), draw a frame, release. */
  static void drag(int x, int y, int dx, int dy) throws Exception {
    TestHost.pointerTo(x, y);
    TestHost.client.render();
    TestHost.leftButton(true);
    TestHost.pointerTo(x + dx, y + dy);
    TestHost.client.render();
    TestHost.leftButton(false);
  }

  static JsonObject file() throws Exception {
    return JsonParser.parseString(TestHost.config()).getAsJsonObject();
  }

  @Test
  void pcPanelFollowsTheMouseAndIsSaved() throws Exception {
    openPc();
    class_332.Draw before = title("Eevee");
    drag(213, 30, 20, 10);
    class_332.Draw after = title("Eevee");

    assertEquals(before.x() + 20, after.x());
    assertEquals(before.y() + 10, after.y());
    assertEquals(cfg.panelX, file().get("panelX").getAsInt());
    assertEquals(2 + 10, file().get("panelY").getAsInt());
  }

  @Test
  void worldPanelFollowsTheMouseWhileAScreenFreesTheCursor() throws Exception {
    TestHost.client.method_1507(new class_437(class_2561.method_43470("Chat")) {});
    class_332.Draw before = title("Charizard");
    drag(213, 30, 20, 10);
    class_332.Draw after = title("Charizard");

    assertEquals(before.x() + 20, after.x());
    assertEquals(before.y() + 10, after.y());
    assertEquals(cfg.worldPanelX, file().get("worldPanelX").getAsInt());
    assertEquals(2 + 10, file().get("worldPanelY").getAsInt());
  }

  @Test
  void onlyAPressOnTheFreedPanelMovedThreePixelsDrags() throws Exception {
    openPc();
    drag(20, 200, 20, 10);
    assertEquals(-1, cfg.panelX);

    drag(213, 30, 2, 0);
    assertEquals(-1, cfg.panelX);
    drag(213, 30, 3, 0);
    assertNotEquals(-1, cfg.panelX);

    // No screen: the cursor is captured and GLFW moves its virtual cursor from where it was freed.
    TestHost.client.method_1507(new class_437(class_2561.method_43470("Chat")) {});
    TestHost.pointerTo(200, 50);
    TestHost.client.method_1507(null);
    TestHost.client.render();
    TestHost.leftButton(true);
    TestHost.xdotool("mousemove_relative", "40", "20");
    TestHost.tickUntil(() -> TestHost.client.field_1729.method_1603() == 440);
    TestHost.client.render();
    TestHost.leftButton(false);
    assertEquals(-1, cfg.worldPanelX);
    assertEquals(-1, cfg.worldPanelY);
  }

  @Test
  void draggingTurnedOffPutsBothPanelsBackToAutoCentre() throws Exception {
    cfg.panelX = 30;
    cfg.panelY = 40;
    cfg.worldPanelX = 50;
    cfg.worldPanelY = 60;
    ClothConfigScreen settings = (ClothConfigScreen) CobblemonDetailViewerConfigScreens.create(null);
    TestHost.client.method_1507(settings);
    settings.<Boolean>entry("Allow HUD Dragging").setValue(false);
    settings.saveAndClose();
    JsonObject file = file();
    for (String key : new String[] {"panelX", "panelY", "worldPanelX", "worldPanelY"}) {
      assertEquals(-1, file.get(key).getAsInt(), key);
    }

    // A position left while dragging is off snaps back on the next frame.
    cfg.panelX = 30;
    openPc();
    TestHost.client.render();
    assertEquals(-1, cfg.panelX);
  }
}
