// Stand-in for Minecraft's text formatting colours (intermediary class_124): the ones this mod uses.
package net.minecraft;

public enum class_124 {
  field_1063(0x555555),
  field_1080(0xAAAAAA),
  field_1068(0xFFFFFF);

  private final int color;

  class_124(int color) {
    this.color = color;
  }

  public Integer method_532() {
    return color;
  }
}
