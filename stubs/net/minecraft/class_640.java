// Stand-in for Minecraft's player list entry (intermediary class_640).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public final class class_640 {
  private final GameProfile profile;

  public class_640(GameProfile profile) {
    this.profile = profile;
  }

  public GameProfile method_2966() {
    return profile;
  }
}
