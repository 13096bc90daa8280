// Stand-in for Minecraft's hit result (intermediary class_239). A plain instance is a miss.
package net.minecraft;

public class class_239 {
  protected final class_243 field_1329;

  public class_239(class_243 pos) {
    this.field_1329 = pos;
  }
}
