// Stand-in for Minecraft's NBT compound (intermediary class_2487): strings, int-array UUIDs and
// nested compounds, with the game's type ids (8 string, 10 compound, 11 int array).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class class_2487 {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public boolean method_33133() {
    return values.isEmpty();
  }

  public Set<String> method_10541() {
    return values.keySet();
  }

  public void method_10582(String k, String v) {
    values.put(k, v);
  }

  public void method_25927(String k, UUID id) {
    long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
    values.put(k, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
  }

  public boolean method_10573(String k, int type) {
    Object v = values.get(k);
    return switch (type) {
      case 8 -> v instanceof String;
      case 10 -> v instanceof class_2487;
      case 11 -> v instanceof int[];
      // Any other type id gives false here, including 99, which Minecraft's compound matches
      // against any number.
      default -> false;
    };
  }

  public String method_10558(String k) {
    return values.get(k) instanceof String s ? s : "";
  }

  public class_2487 method_10562(String k) {
    return values.get(k) instanceof class_2487 c ? c : new class_2487();
  }

  public boolean method_25928(String k) {
    return values.get(k) instanceof int[] a && a.length == 4;
  }

  public UUID method_25926(String k) {
    int[] a = (int[]) values.get(k);
    return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
  }
}
