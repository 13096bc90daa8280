// Stand-in for Minecraft's key binding (intermediary class_304): id, key, category and the count
// of presses not yet consumed.
package net.minecraft;

public final class class_304 {
  private final String id;
  private final class_3675.class_307 type;
  private final int code;
  private final String category;
  private int timesPressed;

  public class_304(String id, class_3675.class_307 type, int code, String category) {
    this.id = id;
    this.type = type;
    this.code = code;
    this.category = category;
  }

  public String method_1431() {
    return id;
  }

  public String method_1423() {
    return category;
  }

  public int getCode() {
    return code;
  }

  public class_3675.class_307 getType() {
    return type;
  }

  /** Host side: the key went down once. */
  public void press() {
    timesPressed++;
  }

  public boolean method_1436() {
    if (timesPressed == 0) return false;
    timesPressed--;
    return true;
  }
}
