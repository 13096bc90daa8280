// Stand-in for Minecraft's mutable text (intermediary class_5250).
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
  private static Map<String, String> lang;

  private final String literal;
  private final String key;
  private class_2583 style = class_2583.field_24360;
  private final List<class_2561> siblings = new ArrayList<>();

  class_5250(String literal, String key) {
    this.literal = literal;
    this.key = key;
  }

  @Override
  public String ownText() {
    // Keys resolve only against en_us and take no arguments; a missing key falls back to the key
    // itself, as in Minecraft.
    return literal != null ? literal : translate(key);
  }

  @Override
  public class_2583 method_10866() {
    return style;
  }

  @Override
  public List<class_2561> method_10855() {
    return siblings;
  }

  public class_5250 method_10852(class_2561 sibling) {
    siblings.add(sibling);
    return this;
  }

  public class_5250 method_10862(class_2583 style) {
    this.style = style;
    return this;
  }

  public class_5250 method_27692(class_124 formatting) {
    // Only the formatting's colour is kept, where Minecraft's formatted also applies bold, italic
    // and the like.
    return method_10862(style.method_27703(class_5251.method_27717(formatting.method_532())));
  }

  public class_5250 method_27694(UnaryOperator<class_2583> styler) {
    return method_10862(styler.apply(style));
  }

  @Override
  public String toString() {
    return getString();
  }

  static synchronized String translate(String key) {
    if (lang == null) {
      lang = new HashMap<>();
      try {
        Enumeration<URL> files = class_5250.class.getClassLoader().getResources("assets");
        while (files.hasMoreElements()) {
          java.nio.file.Path root = java.nio.file.Path.of(files.nextElement().toURI());
          try (var dirs = java.nio.file.Files.list(root)) {
            for (java.nio.file.Path ns : dirs.toList()) {
              java.nio.file.Path f = ns.resolve("lang/en_us.json");
              if (!java.nio.file.Files.exists(f)) continue;
              try (var r = new InputStreamReader(java.nio.file.Files.newInputStream(f), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(r).getAsJsonObject().entrySet()
                    .forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
              }
            }
          }
        }
      } catch (Exception e) {
        throw new IllegalStateException("language files unreadable", e);
      }
    }
    return lang.getOrDefault(key, key);
  }
}
