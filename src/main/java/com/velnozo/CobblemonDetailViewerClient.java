/*
 * Client entry point that loads config, starts the compatibility and research-task hooks, and
 * registers an end-of-tick handler, per-screen hooks and a HUD renderer. The tick handler turns
 * changes in player presence into world join and leave events for DeltaResearchTaskMonitor,
 * reverts unsaved settings when the settings screen closes, and polls GLFW for left-click edges to
 * drive panel dragging outside screens. Screen hooks draw preview panels over the settings screen,
 * and the detail panel plus drag clicks on the Cobblemon PC screen. The HUD callback draws the
 * world panel for a looked-at Pokémon when no PC screen, settings screen or Jade mode is active.
 * Static fields carry state from one tick to the next.
 */
package com.velnozo;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class CobblemonDetailViewerClient implements ClientModInitializer {
  private static final String COBBLEMON_PC_SCREEN =
      "com.cobblemon.mod.common.client.gui.pc.PCGUI";

  /**
   * Assigned in onInitializeClient before the tick handler is registered, so the handler never
   * sees it null.
   */
  private static class_304 toggleMoveModeKey;

  /**
   * Left-button state from the previous polled tick; comparing it with the current state yields
   * press and release edges. It is reset to false whenever polling is skipped, so a stale value
   * cannot produce a release edge later.
   */
  private static boolean prevLmbDown = false;

  /**
   * Whether the settings screen was open on the previous tick; only an open-to-closed change runs
   * the cleanup block.
   */
  private static boolean wasConfigScreenOpen = false;

  /**
   * Player presence on the previous tick, so join and leave fire once per change rather than every
   * tick.
   */
  private static boolean wasPlayerPresent = false;

  @Override
  public void onInitializeClient() {
    // Config is loaded before any callback is registered, so every handler below reads loaded
    // values from CobblemonDetailViewerConfig.INSTANCE.
    CobblemonDetailViewerConfig.load();
    PokemonHiderCompat.init();
    PokemonHiderCompat.installJadeEntityFilterIfPresent();
    DeltaResearchTaskMonitor.getInstance().initialize();

    // Keybind for toggling move-hover mode (registered via Fabric keybinding API).
    toggleMoveModeKey =
        KeyBindingHelper.registerKeyBinding(
            new class_304(
                "key.cobblemon-detail-viewer.toggle_move_mode",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_CONTROL,
                "category.cobblemon-detail-viewer"));

    // Drain key presses; the keybind currently has no action.
    ClientTickEvents.END_CLIENT_TICK.register(
        client -> {
          while (toggleMoveModeKey.method_1436()) {
            // No-op.
          }

          if (client == null) return;

          boolean playerPresent = client.field_1724 != null;
          // onWorldJoin fires on the first tick a player exists and onWorldLeave on the first tick
          // after it is gone; onTick runs on every tick regardless of presence.
          if (playerPresent && !wasPlayerPresent) {
            DeltaResearchTaskMonitor.getInstance().onWorldJoin();
          } else if (!playerPresent && wasPlayerPresent) {
            DeltaResearchTaskMonitor.getInstance().onWorldLeave();
          }
          wasPlayerPresent = playerPresent;
          DeltaResearchTaskMonitor.getInstance().onTick();

          // Detect when our config screen closes; if it wasn't saved, revert live/pending values.
          boolean configScreenOpen = isOurConfigScreen(client.field_1755);
          // Runs once, on the tick the screen closes: clears the preview Pokémon, reverts unsaved
          // values and drops entry references before forcing both preview flags off.
          if (wasConfigScreenOpen && !configScreenOpen) {
            SettingsPreviewPokemon.clear();
            CobblemonDetailViewerClothConfigScreen.restoreIfNotSaved();
            CobblemonDetailViewerClothConfigScreen.clearEntryReferences();
            // Ensure custom HUD panels are never "stuck" open after leaving settings.
            CobblemonDetailViewerConfig.INSTANCE.showCustomHudInSettings = false;
            CobblemonDetailViewerConfig.INSTANCE.showPcHudInSettings = false;
          }
          wasConfigScreenOpen = configScreenOpen;

          // Every state except the Cobblemon PC screen counts as world-active, including other
          // open screens; the settings screen is excluded separately in the condition below.
          boolean pcOpen = isCobblemonPcOpen(client);
          boolean worldActive = !pcOpen;
          CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;

          // Drag input is enabled if move-hover is ON (shift-drag moves) OR free-drag is ON (drag without shift).
          if (worldActive
              && !cfg.useJade
              && !isOurConfigScreen(client.field_1755)
              && DraggableDetailPanel.isAnyDragInputEnabled()) {
            // World dragging has no screen mouse callback to hook, so cursor mode and button state
            // are polled straight from GLFW each tick using the handle from method_4490.
            long handle = client.method_22683().method_4490();
            boolean mouseGrabbed =
                GLFW.glfwGetInputMode(handle, GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_DISABLED;

            if (mouseGrabbed) {
              // While the cursor is captured (camera control), don't treat clicks as a drag.
              DraggableDetailPanel.cancelWorldDrag();
              prevLmbDown = false;
            } else {
              // Only transitions are acted on: holding the button across ticks neither restarts
              // nor ends a drag.
              boolean lmbDown = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

              // Window-pixel coordinates are converted to the same scaled units the HUD callback
              // passes to renderWorld.
              int mx = getScaledMouseX(client);
              int my = getScaledMouseY(client);

              if (lmbDown && !prevLmbDown) {
                // Click down: start a detail panel drag only if hovering our panel.
                DraggableDetailPanel.onWorldMouseClicked(mx, my);
              }
              if (!lmbDown && prevLmbDown) {
                // Click up: ensure any active world drag ends.
                DraggableDetailPanel.onWorldMouseReleased();
              }

              prevLmbDown = lmbDown;
            }
          } else {
            // Any tick that skips polling forgets the button state, as the captured-cursor branch
            // does.
            prevLmbDown = false;
          }
        });

    // Hooks are registered on each screen object right after it initializes, so they are attached
    // to that screen instance alone.
    ScreenEvents.AFTER_INIT.register(
        (client, screen, scaledWidth, scaledHeight) -> {
          // Cloth config settings screen.
          if (isOurConfigScreen(screen)) {
            ScreenEvents.afterRender(screen)
                .register(
                    (s, guiGraphics, mouseX, mouseY, tickDelta) ->
                        renderSettingsHudPreviews(client, guiGraphics, mouseX, mouseY));
          }

          // Cobblemon PC GUI.
          if (screen.getClass().getName().equals(COBBLEMON_PC_SCREEN)) {
            // The PC screen is recognized by class name string. Each frame, the hovered slot or
            // focused element is looked up and passed to renderPc, which receives null when
            // nothing is found.
            ScreenEvents.afterRender(screen)
                .register(
                    (s, guiGraphics, mouseX, mouseY, tickDelta) -> {
                      Object pokemon = CobblemonPcPokemonLocator.findHoveredOrFocusedPokemon(s, mouseX, mouseY);
                      DraggableDetailPanel.renderPc(guiGraphics, mouseX, mouseY, pokemon);
                    });

            // Mouse drag for PC box.
            ScreenMouseEvents.afterMouseClick(screen)
                .register(
                    (s, mouseX, mouseY, button) -> {
                      // Clicks and releases reach DraggableDetailPanel as separate calls, each
                      // carrying the button number.
                      DraggableDetailPanel.onPcMouseClicked(mouseX, mouseY, button);
                    });

            ScreenMouseEvents.afterMouseRelease(screen)
                .register(
                    (s, mouseX, mouseY, button) -> {
                      DraggableDetailPanel.onPcMouseReleased(mouseX, mouseY, button);
                    });
          }
        });

    // World HUD callback.
    HudRenderCallback.EVENT.register(
        (guiGraphics, tickDelta) -> {
          class_310 client = class_310.method_1551();
          if (client == null) return;

          // Respect vanilla F1 (hide HUD) so we don't draw over hotbar chat / UI.
          if (client.field_1690.field_1842) return;

          CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;

          // Settings screen can draw its own previews (see afterRender hook above).
          if (isOurConfigScreen(client.field_1755)) return;

          // The PC screen draws its own panel through the afterRender hook, and in Jade mode no
          // world panel is drawn, so both cases return before any lookup.
          if (isCobblemonPcOpen(client)) return;

          if (cfg.useJade) return;

          // No panel is drawn when nothing is looked at.
          Object pokemon = CobblemonWorldPokemonLocator.findLookedAtPokemon(client);
          if (pokemon == null) return;

          // The cursor position is converted to scaled units just as in the tick handler's drag
          // input.
          int mx = getScaledMouseX(client);
          int my = getScaledMouseY(client);
          DraggableDetailPanel.renderWorld(guiGraphics, mx, my, pokemon);
        });
  }

  /**
   * Matches by class name; false when no screen is open.
   */
  private static boolean isCobblemonPcOpen(class_310 client) {
    return client.field_1755 != null
        && client.field_1755.getClass().getName().equals(COBBLEMON_PC_SCREEN);
  }

  /**
   * Draws the enabled preview panels over the settings screen each frame. The world-style preview
   * prefers the Pokémon actually looked at and falls back to SettingsPreviewPokemon; the PC-style
   * preview uses SettingsPreviewPokemon only. When neither preview is active nothing is drawn and
   * live values are not synced.
   */
  private static void renderSettingsHudPreviews(
      class_310 client, class_332 guiGraphics, int mx, int my) {
    if (!isOurConfigScreen(client.field_1755)) return;

    boolean customActive = CobblemonDetailViewerClothConfigScreen.isCustomHudPreviewActive();
    boolean pcActive = CobblemonDetailViewerClothConfigScreen.isPcHudPreviewActive();
    if (!customActive && !pcActive) return;

    // Sync live values from config/UI fields so preview updates immediately when sliders move.
    CobblemonDetailViewerClothConfigScreen.syncLiveValues();

    // Draw our preview panels above the settings UI.
    guiGraphics.method_51448().method_22903();
    // The third argument, 400, is the only nonzero offset; both previews are drawn between
    // method_22903 above and method_22909 at the end, which must stay paired.
    guiGraphics.method_51448().method_46416(0.0f, 0.0f, 400.0f);

    if (customActive) {
      Object pokemon = CobblemonWorldPokemonLocator.findLookedAtPokemon(client);
      if (pokemon == null) pokemon = SettingsPreviewPokemon.getOrLoad();
      if (pokemon != null) {
        DraggableDetailPanel.renderWorld(guiGraphics, mx, my, pokemon);
      }
    }

    // If both previews are active, both panels are drawn in the same frame.
    if (pcActive) {
      Object pokemon = SettingsPreviewPokemon.getOrLoad();
      if (pokemon != null) {
        DraggableDetailPanel.renderPc(guiGraphics, mx, my, pokemon);
      }
    }

    guiGraphics.method_51448().method_22909();
  }

  /**
   * The fallback screen is matched by type and any other screen by exact title; an exception while
   * reading the title counts as not ours.
   */
  private static boolean isOurConfigScreen(class_437 screen) {
    if (screen == null) return false;
    if (screen instanceof CobblemonDetailViewerSettingsScreen) return true;
    try {
      // Title fallback (covers Cloth Config builder-generated screens).
      String title = screen.method_25440().getString();
      return "Cobblemon Detail Viewer".equals(title);
    } catch (Throwable ignored) {
      return false;
    }
  }

  private static int getScaledMouseX(class_310 client) {
    double x = client.field_1729.method_1603();
    int sw = client.method_22683().method_4486();
    int ww = client.method_22683().method_4489();
    // Example: a cursor at x = 960 in a window 1920 pixels wide with a scaled width of 960 gives
    // round(960 * 960 / 1920) = 480.
    return (int) Math.round(x * sw / (double) ww);
  }

  /**
   * Same conversion on the vertical axis, using the scaled and window heights.
   */
  private static int getScaledMouseY(class_310 client) {
    double y = client.field_1729.method_1604();
    int sh = client.method_22683().method_4502();
    int wh = client.method_22683().method_4506();
    return (int) Math.round(y * sh / (double) wh);
  }

  /**
   * Sends the message to the local player only when showDebugLogs is on and a player exists; any
   * Throwable is swallowed so debug output cannot break the caller.
   */
  public static void logToChat(String message) {
    try {
      if (!CobblemonDetailViewerConfig.INSTANCE.showDebugLogs) return;
      class_746 player = class_310.method_1551().field_1724;
      if (player == null) return;
      player.method_43496(class_2561.method_43470(message));
    } catch (Throwable ignored) {
      // no-op
    }
  }
}
