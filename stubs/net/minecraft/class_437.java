// Stand-in for Minecraft's screen (intermediary class_437): title, size, children, focus,
// rendering of its widgets and mouse input passed to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4069 {
  protected final class_2561 field_22785;
  protected class_310 field_22787;
  protected class_327 field_22793;
  public int field_22789;
  public int field_22790;
  private final List<class_364> children = new ArrayList<>();
  private class_364 focused;

  protected class_437(class_2561 title) {
    this.field_22785 = title;
  }

  public class_2561 method_25440() {
    return field_22785;
  }

  /** Called by the client when the screen is set: stores the size and builds the widgets. */
  public final void method_25423(class_310 client, int width, int height) {
    this.field_22787 = client;
    this.field_22793 = client.field_1772;
    this.field_22789 = width;
    this.field_22790 = height;
    children.clear();
    method_25426();
  }

  protected void method_25426() {}

  protected <T extends class_364> T method_37063(T child) {
    children.add(child);
    return child;
  }

  @Override
  public List<? extends class_364> method_25396() {
    return children;
  }

  @Override
  public class_364 method_25399() {
    return focused;
  }

  /** As the game does: the background, then the widgets. */
  public void method_25394(class_332 gg, int mouseX, int mouseY, float delta) {
    method_25420(gg, mouseX, mouseY, delta);
    for (class_364 c : children) {
      if (c instanceof class_339 w) w.method_25394(gg, mouseX, mouseY, delta);
    }
  }

  public void method_25420(class_332 gg, int mouseX, int mouseY, float delta) {
    gg.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
  }

  @Override
  public boolean method_25402(double mx, double my, int button) {
    for (class_364 c : new ArrayList<>(children)) {
      if (c.method_25402(mx, my, button)) {
        focused = c;
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean method_25406(double mx, double my, int button) {
    return focused != null && focused.method_25406(mx, my, button);
  }

  public void method_25419() {
    field_22787.method_1507(null);
  }
}
