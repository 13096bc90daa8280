// Stand-in for Jade's element base: tag and narration message handling.
package snownee.jade.api.ui;

import net.minecraft.class_2960;

public abstract class Element implements IElement {
  private class_2960 tag;
  private String message;

  @Override
  public IElement tag(class_2960 tag) {
    this.tag = tag;
    return this;
  }

  @Override
  public class_2960 getTag() {
    return tag;
  }

  @Override
  public IElement message(String message) {
    this.message = message;
    return this;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public String getCachedMessage() {
    // Returns the stored message, not getMessage(), where Jade caches what getMessage() gives.
    return message;
  }
}
