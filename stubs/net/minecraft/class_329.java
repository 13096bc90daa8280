// Stand-in for Minecraft's in-game HUD (intermediary class_329): its boss bar HUD.
package net.minecraft;

public final class class_329 {
  private final class_337 bossBarHud = new class_337();

  public class_337 method_1740() {
    return bossBarHud;
  }
}
