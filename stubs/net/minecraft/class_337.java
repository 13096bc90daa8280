// Stand-in for Minecraft's boss bar HUD (intermediary class_337): the bars shown, by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class class_337 {
  final Map<UUID, class_2561> bossBars = new LinkedHashMap<>();

  public void show(UUID id, class_2561 name) {
    bossBars.put(id, name);
  }
}
