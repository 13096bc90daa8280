// Stand-in for Minecraft's parent GUI element (intermediary class_4069): children and focus.
package net.minecraft;

import java.util.List;

public interface class_4069 extends class_364 {
  List<? extends class_364> method_25396();

  class_364 method_25399();
}
