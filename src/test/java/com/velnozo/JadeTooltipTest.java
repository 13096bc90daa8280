/*
 * Runs the mod's Jade plugin inside the Jade overlay and checks the tooltip it builds, read row by
 * row from OverlayRenderer.tooltip, along with the draws added after it. It also covers the
 * owner-name fallback, the useJade switch, the hider wrapped around RayTracing.ENTITY_FILTER, and
 * the Jade theme that JadeStyleBridge hands to the Custom HUD. TestHost.start("jade") and
 * OverlayRenderer.start run once for the class. Before each test the player rejoins and useJade is
 * switched on.
 */
package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import snownee.jade.api.ITooltip;
import snownee.jade.api.theme.BoxStyle;
import snownee.jade.api.theme.IThemeHelper;
import snownee.jade.api.ui.IElement;
import snownee.jade.overlay.OverlayRenderer;
import snownee.jade.overlay.RayTracing;

/** J6 and J10 in Jade: the plugin named in fabric.mod.json, run by the Jade overlay on each frame. */
class JadeTooltipTest {
  /**
   * One config object serves the whole class, so a test that changes a field which later tests
   * read sets it back.
   */
  static final CobblemonDetailViewerConfig CFG = CobblemonDetailViewerConfig.INSTANCE;
  static JadeStyleBridge.TooltipStyle withoutJade;

  @BeforeAll
  static void start() throws Exception {
    // Read before Jade starts, so it holds the default style used when there is no Jade theme:
    // 0xFF131313 and the passed 0.5.
    withoutJade = JadeStyleBridge.getTooltipStyleOrDefault(0.5f);
    TestHost.start("jade");
    OverlayRenderer.start();
  }

  @BeforeEach
  void world() {
    TestHost.joinWorld();
    CFG.useJade = true;
  }

  static class_332 frame() {
    TestHost.client.tick();
    return TestHost.client.render();
  }

  /** The last frame's tooltip, a line per row: messages, "#" for an icon, "|" for the right pad. */
  static List<String> rows() {
    ITooltip t = OverlayRenderer.tooltip;
    List<String> out = new ArrayList<>();
    for (int i = 0; i < t.size(); i++) {
      StringBuilder sb = new StringBuilder();
      for (IElement.Align a : IElement.Align.values()) {
        for (IElement e : t.get(i, a)) {
          boolean pad = class_2960.method_60655("cobblemon-detail-viewer", "jade_right_pad").equals(e.getTag());
          // An element tagged jade_right_pad prints "|". Otherwise the element prints its message,
          // or "#" if it has no message and its getSize().field_1342() is above 0. So "Type: ##"
          // means two icons.
          sb.append(pad ? "|" : e.getMessage() != null ? e.getMessage() : e.getSize().field_1342() > 0 ? "#" : "");
        }
      }
      out.add(sb.toString());
    }
    return out;
  }

  @Test
  void showcaseTooltipHasTheDetailLines() {
    TestHost.spawn(TestHost.showcase(), 2);
    class_332 gg = frame();
    // In Jade the ability row carries " (HA)", which the Custom HUD row "Ability: Solar Power"
    // does not.
    assertEquals(List.of("Charizard ♂|", "Size: 1.25|", "Ability: Solar Power (HA)|", "Nature: Adamant|", "Type: ##|",
        "Level: 25|", "Tera Type: ???|", "Aspects: ✨Shiny✨, Alpha|", "Marks: #|"), rows());
    assertEquals(2, gg.draws.stream().filter(d -> TypeIconUtil.TYPE_SHEET.equals(d.id())).count());

    CFG.typeValueMode = CobblemonDetailViewerConfig.ValueMode.TEXT;
    // One frame is rendered in TEXT mode, and the mode is set back before rows() runs. This works
    // because rows() reads the tooltip already built by that frame.
    frame();
    CFG.typeValueMode = CobblemonDetailViewerConfig.ValueMode.ICONS;
    assertEquals("Type: Fire, Flying|", rows().get(4));
  }

  @Test
  void ownerUuidRowIsRewrittenToTheName() {
    class_746 alex = TestHost.world.addEntity(new class_746(TestHost.world, new GameProfile(UUID.randomUUID(), "Alex")));
    alex.method_5808(5, 64, 0, 0, 0);
    Pokemon pikachu = TestHost.pokemon("Pikachu", 25);
    pikachu.setOwnerUUID(alex.method_5667());
    TestHost.spawn(pikachu, 2);
    frame();
    // Alex is in the world, so the owner's UUID resolves to a name on the client.
    assertEquals("Owner: Alex|", rows().get(1));

    // An owner no one here knows: the name Jade's server part sent.
    pikachu.setOwnerUUID(UUID.randomUUID());
    // For an owner no one here knows, the name comes from OwnerName in serverData. serverData is
    // emptied again before the assertion so later tests don't see it; the tooltip was already
    // built.
    OverlayRenderer.serverData = new class_2487();
    OverlayRenderer.serverData.method_10582("OwnerName", "Misty");
    frame();
    OverlayRenderer.serverData = new class_2487();
    assertEquals("Owner: Misty|", rows().get(1));
  }

  @Test
  void useJadeOffEmptiesOnlyPokemonTooltips() {
    // With useJade off, a Pokémon's tooltip is empty, but a player's tooltip is still filled.
    CFG.useJade = false;
    PokemonEntity e = TestHost.spawn(TestHost.showcase(), 2);
    frame();
    assertTrue(OverlayRenderer.tooltip.isEmpty());

    TestHost.world.removeEntity(e);
    TestHost.world.addEntity(new class_746(TestHost.world, new GameProfile(UUID.randomUUID(), "Alex"))).method_5808(0, 64, 2, 0, 0);
    frame();
    assertEquals(List.of("Alex"), rows());
  }

  @Test
  void afterRenderDrawsBorderBallAndPcCountAtTheRightEdge() {
    CobblemonClient.INSTANCE.getClientPokedexData().setKnowledge(class_2960.method_60655("cobblemon", "charizard"), PokedexEntryProgress.CAUGHT);
    CobblemonClient.PC pc = new CobblemonClient.PC();
    pc.getBoxes().add(new CobblemonClient.Box());
    pc.getBoxes().get(0).getSlots().set(0, TestHost.pokemon("Charizard", 6));
    pc.getBoxes().get(0).getSlots().set(1, TestHost.pokemon("Charizard", 6));
    CobblemonClient.INSTANCE.getStorage().getPcStores().put(UUID.randomUUID(), pc);
    CFG.shalphaBorderColor = 0x12AB34;
    TestHost.spawn(TestHost.showcase(), 2);
    List<class_332.Draw> draws = frame().draws;

    // The border is four fills in 0xFF12AB34, the set colour with alpha FF. The right edge is
    // taken from the first one's x + w.
    List<class_332.Draw> border = draws.stream().filter(d -> d.color() == 0xFF12AB34).toList();
    assertEquals(4, border.size());
    int rightEdge = border.get(0).x() + border.get(0).w();
    class_332.Draw ball = draws.stream().filter(d -> d.kind().equals("item")).toList().get(0);
    class_332.Draw pcIcon = draws.stream().filter(d -> d.kind().equals("item")).toList().get(1);
    assertEquals(class_2960.method_60655("cobblemon", "poke_ball"), ball.id());
    assertEquals(class_2960.method_60655("cobblemon", "pc"), pcIcon.id());
    // The ball ends at the right edge, the PC icon sits 18 below it, and the count, the last draw,
    // ends left of the icon.
    assertEquals(rightEdge, ball.x() + 18);
    assertEquals(List.of(ball.x(), ball.y() + 18), List.of(pcIcon.x(), pcIcon.y()));
    class_332.Draw count = draws.get(draws.size() - 1);
    assertEquals("2", count.text());
    assertTrue(count.x() + count.w() < pcIcon.x());
  }

  @Test
  void hiddenPokemonIsSkippedByTheWrappedFilter() {
    PokemonEntity front = TestHost.spawn(TestHost.pokemon("Pikachu", 25), 1.5);
    TestHost.spawn(TestHost.pokemon("Eevee", 133), 2.5);
    frame();
    assertTrue(rows().get(0).startsWith("Pikachu"));

    Predicate<class_1297> original = RayTracing.ENTITY_FILTER;
    Predicate<class_1297> hider = entity -> entity == front;
    // Putting a predicate under PokemonHiderCompat.KEY replaces ENTITY_FILTER with a wrapper at
    // once. Calling installJadeEntityFilterIfPresent again keeps that same wrapper rather than
    // wrapping it again.
    FabricLoader.getInstance().getObjectShare().put(PokemonHiderCompat.KEY, hider);
    Predicate<class_1297> wrapped = RayTracing.ENTITY_FILTER;
    assertNotSame(original, wrapped);
    PokemonHiderCompat.installJadeEntityFilterIfPresent();
    assertSame(wrapped, RayTracing.ENTITY_FILTER);
    frame();
    assertTrue(rows().get(0).startsWith("Eevee"));
  }

  @Test
  void customHudTakesJadesTheme() {
    BoxStyle.GradientBorder theme = (BoxStyle.GradientBorder) IThemeHelper.get().theme().tooltipStyle;
    theme.bgColor = 0xFF102030;
    theme.padding = new int[] {2, 3, 6, 7};
    // Colours and padding are read straight from Jade's tooltipStyle. overlayAlpha comes back as
    // 0.7 rather than the passed 0.5.
    JadeStyleBridge.TooltipStyle style = JadeStyleBridge.getTooltipStyleOrDefault(0.5f);
    assertEquals(0xFF102030, style.bgColor());
    assertArrayEquals(theme.borderColor, style.borderColors());
    assertArrayEquals(new int[] {2, 3, 6, 7}, style.padding());
    assertEquals(0.7f, style.overlayAlpha());
    assertEquals(List.of(0xFF131313, 0.5f), List.of(withoutJade.bgColor(), withoutJade.overlayAlpha()));

    CFG.useJade = false;
    CFG.customWindowAlpha = 120;
    TestHost.lookAt(TestHost.spawn(TestHost.showcase(), 2));
    // The Custom HUD background is Jade's bgColor with customWindowAlpha 120 applied through
    // applyAlpha at 120/255.
    int background = JadeStyleBridge.applyAlpha(0xFF102030, 120 / 255f);
    assertTrue(frame().draws.stream().anyMatch(d -> d.kind().equals("fill") && d.color() == background));
  }
}
