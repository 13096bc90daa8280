package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4: the PC panel drawn after Cobblemon's PC screen renders, for the slot under the real pointer. */
class PcHudTest {
  static PCGUI screen;

  /** A PC box whose first slot, at (140, 40) to (160, 60), holds the showcase; the slot right of it is empty. */
  @BeforeAll
  static void openPc() throws Exception {
    TestHost.start();
    CobblemonClient.PC pc = new CobblemonClient.PC();
    pc.getBoxes().add(new CobblemonClient.Box());
    pc.getBoxes().get(0).getSlots().set(0, TestHost.showcase());
    screen = new PCGUI(pc, 0);
    TestHost.client.method_1507(screen);
  }

  static List<String> frameAt(int x, int y) throws Exception {
    TestHost.pointerTo(x, y);
    return TestHost.client.render().texts();
  }

  @Test
  void panelForTheHoveredSlotOrThePreview() throws Exception {
    screen.previewPokemon = null;
    assertTrue(frameAt(150, 50).contains("Charizard"));

    // Over the empty slot the panel holds the PC prompt and no Pokémon.
    List<String> empty = frameAt(170, 50);
    assertFalse(empty.contains("Charizard"));
    assertTrue(empty.contains(ClientTextUtil.resolve("velnozo.panel.prompt.pc.line1")));

    screen.previewPokemon = TestHost.pokemon("Eevee", 133);
    assertTrue(frameAt(170, 50).contains("Eevee"));
  }

  @Test
  void panelFollowsThePcSettings() throws Exception {
    screen.previewPokemon = null;
    CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
    cfg.typeVisibility = new CobblemonDetailViewerConfig.HudVisibility(true, true, true);
    cfg.typeValueModePc = CobblemonDetailViewerConfig.ValueMode.TEXT;
    cfg.sizeOrderPc = 35;

    List<String> texts = frameAt(150, 50);
    assertTrue(texts.contains("Type: Fire, Flying"), texts.toString());
    assertTrue(texts.indexOf("Size: 1.25") > texts.indexOf("Nature: Adamant"), texts.toString());
  }
}
