// Stand-in for Jade's element helper: text and spacer elements.
package snownee.jade.api.ui;

import net.minecraft.class_241;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public interface IElementHelper {
  IElementHelper INSTANCE = new IElementHelper() {};

  static IElementHelper get() {
    return INSTANCE;
  }

  default IElement text(class_2561 text) {
    return new Element() {
      @Override
      public String getMessage() {
        return text.getString();
      }

      @Override
      public class_241 getSize() {
        return new class_241(class_310.method_1551().field_1772.method_27525(text), 10);
      }

      @Override
      public void render(class_332 gg, float x, float y, float maxX, float maxY) {
        // Draws in fixed white with a shadow and ignores maxX and maxY, where Jade's text element
        // takes its colour from the theme.
        gg.method_51439(class_310.method_1551().field_1772, text, (int) x, (int) y, 0xFFFFFF, true);
      }
    }.message(text.getString());
  }

  default IElement spacer(int width, int height) {
    return new Element() {
      @Override
      public class_241 getSize() {
        return new class_241(width, height);
      }

      @Override
      public void render(class_332 gg, float x, float y, float maxX, float maxY) {}
    };
  }
}
