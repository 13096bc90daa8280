// Stand-in for Minecraft's block hit result (intermediary class_3965): where a ray meets a block.
package net.minecraft;

public class class_3965 extends class_239 {
  public class_3965(class_243 pos) {
    super(pos);
  }

  @Override
  public class_240 method_17783() {
    return class_240.field_1332;
  }
}
