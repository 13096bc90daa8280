/*
 * Works out which Cobblemon Pokémon the client is looking at. It starts from the client's current
 * crosshair hit result. When that hit is an entity that must be skipped, either the mounted
 * Pokémon hidden by config or a Pokémon reported as hidden, it casts its own ray from the camera
 * to find the nearest Pokémon that passes those checks. When the hit is not an entity and extended
 * reach is configured, it uses the same ray. The ray stops at the first block, gathers candidates
 * in a box around it, and keeps the one whose box the ray reaches first.
 */
package com.velnozo;

import java.util.Optional;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
final class CobblemonWorldPokemonLocator {
    private CobblemonWorldPokemonLocator() {
    }

    /**
     * Returns the chosen entity typed as Object, or null when there is no client, no hit result, a
     * non-Pokémon target, or no fallback result.
     */
    static Object findLookedAtPokemon(class_310 client) {
        if (client == null) {
            return null;
        }
        
        // Look up the mounted Pokémon once so every check below can reuse it.
        class_1297 mountedPokemon = getMountedCobblemonPokemonEntity(client);
        
        class_239 hit = client.field_1765;
        if (hit == null) {
            return null;
        }

        if (hit instanceof class_3966 entityHit) {
            class_1297 e = entityHit.method_17782();
            if (e == null) {
                return null;
            }
            // If we're looking at our mounted Pokémon while hiding it in the custom HUD, fall back to
            // a visible Cobblemon Pokémon behind it.
            if (shouldHideMountedPokemon(e, mountedPokemon)) {
                e = rayTraceVisibleCobblemonPokemon(client, mountedPokemon);
                if (e == null) {
                    return null;
                }
            }
            // A fallback entity already passed the hidden check in the ray filter, so this branch
            // only changes e when the crosshair entity itself is hidden.
            if (PokemonHiderCompat.isHiddenPokemonEntity(e)) {
                e = rayTraceVisibleCobblemonPokemon(client, mountedPokemon);
                if (e == null) {
                    return null;
                }
            }
            // Any other entity under the crosshair gives null here rather than a look past it.
            if (!PokemonHiderCompat.isCobblemonPokemonEntity(e)) {
                return null;
            }
            return e;
        }

        // Extended reach: if we're within an extended reach range we may not be looking at an entity
        // via the vanilla hit result (max hand interaction range). Try to find a visible entity in front of the camera.
        if (CobblemonDetailViewerConfig.INSTANCE.extendedEntityReach > 0) {
            class_1297 traced = rayTraceVisibleCobblemonPokemon(client, mountedPokemon);
            if (traced != null && PokemonHiderCompat.isCobblemonPokemonEntity(traced)) {
                return traced;
            }
        }

        return null;
    }

    private static class_1297 rayTraceVisibleCobblemonPokemon(class_310 client, class_1297 mountedPokemon) {
        if (client == null) {
            return null;
        }
        class_746 player = client.field_1724;
        class_1297 camera = client.method_1560();
        if (player == null || camera == null) {
            return null;
        }
        if (player.method_37908() == null) {
            return null;
        }

        // Stays 1.0 if reading the tick counter throws, so camera position and look use
        // end-of-tick values.
        float partialTick = 1.0f;
        try {
            partialTick = client.method_60646().method_60637(true);
        } catch (Throwable ignored) {
        }
        class_243 start = camera.method_5836(partialTick);
        class_243 look = camera.method_5828(partialTick);
        double reach = player.method_55755();

        // Match what we use for finding Pokemon: extend reach if configured.
        double extraReach = CobblemonDetailViewerConfig.INSTANCE.extendedEntityReach;
        if (extraReach > 0) {
            // Reach is only raised, never lowered: a base of 4.5 with extraReach 8 gives 8, while
            // extraReach 3 leaves 4.5.
            reach = Math.max(reach, extraReach);
        }

        // The ray's end is start plus look times reach, for example (0,64,0) + (1,0,0)×8 =
        // (8,64,0).
        class_243 end = start.method_1019(look.method_1021(reach));
        // A block in the way ends the ray there, so a Pokémon behind a wall is not picked.
        class_239 blockHit = camera.method_5745(reach, partialTick, false);
        if (blockHit.method_17783() == class_239.class_240.field_1332) {
            end = blockHit.method_17784();
        }
        // Growing the box by 1.0 on every side keeps entities whose boxes only graze the ray in
        // the candidate list.
        class_238 box = new class_238(start, end).method_1014(1.0);

        // Drops the camera entity itself, non-Pokémon, the mounted Pokémon when hiding is on, and
        // hidden Pokémon.
        Predicate<class_1297> filter = e -> e != null
                && e != camera
                && e.method_5863()
                && PokemonHiderCompat.isCobblemonPokemonEntity(e)
                && !shouldHideMountedPokemon(e, mountedPokemon)
                && !PokemonHiderCompat.isHiddenPokemonEntity(e);

        class_3966 entityHit = getEntityHitResult(camera, start, end, box, filter);
        return entityHit != null ? entityHit.method_17782() : null;
    }

    private static class_1297 getMountedCobblemonPokemonEntity(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return null;
        }
        class_1297 vehicle = client.field_1724.method_5854();
        if (vehicle == null) {
            return null;
        }
        return PokemonHiderCompat.isCobblemonPokemonEntity(vehicle) ? vehicle : null;
    }

    /**
     * True only when config enables hiding and candidate is the very same instance as the mounted
     * entity; either one being null gives false.
     */
    private static boolean shouldHideMountedPokemon(class_1297 candidate, class_1297 mountedPokemon) {
        if (!CobblemonDetailViewerConfig.INSTANCE.hideMountedPokemonInCustomHud) {
            return false;
        }
        if (candidate == null || mountedPokemon == null) {
            return false;
        }
        return candidate == mountedPokemon;
    }

    private static class_3966 getEntityHitResult(class_1297 projectile, class_243 start, class_243 end, class_238 box, Predicate<class_1297> filter) {
        class_1937 world = projectile.method_37908();
        // Holds the smallest start.method_1025 value seen so far, and 0 once the ray starts inside
        // a box.
        double closest = Double.MAX_VALUE;
        class_1297 closestEntity = null;
        class_243 closestPos = null;

        for (class_1297 entity : world.method_8333(projectile, box, filter)) {
            class_238 aabb = entity.method_5829().method_1014(entity.method_5871());
            Optional<class_243> optional = aabb.method_992(start, end);
            // An entity whose grown box contains the ray start wins at 0; a later such box cannot
            // replace it because 0 < 0 is false. Its position is start when the ray never crosses
            // the box.
            if (aabb.method_1006(start)) {
                if (0.0D < closest) {
                    closestEntity = entity;
                    closestPos = optional.orElse(start);
                    closest = 0.0D;
                }
                continue;
            }
            if (optional.isPresent()) {
                double d = start.method_1025(optional.get());
                if (d < closest) {
                    closestEntity = entity;
                    closestPos = optional.get();
                    closest = d;
                }
            }
        }

        // No candidate box was crossed by the ray or contained its start.
        if (closestEntity == null) {
            return null;
        }
        return new class_3966(closestEntity, closestPos);
    }
}
