// Stand-in for Minecraft's hit result (intermediary class_239). A plain instance is a miss.
package net.minecraft;

public class class_239 {
  protected final class_243 field_1329;

  public class_239(class_243 pos) {
    this.field_1329 = pos;
  }

  public class_240 method_17783() {
    return class_240.field_1333;
  }

  public class_243 method_17784() {
    return field_1329;
  }

  /** The kind of hit: a miss or a block. */
  public enum class_240 { field_1333, field_1332 }
}
