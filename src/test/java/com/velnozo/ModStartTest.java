/*
 * Starts the mod once through TestHost and checks what that start leaves behind: the log code 1
 * line on standard error, exactly one keybinding (right control, under the toggle_move_mode key),
 * one listener on each of the client tick, screen init and HUD render events, and a settings file
 * at version 1.6.3 with font size 100. A press on the key is then checked to be gone after a
 * single tick.
 */
package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_304;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J1 and J2: the host starts the mod from fabric.mod.json with no settings file yet. */
class ModStartTest {
  @Test
  void startRegistersEverythingAndWritesTheDefaults() throws Exception {
    java.io.PrintStream err = System.err;
    java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
    // Standard error goes to a buffer only while the mod starts; the finally restores it even if
    // start throws, and autoflush on the wrapper means each line is in the buffer before it is
    // read.
    System.setErr(new java.io.PrintStream(log, true));
    try {
      TestHost.start();
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().contains("Cobblemon Detail Viewer - Log Code 1"), log::toString);

    assertEquals(1, KeyBindingHelper.REGISTERED.size());
    class_304 key = KeyBindingHelper.REGISTERED.get(0);
    assertEquals("key.cobblemon-detail-viewer.toggle_move_mode", key.method_1431());
    assertEquals(GLFW.GLFW_KEY_RIGHT_CONTROL, key.getCode());
    assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listenerCount());
    assertEquals(1, ScreenEvents.AFTER_INIT.listenerCount());
    assertEquals(1, HudRenderCallback.EVENT.listenerCount());

    JsonObject file = JsonParser.parseString(TestHost.config()).getAsJsonObject();
    assertEquals("1.6.3", file.get("configVersion").getAsString());
    assertEquals(100, file.get("fontSizePercent").getAsInt());

    // The keybinding has no action: its presses are drained by the tick.
    key.press();
    TestHost.client.tick();
    assertTrue(!key.method_1436());
  }
}
