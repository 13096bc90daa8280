// Stand-in for Minecraft's 3D vector (intermediary class_243), with real maths.
package net.minecraft;

public final class class_243 {
  public final double field_1352;
  public final double field_1351;
  public final double field_1350;

  public class_243(double x, double y, double z) {
    this.field_1352 = x;
    this.field_1351 = y;
    this.field_1350 = z;
  }

  public class_243 method_1019(class_243 o) {
    return new class_243(field_1352 + o.field_1352, field_1351 + o.field_1351, field_1350 + o.field_1350);
  }

  public class_243 method_1021(double f) {
    return new class_243(field_1352 * f, field_1351 * f, field_1350 * f);
  }

  public double method_1025(class_243 o) {
    double dx = o.field_1352 - field_1352, dy = o.field_1351 - field_1351, dz = o.field_1350 - field_1350;
    return dx * dx + dy * dy + dz * dz;
  }

  /** Unit vector for a pitch and yaw in degrees, as the game turns an entity's rotation into a look vector. */
  public static class_243 method_1030(float pitch, float yaw) {
    double p = Math.toRadians(pitch), y = Math.toRadians(-yaw);
    return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
  }
}
