// Stand-in for Minecraft's built-in registries (intermediary class_7923).
package net.minecraft;

public final class class_7923 {
  public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(null);
  public static final class_2378<class_1792> field_41178 = new class_2378<>(class_1802.field_8162);

  private class_7923() {}
}
