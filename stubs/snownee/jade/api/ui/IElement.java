// Stand-in for Jade's tooltip element.
package snownee.jade.api.ui;

import net.minecraft.class_241;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public interface IElement {
  IElement tag(class_2960 tag);

  class_2960 getTag();

  IElement message(String message);

  String getMessage();

  String getCachedMessage();

  class_241 getSize();

  void render(class_332 gg, float x, float y, float maxX, float maxY);

  enum Align {
    LEFT,
    CENTER,
    RIGHT
  }
}
