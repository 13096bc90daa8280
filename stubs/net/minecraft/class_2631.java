// Stand-in for Minecraft's skull block entity (intermediary class_2631): its profile lookup by
// UUID. With no session service behind it, the lookup never completes.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class class_2631 {
  private class_2631() {}

  public static CompletableFuture<Optional<GameProfile>> method_59539(UUID id) {
    return new CompletableFuture<>();
  }
}
