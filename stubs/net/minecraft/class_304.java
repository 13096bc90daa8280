// Stand-in for Minecraft's key binding (intermediary class_304): id, key and the count
// of presses not yet consumed.
package net.minecraft;

public final class class_304 {
  private final String id;
  private final int code;
  private int timesPressed;

  public class_304(String id, class_3675.class_307 type, int code, String category) {
    this.id = id;
    this.code = code;
  }

  public String method_1431() {
    return id;
  }

  public int getCode() {
    return code;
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
