// Stand-in for Minecraft's GUI element (intermediary class_364): mouse input.
package net.minecraft;

public interface class_364 {
  default boolean method_25402(double mouseX, double mouseY, int button) {
    return false;
  }

  default boolean method_25406(double mouseX, double mouseY, int button) {
    return false;
  }

  default boolean method_25405(double mouseX, double mouseY) {
    return false;
  }
}
