// Stand-in for Minecraft's input utility (intermediary class_3675): the key kinds.
package net.minecraft;

public final class class_3675 {
  private class_3675() {}

  public enum class_307 {
    field_1668,
    field_1672,
    field_1671
  }
}
