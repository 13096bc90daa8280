/*
 * Fallback settings screen used without Cloth Config. It holds a single Done button and draws text
 * telling the player to install Cloth Config or edit the JSON config file. Closing it by any route
 * switches back to the parent screen given at construction.
 */
package com.velnozo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class CobblemonDetailViewerSettingsScreen extends class_437 {
  private final class_437 parent;

  CobblemonDetailViewerSettingsScreen(class_437 parent) {
    super(class_2561.method_43470("Cobblemon Detail Viewer Settings"));
    this.parent = parent;
  }

  @Override
  protected void method_25426() {
    int w = 200;
    int h = 20;
    // Centers the 200-wide button 28 pixels above the bottom edge; for example, a width of 400
    // gives x = 100.
    int x = (this.field_22789 - w) / 2;
    int y = this.field_22790 - 28;
    this.method_37063(
        class_4185.method_46430(class_2561.method_43471("gui.done"), b -> this.method_25419())
            .method_46434(x, y, w, h)
            .method_46431());
  }

  @Override
  public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
    // The superclass draws the background and the Done button first, then the title and a short
    // message go on top.
    super.method_25394(gg, mouseX, mouseY, partialTick);

    // The title is centered at y 20; the three message lines start at y 52, step 12 apart, and the
    // last is drawn in grey.
    gg.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
    int y = 52;
    gg.method_51439(
        this.field_22793,
        class_2561.method_43470("Cloth Config is required for the in-game settings UI."),
        18,
        y,
        0xFFFFFF,
        false);
    y += 12;
    gg.method_51439(
        this.field_22793,
        class_2561.method_43470("Install Cloth Config (Fabric) to configure settings from Mod Menu."),
        18,
        y,
        0xFFFFFF,
        false);
    y += 12;
    gg.method_51439(
        this.field_22793,
        class_2561.method_43470("You can also edit: config/cobblemon-detail-viewer.json"),
        18,
        y,
        0xB0B0B0,
        false);
  }

  @Override
  public void method_25419() {
    // Hands method_1507 the stored parent, which may be null; nothing happens when field_22787 is
    // null.
    if (this.field_22787 != null) this.field_22787.method_1507(parent);
  }
}
