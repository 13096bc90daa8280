// Stand-in for Jade's drawn tooltip rectangle.
package snownee.jade.api.ui;

import net.minecraft.class_768;

public class TooltipRect {
  public class_768 rect = new class_768(0, 0, 0, 0);
  public float scale = 1.0f;
}
