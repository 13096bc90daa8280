// Stand-in for Minecraft's game options (intermediary class_315): the hide-HUD (F1) flag.
package net.minecraft;

public final class class_315 {
  public boolean field_1842;
}
