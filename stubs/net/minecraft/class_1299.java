// Stand-in for Minecraft's entity type (intermediary class_1299): a named kind of entity.
package net.minecraft;

public final class class_1299<T extends class_1297> {
  public class_1299(class_2960 id) {
    class_7923.field_41177.register(id, this);
  }
}
