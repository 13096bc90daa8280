// Stand-in for Minecraft's matrix stack (intermediary class_4587): the 2D part of push, pop,
// translate and scale, which the draw context applies to what it records.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public final class class_4587 {
  private final Deque<float[]> stack = new ArrayDeque<>();

  public class_4587() {
    stack.push(new float[] {1, 1, 0, 0});
  }

  public void method_22903() {
    stack.push(stack.peek().clone());
  }

  public void method_22909() {
    stack.pop();
  }

  public void method_46416(float x, float y, float z) {
    float[] m = stack.peek();
    m[2] += m[0] * x;
    m[3] += m[1] * y;
  }

  public void method_22905(float sx, float sy, float sz) {
    float[] m = stack.peek();
    m[0] *= sx;
    m[1] *= sy;
  }

  float[] top() {
    return stack.peek();
  }
}
