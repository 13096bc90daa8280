// Stand-in for Minecraft's registry (intermediary class_2378): id to value and back, with an
// optional default value for unknown ids (as the item registry returns air).
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class class_2378<T> {
  private final Map<class_2960, T> byId = new HashMap<>();
  private final Map<T, class_2960> ids = new IdentityHashMap<>();
  private final T defaultValue;

  public class_2378(T defaultValue) {
    this.defaultValue = defaultValue;
  }

  public synchronized T register(class_2960 id, T value) {
    byId.putIfAbsent(id, value);
    ids.putIfAbsent(value, id);
    return byId.get(id);
  }

  public synchronized class_2960 method_10221(T value) {
    return ids.get(value);
  }

  public synchronized T method_10223(class_2960 id) {
    return byId.getOrDefault(id, defaultValue);
  }
}
