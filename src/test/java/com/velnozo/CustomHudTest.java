/*
 * Drives the Custom HUD panel end to end through TestHost. Each test sets up the world, the party,
 * the PC and the config, then runs a tick and a render and checks the texts, colours, icons and
 * fills in the returned class_332 draw list. Before each test a fresh config snapshot becomes
 * INSTANCE, the player rejoins, field_1842 is set to false and any screen is closed. This way a
 * config field or screen changed in one test does not reach the next.
 */
package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J3 and J10 on the HUD: the Custom HUD panel, drawn through the client's HUD event. */
class CustomHudTest {
  /**
   * The snapshot in use for the current test. Tests change its fields directly, and the next frame
   * draws with the new values, as nameDisplayUsesTheNickname shows.
   */
  static CobblemonDetailViewerConfig cfg;

  @BeforeAll
  static void start() throws Exception {
    TestHost.start();
  }

  @BeforeEach
  void world() {
    CobblemonDetailViewerConfig.INSTANCE = cfg = CobblemonDetailViewerConfig.takeSnapshot();
    TestHost.joinWorld();
    TestHost.client.field_1690.field_1842 = false;
    TestHost.client.method_1507(null);
  }

  /**
   * Every check goes through one tick and then one render, the same order the example uses.
   */
  static class_332 frame() {
    TestHost.client.tick();
    return TestHost.client.render();
  }

  static List<String> texts() {
    return frame().texts();
  }

  static class_332.Draw text(class_332 gg, String text) {
    // Takes the first draw whose text matches exactly; if there is none, the test fails naming the
    // missing text.
    return gg.draws.stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow(() -> new AssertionError(text + " not drawn"));
  }

  @Test
  void wildShowcasePanel() {
    class_2960 charizard = class_2960.method_60655("cobblemon", "charizard");
    CobblemonClient.INSTANCE.getClientPokedexData().setKnowledge(charizard, PokedexEntryProgress.CAUGHT);
    CobblemonClient.Storage storage = CobblemonClient.INSTANCE.getStorage();
    storage.getMyParty().getSlots().set(0, TestHost.pokemon("Charizard", 6));
    CobblemonClient.PC pc = new CobblemonClient.PC();
    pc.getBoxes().add(new CobblemonClient.Box());
    pc.getBoxes().get(0).getSlots().set(3, TestHost.pokemon("Charizard", 6));
    pc.getBoxes().get(0).getSlots().set(4, TestHost.pokemon("Pikachu", 25));
    storage.getPcStores().put(UUID.randomUUID(), pc);
    // One Charizard in the party and one in PC box slot 3, plus a Pikachu that must not count,
    // give the "2" checked below.
    TestHost.lookAt(TestHost.spawn(TestHost.showcase(), 2));

    class_332 gg = frame();
    int special = cfg.specialTextColor;
    assertEquals(0x32CBFF, text(gg, "♂").color());
    text(gg, "Charizard");
    assertEquals(special, text(gg, "Size: 1.25").color());
    assertEquals(special, text(gg, "Ability: Solar Power").color());
    text(gg, "Level: 25");
    text(gg, "Tera Type: ???");
    text(gg, "Nature: Adamant");
    text(gg, "Aspects: ✨Shiny✨, Alpha");
    assertEquals(special, text(gg, "✨Shiny✨").color());
    assertEquals(special, text(gg, "Alpha").color());
    text(gg, "Marks: ");
    // u=18 and u=162 are indexes 1 and 9 of the 18-pixel-wide sheet, fire and flying in
    // TypeIconUtil's order.
    assertEquals(List.of("u=18 v=0", "u=162 v=0"), gg.draws.stream()
        .filter(d -> TypeIconUtil.TYPE_SHEET.equals(d.id())).map(class_332.Draw::text).toList());
    assertTrue(gg.draws.stream().anyMatch(d -> d.kind().equals("texture") && d.id().method_12832().endsWith("lunchtime.png")));
    assertTrue(gg.draws.stream().anyMatch(d -> d.kind().equals("item") && d.id().equals(class_2960.method_60655("cobblemon", "poke_ball"))));
    text(gg, "2");
    // The border is four fills in shalphaBorderColor with the alpha forced to FF.
    assertEquals(4, gg.draws.stream().filter(d -> d.kind().equals("fill") && d.color() == (0xFF000000 | cfg.shalphaBorderColor)).count());
  }

  @Test
  void anotherPlayersPokemonMasksNatureAndNamesItsOwner() {
    UUID owner = UUID.randomUUID();
    Pokemon p = TestHost.showcase();
    p.setOwnerUUID(owner);
    TestHost.lookAt(TestHost.spawn(p, 2));
    List<String> texts = texts();
    // With no connection the owner shows only as the raw UUID. Once the connection knows the
    // profile, the name row "Owner: Alex" is drawn.
    assertTrue(texts.contains("Nature: ???"), texts::toString);
    assertTrue(texts.contains(owner.toString()), texts::toString);

    class_634 connection = new class_634();
    connection.addPlayer(new GameProfile(owner, "Alex"));
    TestHost.client.setConnection(connection);
    texts = texts();
    assertTrue(texts.contains("Owner: Alex"), texts::toString);
  }

  @Test
  void nameDisplayUsesTheNickname() {
    Pokemon p = TestHost.showcase();
    p.setNickname(class_2561.method_43470("Blaze"));
    TestHost.lookAt(TestHost.spawn(p, 2));
    // Config changes are read on the next frame, without reloading.
    cfg.nameDisplayCustom = CobblemonDetailViewerConfig.NameDisplay.NICKNAME;
    assertTrue(texts().contains("Blaze"));
    cfg.nameDisplayCustom = CobblemonDetailViewerConfig.NameDisplay.BOTH;
    assertTrue(texts().contains("Blaze (Charizard)"));
  }

  @Test
  void noPanelUnderF1PcScreenJadeOtherEntityOrNothing() {
    PokemonEntity e = TestHost.spawn(TestHost.showcase(), 2);
    TestHost.lookAt(e);
    assertTrue(texts().contains("Charizard"));

    // Each hiding condition is undone before the next, so every assertFalse checks one condition
    // alone.
    TestHost.client.field_1690.field_1842 = true;
    assertFalse(texts().contains("Charizard"));
    TestHost.client.field_1690.field_1842 = false;

    cfg.useJade = true;
    assertFalse(texts().contains("Charizard"));
    cfg.useJade = false;

    CobblemonClient.PC pc = new CobblemonClient.PC();
    pc.getBoxes().add(new CobblemonClient.Box());
    TestHost.client.method_1507(new PCGUI(pc, 0));
    assertFalse(texts().contains("Charizard"));
    TestHost.client.method_1507(null);

    class_746 other = TestHost.world.addEntity(new class_746(TestHost.world, new GameProfile(UUID.randomUUID(), "Alex")));
    other.method_5808(0, 64, 1, 0, 0);
    TestHost.client.field_1765 = new net.minecraft.class_3966(other, other.method_19538());
    assertFalse(texts().contains("Charizard"));

    TestHost.client.field_1765 = null;
    // With no hit result at all, nothing with text is drawn.
    assertTrue(texts().isEmpty());
  }

  @Test
  void extendedReachFindsAPokemonPastAMiss() {
    TestHost.spawn(TestHost.showcase(), 6);
    // The hit result is a miss at z 3. With a reach of 8 the search goes past it to the Charizard
    // spawned 6 away. A block at z 4 in between stops it, and a reach of 0 turns the search off.
    TestHost.client.field_1765 = new class_239(new class_243(0, 65, 3));
    cfg.extendedEntityReach = 8;
    assertTrue(texts().contains("Charizard"));
    TestHost.world.setBlock(0, 65, 4);
    assertFalse(texts().contains("Charizard"));
    cfg.extendedEntityReach = 0;
    assertFalse(texts().contains("Charizard"));
  }

  @Test
  void ridingAndHiddenPokemonShowThePokemonBehind() {
    PokemonEntity mount = TestHost.spawn(TestHost.pokemon("Lapras", 131), 1);
    TestHost.spawn(TestHost.pokemon("Eevee", 133), 3);
    // While the player rides the Lapras, the panel skips it and shows the Eevee behind. A
    // predicate under PokemonHiderCompat.KEY in the object share does the same for any entity it
    // accepts.
    TestHost.player.method_5804(mount);
    TestHost.lookAt(mount);
    List<String> texts = texts();
    assertTrue(texts.contains("Eevee") && !texts.contains("Lapras"), texts::toString);

    TestHost.player.method_5804(null);
    assertTrue(texts().contains("Lapras"));
    Predicate<class_1297> hidesLapras = e -> e == mount;
    FabricLoader.getInstance().getObjectShare().put(PokemonHiderCompat.KEY, hidesLapras);
    texts = texts();
    assertTrue(texts.contains("Eevee") && !texts.contains("Lapras"), texts::toString);
  }

  @Test
  void autoPlacedPanelGoesBelowABossBar() {
    TestHost.lookAt(TestHost.spawn(TestHost.showcase(), 2));
    // With no boss bar the name row sits at y 7. With one boss bar it moves down to 12 + 19 + 2 +
    // 5 = 38.
    assertEquals(7, text(frame(), "Charizard").y());
    TestHost.client.field_1705.method_1740().show(UUID.randomUUID(), class_2561.method_43470("Wither"));
    assertEquals(12 + 19 + 2 + 5, text(frame(), "Charizard").y());
  }
}
