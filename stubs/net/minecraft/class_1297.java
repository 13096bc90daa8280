// Stand-in for Minecraft's entity (intermediary class_1297): position, size, look direction,
// world, vehicle, type and name, with the game's box and eye maths and the eye ray's block hit.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
  private final class_1299<?> type;
  private final class_1937 world;
  private UUID uuid = UUID.randomUUID();
  private class_243 pos = new class_243(0, 0, 0);
  private float pitch, yaw;
  private final float width, height;
  private class_1297 vehicle;

  protected class_1297(class_1299<?> type, class_1937 world, float width, float height) {
    this.type = type;
    this.world = world;
    this.width = width;
    this.height = height;
  }

  /** Host side: places the entity and turns it to look along pitch and yaw (degrees). */
  public void method_5808(double x, double y, double z, float yaw, float pitch) {
    this.pos = new class_243(x, y, z);
    this.yaw = yaw;
    this.pitch = pitch;
  }

  public void method_5826(UUID uuid) {
    this.uuid = uuid;
  }

  public void method_5804(class_1297 vehicle) {
    this.vehicle = vehicle;
  }

  public class_1299<?> method_5864() {
    return type;
  }

  public class_1937 method_37908() {
    return world;
  }

  public UUID method_5667() {
    return uuid;
  }

  public class_1297 method_5854() {
    return vehicle;
  }

  public class_243 method_19538() {
    return pos;
  }

  public float method_5751() {
    return height * 0.85f;
  }

  public class_243 method_5836(float partialTick) {
    return new class_243(pos.field_1352, pos.field_1351 + method_5751(), pos.field_1350);
  }

  public class_243 method_5828(float partialTick) {
    return class_243.method_1030(pitch, yaw);
  }

  /** The nearest block the eyes see along the look within maxDistance (no fluids), else a miss at the end. */
  public class_239 method_5745(double maxDistance, float partialTick, boolean includeFluids) {
    class_243 start = method_5836(partialTick);
    class_239 hit = new class_239(start.method_1019(method_5828(partialTick).method_1021(maxDistance)));
    for (class_238 block : world.blocks) {
      class_243 p = block.method_992(start, hit.method_17784()).orElse(null);
      if (p != null) hit = new class_3965(p);
    }
    return hit;
  }

  public class_238 method_5829() {
    double hw = width / 2.0;
    return new class_238(pos.field_1352 - hw, pos.field_1351, pos.field_1350 - hw,
        pos.field_1352 + hw, pos.field_1351 + height, pos.field_1350 + hw);
  }

  public float method_5871() {
    return 0.0f;
  }

  public boolean method_5863() {
    return true;
  }

  public class_2561 method_5477() {
    class_2960 id = class_7923.field_41177.method_10221(type);
    return class_2561.method_43471("entity." + id.method_12836() + "." + id.method_12832());
  }
}
