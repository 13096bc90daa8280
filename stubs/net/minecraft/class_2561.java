// Stand-in for Minecraft's text component (intermediary class_2561). Translation keys resolve
// through every assets/*/lang/en_us.json on the class path.
package net.minecraft;

import java.util.List;

public interface class_2561 {
  static class_5250 method_43470(String literal) {
    return new class_5250(literal, null);
  }

  static class_5250 method_43471(String key) {
    return new class_5250(null, key);
  }

  static class_5250 method_43473() {
    return new class_5250("", null);
  }

  /** This part's own text, without its siblings. */
  String ownText();

  class_2583 method_10866();

  List<class_2561> method_10855();

  default String getString() {
    StringBuilder sb = new StringBuilder(ownText());
    for (class_2561 s : method_10855()) sb.append(s.getString());
    return sb.toString();
  }

  default class_5250 method_27661() {
    class_5250 copy = new class_5250(ownText(), null).method_10862(method_10866());
    for (class_2561 s : method_10855()) copy.method_10852(s);
    return copy;
  }
}
