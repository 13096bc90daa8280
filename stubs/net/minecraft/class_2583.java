// Stand-in for Minecraft's text style (intermediary class_2583): only a colour.
package net.minecraft;

public record class_2583(class_5251 method_10973) {
  public static final class_2583 field_24360 = new class_2583(null);

  public class_2583 method_27703(class_5251 color) {
    return new class_2583(color);
  }
}
