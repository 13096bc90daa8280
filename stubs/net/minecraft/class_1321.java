// Stand-in for Minecraft's tameable entity (intermediary class_1321): an owner UUID.
package net.minecraft;

import java.util.UUID;

public abstract class class_1321 extends class_1309 {
  private UUID owner;

  protected class_1321(class_1299<?> type, class_1937 world, float width, float height) {
    super(type, world, width, height);
  }

  public UUID method_6139() {
    return owner;
  }

  public void method_6174(UUID owner) {
    this.owner = owner;
  }
}
