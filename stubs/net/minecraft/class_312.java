// Stand-in for Minecraft's mouse (intermediary class_312): reads the GLFW cursor, captures it
// while no screen is open, and passes button presses and releases to the open screen and then to
// Fabric's screen mouse events, as the game does.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

import org.lwjgl.glfw.GLFW;

public final class class_312 {
  private final class_310 client;

  class_312(class_310 client) {
    this.client = client;
    GLFW.glfwSetMouseButtonCallback(client.method_22683().method_4490(), (win, button, action, mods) -> onButton(button, action));
  }

  private void onButton(int button, int action) {
    class_437 screen = client.field_1755;
    if (screen == null) return;
    class_1041 w = client.method_22683();
    double mx = method_1603() * w.method_4486() / w.method_4489();
    double my = method_1604() * w.method_4502() / w.method_4506();
    if (action == GLFW.GLFW_PRESS) {
      screen.method_25402(mx, my, button);
      ScreenMouseEvents.afterMouseClick(screen).invoker().afterMouseClick(screen, mx, my, button);
    } else if (action == GLFW.GLFW_RELEASE) {
      screen.method_25406(mx, my, button);
      ScreenMouseEvents.afterMouseRelease(screen).invoker().afterMouseRelease(screen, mx, my, button);
    }
  }

  /** Captures the cursor for camera control, or frees it for a screen. */
  void setCaptured(boolean captured) {
    GLFW.glfwSetInputMode(client.method_22683().method_4490(), GLFW.GLFW_CURSOR,
        captured ? GLFW.GLFW_CURSOR_DISABLED : GLFW.GLFW_CURSOR_NORMAL);
  }

  /**
   * The cursor in window pixels, asked of GLFW on each read: the real pointer while free, GLFW's
   * virtual one while captured.
   */
  private double[] cursor() {
    double[] x = new double[1], y = new double[1];
    GLFW.glfwGetCursorPos(client.method_22683().method_4490(), x, y);
    return new double[] {x[0], y[0]};
  }

  public double method_1603() {
    return cursor()[0];
  }

  public double method_1604() {
    return cursor()[1];
  }
}
