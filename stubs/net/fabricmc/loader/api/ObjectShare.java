// Stand-in for Fabric Loader's object share: values by key, with callbacks for keys put later.
package net.fabricmc.loader.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stores values by key, and runs the callbacks waiting on a key once, outside the lock, when that
 * key is put.
 */
public final class ObjectShare {
  private final Map<String, Object> values = new HashMap<>();
  private final Map<String, List<BiConsumer<String, Object>>> waiting = new HashMap<>();

  public synchronized Object get(String key) {
    return values.get(key);
  }

  public void whenAvailable(String key, BiConsumer<String, Object> consumer) {
    Object v;
    synchronized (this) {
      v = values.get(key);
      if (v == null) {
        waiting.computeIfAbsent(key, k -> new ArrayList<>()).add(consumer);
        return;
      }
    }
    consumer.accept(key, v);
  }

  public Object put(String key, Object value) {
    Object old;
    List<BiConsumer<String, Object>> callbacks;
    synchronized (this) {
      old = values.put(key, value);
      callbacks = waiting.remove(key);
    }
    if (callbacks != null) callbacks.forEach(c -> c.accept(key, value));
    return old;
  }
}
