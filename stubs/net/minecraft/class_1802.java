// Stand-in for Minecraft's item list (intermediary class_1802): air only.
package net.minecraft;

public final class class_1802 {
  public static final class_1792 field_8162 = new class_1792();

  private class_1802() {}
}
