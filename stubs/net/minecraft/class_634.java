// Stand-in for Minecraft's client play connection (intermediary class_634): the player list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class class_634 {
  private final Map<UUID, class_640> players = new ConcurrentHashMap<>();

  public void addPlayer(GameProfile profile) {
    players.put(profile.getId(), new class_640(profile));
  }

  public class_640 method_2871(UUID id) {
    return players.get(id);
  }
}
