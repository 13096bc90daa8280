// Stand-in for Minecraft's item stack (intermediary class_1799).
package net.minecraft;

public final class class_1799 {
  private final class_1792 item;

  public class_1799(class_1792 item) {
    this.item = item;
  }

  public class_1792 method_7909() {
    return item;
  }
}
