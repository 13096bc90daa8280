// Stand-in for Minecraft's render tick counter (intermediary class_9779): whole ticks only.
package net.minecraft;

public final class class_9779 {
  public float method_60637(boolean ignoreFreeze) {
    return 1.0f;
  }
}
