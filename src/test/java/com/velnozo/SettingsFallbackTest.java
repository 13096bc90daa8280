package com.velnozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** J7 without Cloth Config (its own JVM, so the loader never has it). */
class SettingsFallbackTest {
  @Test
  void fallbackScreenShowsItsMessageAndDoneGoesBack() throws Exception {
    TestHost.start();
    class_437 parent = new class_437(class_2561.method_43470("Mods")) {};
    TestHost.client.method_1507(parent);
    class_437 screen = SettingsScreenTest.open();

    class_332 frame = TestHost.client.render();
    List<String> texts = frame.texts();
    assertTrue(texts.containsAll(List.of("Cobblemon Detail Viewer Settings",
        "Cloth Config is required for the in-game settings UI.",
        "Install Cloth Config (Fabric) to configure settings from Mod Menu.",
        "You can also edit: config/cobblemon-detail-viewer.json", "Done")), texts::toString);
    // One background a frame, under the message.
    List<class_332.Draw> backgrounds = frame.draws.stream()
        .filter(d -> d.w() == screen.field_22789 && d.h() == screen.field_22790).toList();
    assertEquals(1, backgrounds.size());
    assertTrue(frame.draws.indexOf(backgrounds.get(0)) < frame.draws.indexOf(
        frame.draws.stream().filter(d -> "Cobblemon Detail Viewer Settings".equals(d.text())).findFirst().orElseThrow()));

    // A real left click through the X server on the centre of the Done button.
    TestHost.pointerTo(screen.field_22789 / 2, screen.field_22790 - 18);
    TestHost.leftButton(true);
    TestHost.leftButton(false);
    assertSame(parent, TestHost.client.field_1755);
  }
}
