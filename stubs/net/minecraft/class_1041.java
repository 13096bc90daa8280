// Stand-in for Minecraft's window (intermediary class_1041): a real GLFW window with no client
// API (nothing is rendered into it), its framebuffer size and the GUI scale.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Opens an undecorated GLFW window and gets each scaled size by dividing the framebuffer size by a
 * fixed scale, rounded up.
 */
public final class class_1041 {
  private final long handle;
  private final int guiScale;

  public class_1041(int width, int height, int guiScale) {
    if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is DISPLAY set?");
    GLFW.glfwDefaultWindowHints();
    GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
    GLFW.glfwWindowHint(GLFW.GLFW_DECORATED, GLFW.GLFW_FALSE);
    this.handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0, 0);
    if (handle == 0) throw new IllegalStateException("GLFW window could not be created");
    GLFW.glfwSetWindowPos(handle, 0, 0);
    this.guiScale = guiScale;
  }

  public long method_4490() {
    return handle;
  }

  private int[] framebuffer() {
    int[] w = new int[1], h = new int[1];
    GLFW.glfwGetFramebufferSize(handle, w, h);
    return new int[] {w[0], h[0]};
  }

  public int method_4489() {
    return framebuffer()[0];
  }

  public int method_4506() {
    return framebuffer()[1];
  }

  public int method_4486() {
    return (int) Math.ceil(method_4489() / (double) guiScale);
  }

  public int method_4502() {
    return (int) Math.ceil(method_4506() / (double) guiScale);
  }

  public double method_4495() {
    return guiScale;
  }

  public void close() {
    GLFW.glfwDestroyWindow(handle);
  }
}
