// Stand-in for Minecraft's clickable widget (intermediary class_339): bounds and a message.
package net.minecraft;

public abstract class class_339 implements class_364 {
  protected int field_22760, field_22761, field_22758, field_22759;
  protected class_2561 field_22756;

  protected class_339(int x, int y, int w, int h, class_2561 message) {
    this.field_22760 = x;
    this.field_22761 = y;
    this.field_22758 = w;
    this.field_22759 = h;
    this.field_22756 = message;
  }

  @Override
  public boolean method_25405(double mx, double my) {
    // Minecraft's widget also requires it to be active and visible; here only the bounds count.
    return mx >= field_22760 && my >= field_22761 && mx < field_22760 + field_22758 && my < field_22761 + field_22759;
  }

  public void method_25394(class_332 gg, int mouseX, int mouseY, float delta) {
    gg.method_25294(field_22760, field_22761, field_22760 + field_22758, field_22761 + field_22759, 0xFF404040);
    gg.method_27534(class_310.method_1551().field_1772, field_22756, field_22760 + field_22758 / 2,
        field_22761 + (field_22759 - 8) / 2, 0xFFFFFF);
  }
}
