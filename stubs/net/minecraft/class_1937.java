// Stand-in for Minecraft's world (intermediary class_1937): its entities, its solid blocks and its
// time.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class class_1937 {
  private final List<class_1297> entities = new ArrayList<>();
  /** Full solid blocks, as their boxes. */
  final List<class_238> blocks = new ArrayList<>();
  private long time;

  public <T extends class_1297> T addEntity(T entity) {
    entities.add(entity);
    return entity;
  }

  public void removeEntity(class_1297 entity) {
    entities.remove(entity);
  }

  /** Host side: a full solid block at x, y, z. */
  public void setBlock(int x, int y, int z) {
    blocks.add(new class_238(x, y, z, x + 1, y + 1, z + 1));
  }

  public long method_8510() {
    return time;
  }

  /** Advances the world clock by one tick. */
  public void tick() {
    time++;
  }

  public class_1657 method_18470(UUID uuid) {
    for (class_1297 e : entities) {
      if (e instanceof class_1657 p && p.method_5667().equals(uuid)) return p;
    }
    return null;
  }

  public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
    List<class_1297> out = new ArrayList<>();
    for (class_1297 e : entities) {
      if (e != except && e.method_5829().method_994(box) && filter.test(e)) out.add(e);
    }
    return out;
  }
}
