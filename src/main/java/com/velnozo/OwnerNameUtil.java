/*
 * Resolves a player UUID to a username on the client without waiting on the network. It checks a
 * bounded in-memory cache first, then the player lookup on mc.field_1687, then the lookup on
 * method_1562(), and finally reads the future from class_2631.method_59539 only if it has already
 * completed. Each non-blank name found is stored in the shared cache so later calls return it
 * directly, and remember lets other code seed that cache. The result is null when no source has a
 * name yet.
 */
package com.velnozo;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2631;
import net.minecraft.class_310;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class OwnerNameUtil {
    /**
     * Static and shared by every caller; once it reaches about 512 UUIDs, Guava evicts older
     * entries.
     */
    private static final Cache<UUID, String> CACHE = CacheBuilder.newBuilder()
            .maximumSize(512)
            .build();

    private OwnerNameUtil() {}

    public static String resolveUsername(UUID uuid) {
        if (uuid == null) return null;

        String cached = CACHE.getIfPresent(uuid);
        if (cached != null && !cached.isBlank()) {
            return cached;
        }

        // Also consult normal MC caches if available (no networking).
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            // One handler covers both lookups, so a Throwable from the first also skips the second
            // and falls through to the profile future.
            try {
                if (mc.field_1687 != null) {
                    class_1657 p = mc.field_1687.method_18470(uuid);
                    if (p != null) {
                        String n = p.method_7334().getName();
                        if (n != null && !n.isBlank()) {
                            CACHE.put(uuid, n);
                            return n;
                        }
                    }
                }
                if (mc.method_1562() != null) {
                    class_640 info = mc.method_1562().method_2871(uuid);
                    if (info != null && info.method_2966() != null) {
                        String n = info.method_2966().getName();
                        if (n != null && !n.isBlank()) {
                            CACHE.put(uuid, n);
                            return n;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // Never block the UI thread with networking.
        try {
            CompletableFuture<Optional<GameProfile>> future = class_2631.method_59539(uuid);
            // getNow never blocks; it returns empty until the profile is available.
            Optional<GameProfile> profile = future.getNow(Optional.empty());
            // An empty result means the profile is not ready or was not found; nothing is cached,
            // so a later call tries again.
            if (profile == null || profile.isEmpty()) return null;

            String n = profile.get().getName();
            if (n == null || n.isBlank()) return null;
            CACHE.put(uuid, n);
            return n;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Null UUIDs and null or blank names are ignored, and a repeat call for the same UUID
     * overwrites the stored name.
     */
    public static void remember(UUID uuid, String name) {
        if (uuid == null || name == null || name.isBlank()) return;
        CACHE.put(uuid, name);
    }
}
