// Stand-in for Minecraft's player (intermediary class_1657): profile and entity reach.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
  public static final class_1299<class_1657> TYPE = new class_1299<>(class_2960.method_60656("player"));

  private final GameProfile profile;

  protected class_1657(class_1937 world, GameProfile profile) {
    super(TYPE, world, 0.6f, 1.8f);
    this.profile = profile;
    method_5826(profile.getId());
  }

  public GameProfile method_7334() {
    return profile;
  }

  /** The entity interaction range attribute's base value. */
  public double method_55755() {
    return 3.0;
  }

  @Override
  public class_2561 method_5477() {
    return class_2561.method_43470(profile.getName());
  }
}
