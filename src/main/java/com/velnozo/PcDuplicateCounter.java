package com.velnozo;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Counts how many Pokemon of each species the player owns across PC and party.
 */
@Environment(EnvType.CLIENT)
final class PcDuplicateCounter {
    private static final String COBBLEMON_PC_GUI = "com.cobblemon.mod.common.client.gui.pc.PCGUI";
    private static final String COBBLEMON_POKEMON = "com.cobblemon.mod.common.pokemon.Pokemon";

    private static final Map<String, Integer> SPECIES_COUNTS = new ConcurrentHashMap<>();

    private static volatile long lastScanMillis = 0L;

    // Minimum delay to avoid rescanning every frame when enabled.
    private static final long MIN_TTL_MS = 5_000L;
    // Retry delay when PC data isn't available yet (common right after joining).
    private static final long NOT_READY_RETRY_MS = 1_000L;
    // After joining, give Cobblemon time to sync PC so we don't permanently cache an early empty/partial scan.
    private static final long JOIN_WARMUP_MS = 15_000L;

    private static volatile long nextRetryMillis = 0L;

    private static volatile Object lastLevelIdentity = null;
    private static volatile long joinMillis = 0L;

    private PcDuplicateCounter() {
    }

    /**
     * Returns the full stored count for the species key, not the count minus one. If this Pokemon
     * was scanned, it is included. Returns 0 when the key cannot be read.
     */
    static int duplicatesFor(Object pokemon) {
        String key = PokemonDetailsExtractor.speciesKeyOf(pokemon);
        if (key == null || key.isBlank()) return 0;

        refreshCacheIfNeeded();
        return Math.max(0, SPECIES_COUNTS.getOrDefault(key, 0));
    }

    private static void refreshCacheIfNeeded() {
        // Always reset when changing worlds/servers.
        resetIfWorldChanged();

        long now = System.currentTimeMillis();

        boolean cacheEnabled = CobblemonDetailViewerConfig.INSTANCE.enablePcDuplicateCache;
        // Worked example: pcScanTimeLimitSeconds 3 gives 3000 ms, which is raised to 5000; 60
        // gives 60000. When the cache is disabled the TTL is 0 and the freshness checks are
        // skipped, so each call outside a retry window rescans.
        long ttlMs = cacheEnabled
                ? (CobblemonDetailViewerConfig.INSTANCE.pcScanTimeLimitSeconds * 1000L)
                : 0L;
        if (cacheEnabled && ttlMs < MIN_TTL_MS) ttlMs = MIN_TTL_MS;

        // If we're waiting for a retry (e.g., PC not synced yet), don't hammer.
        if (now < nextRetryMillis) return;

        // If enabled and cache is fresh, nothing to do.
        if (cacheEnabled && (now - lastScanMillis) < ttlMs) return;

        // Prevent concurrent scans.
        synchronized (PcDuplicateCounter.class) {
            // Re-check inside lock.
            resetIfWorldChanged();
            // Re-read after taking the lock, because another thread may have finished a scan while
            // this one waited.
            now = System.currentTimeMillis();
            if (now < nextRetryMillis) return;
            if (cacheEnabled && (now - lastScanMillis) < ttlMs) return;

            // Counts are built privately so the shared map changes only after the whole scan is
            // done.
            Map<String, Integer> newCounts = new ConcurrentHashMap<>();
            // One SeenPokemon spans the PC and party passes, so a Pokemon reachable from both is
            // counted once.
            SeenPokemon seen = new SeenPokemon();

            // If PC GUI is open, prefer screen-provided PC root (UI already loaded it).
            boolean scannedPcFromScreen = scanFromPcScreen(newCounts, seen);

            // If the PC screen supplied the PC data, only the party is taken from the client API.
            // Otherwise both PC and party come from the client API.
            boolean pcReady;
            // A PC taken from the open screen counts as ready even when it holds no Pokemon.
            if (scannedPcFromScreen) {
                pcReady = true;
                scanPartyOnlyFromCobblemonClient(newCounts, seen);
            } else {
                pcReady = scanFromCobblemonClient(newCounts, seen);
            }

            // Only update shared cache if we have something usable.
            // If PC isn't ready, keep previous cache (or stay empty) but do NOT refresh the cache timestamp.
            if (pcReady || !newCounts.isEmpty()) {
                // Replaces the counts when the PC is ready or anything was found, for example
                // party only. An empty, not-ready scan leaves the previous counts in place.
                SPECIES_COUNTS.clear();
                SPECIES_COUNTS.putAll(newCounts);
            }

            // Only a ready scan starts the TTL. A not-ready one retries after 1 s instead of
            // waiting out the full TTL.
            if (pcReady) {
                // Mark the scan as fresh.
                lastScanMillis = now;
                nextRetryMillis = 0L;
            } else {
                // Don't set lastScanMillis; allow a quick retry as PC syncs data.
                nextRetryMillis = now + NOT_READY_RETRY_MS;
            }
        }
    }

    /**
     * Runs before and again inside the lock. The level is compared by reference, so any new level
     * object, including null, resets counts and timers.
     */
    private static void resetIfWorldChanged() {
        class_310 mc = class_310.method_1551();
        Object level = (mc == null) ? null : mc.field_1687;
        if (level != lastLevelIdentity) {
            lastLevelIdentity = level;
            joinMillis = System.currentTimeMillis();
            lastScanMillis = 0L;
            nextRetryMillis = 0L;
            SPECIES_COUNTS.clear();
        }
        // At startup both the level and lastLevelIdentity are null, so the identity check does not
        // fire. This still stamps the join time so the warmup window applies.
        if (joinMillis == 0L) {
            joinMillis = System.currentTimeMillis();
        }
    }

    /**
     * @return true if we successfully interacted with a PC source (even if PC is empty).
     */
    private static boolean scanFromPcScreen(Map<String, Integer> out, SeenPokemon seen) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1755 == null) return false;

        Object screen = mc.field_1755;
        // Matches the exact class name only, so a subclass of the PC screen is not recognised.
        if (!COBBLEMON_PC_GUI.equals(screen.getClass().getName())) {
            return false;
        }

        Object storage = ReflectionUtil.tryInvoke(screen, "getStorage").orElse(null);
        if (storage == null) return false;

        // Only scan PC-ish data from storage (exclude party). This is best-effort across Cobblemon versions.
        boolean scanned = scanPcOnlyFromStorage(storage, out, seen);

        if (!scanned) {
            // Last resort: walk the storage object without following party fields.
            scanPokemonFromRootPcOnly(storage, out, seen);
            // The fallback walk counts as success even if it finds nothing, so an open PC screen
            // always makes the scan ready.
            scanned = true;
        }

        return scanned;
    }

    /**
     * Best-effort PC-only scan from the PC screen's storage object.
     */
    private static boolean scanPcOnlyFromStorage(Object storage, Map<String, Integer> out, SeenPokemon seen) {
        if (storage == null) return false;

        try {
            // PC stores via getPcStores() or the pcStores field.
            Object pcStoresObj = ReflectionUtil.tryInvoke(storage, "getPcStores")
                    .orElseGet(() -> ReflectionUtil.tryGetField(storage, "pcStores").orElse(null));

            // Only map values are scanned. An empty map or iterable still returns true.
            if (pcStoresObj instanceof Map<?, ?> map) {
                for (Object pc : map.values()) {
                    if (pc == null) continue;
                    scanClientPc(pc, out, seen);
                }
                return true;
            }

            if (pcStoresObj instanceof Iterable<?> it) {
                for (Object pc : it) {
                    if (pc == null) continue;
                    scanClientPc(pc, out, seen);
                }
                return true;
            }

            // Alternate: a single PC store.
            Object pcObj = ReflectionUtil.tryInvoke(storage, "getPcStore")
                    .orElseGet(() -> ReflectionUtil.tryInvoke(storage, "getPc")
                            .orElseGet(() -> ReflectionUtil.tryInvoke(storage, "getPC").orElse(null)));
            // Lookup order is getPcStore, getPc, getPC, then the fields pcStore and pc. The first
            // non-null result wins.
            if (pcObj == null) {
                pcObj = ReflectionUtil.tryGetField(storage, "pcStore")
                        .orElseGet(() -> ReflectionUtil.tryGetField(storage, "pc").orElse(null));
            }
            if (pcObj != null) {
                scanClientPc(pcObj, out, seen);
                return true;
            }

            // Alternate: boxes accessible directly for PC.
            Object boxesObj = ReflectionUtil.tryInvoke(storage, "getBoxes")
                    .orElseGet(() -> ReflectionUtil.tryGetField(storage, "boxes").orElse(null));
            // Boxes that are missing or not iterable fall through to false.
            if (boxesObj instanceof Iterable<?> boxes) {
                for (Object box : boxes) {
                    if (box == null) continue;
                    scanClientBox(box, out, seen);
                }
                return true;
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * PC-only fallback. Same as {@link #scanPokemonFromRoot(Object, Map, SeenPokemon)} but intentionally skips
     * known party fields/methods so that any remaining Pokemon come from PC stores.
     */
    private static void scanPokemonFromRootPcOnly(Object root, Map<String, Integer> out, SeenPokemon seen) {
        // An identity set visits each object once even when equals is overridden, and it stops
        // reference cycles.
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        ArrayList<Object> stack = new ArrayList<>();
        stack.add(root);

        int guard = 0;
        // Stops after 100,000 pops; anything still on the stack is dropped without notice.
        while (!stack.isEmpty() && guard < 100_000) {
            guard++;
            Object cur = stack.remove(stack.size() - 1);
            if (cur == null) continue;
            if (visited.contains(cur)) continue;
            visited.add(cur);

            // Accept pokemon objects.
            if (isPokemon(cur)) {
                // A Pokemon is counted but never expanded, so objects it references are not
                // walked.
                addPokemon(cur, out, seen);
                continue;
            }

            // Expand Optional/Iterable/Map.
            if (cur instanceof Optional<?> opt) {
                opt.ifPresent(stack::add);
                continue;
            }
            if (cur instanceof Iterable<?> it) {
                for (Object o : it) if (o != null) stack.add(o);
                continue;
            }
            // Keys are pushed as well as values, so Pokemon used as map keys are found.
            if (cur instanceof Map<?, ?> map) {
                for (Object o : map.values()) if (o != null) stack.add(o);
                for (Object o : map.keySet()) if (o != null) stack.add(o);
                continue;
            }
            Class<?> cls = cur.getClass();
            if (cls.isArray()) {
                int len = Array.getLength(cur);
                for (int i = 0; i < len; i++) {
                    Object o = Array.get(cur, i);
                    if (o != null) stack.add(o);
                }
                continue;
            }

            // Reflective expansion without touching common party locations.
            for (String methodName : List.of(
                    "getPokemon", "getBoxes", "getSlots", "getStorage",
                    "getPcStores", "getPcStore", "getPc", "getPC", "getStore",
                    "getAll", "getAllPokemon", "getBoxPokemon", "getEntries", "getRecords", "getMembers"
            )) {
                Object v = ReflectionUtil.tryInvoke(cur, methodName).orElse(null);
                if (v != null) stack.add(v);
            }
            for (String fieldName : List.of(
                    "pokemon", "boxes", "slots", "storage",
                    "pcStores", "pcStore", "pc", "store",
                    "entries", "records", "members", "allPokemon"
            )) {
                Object v = ReflectionUtil.tryGetField(cur, fieldName).orElse(null);
                if (v != null) stack.add(v);
            }
        }
    }

    private static Object getCobblemonClientStorage() {
        try {
            Object client = getCobblemonClientInstance();
            if (client == null) return null;
            return ReflectionUtil
                    .tryInvoke(client, "getStorage")
                    .orElseGet(() -> ReflectionUtil.tryGetField(client, "storage").orElse(null));
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void scanPartyOnlyFromCobblemonClient(Map<String, Integer> out, SeenPokemon seen) {
        try {
            Object storage = getCobblemonClientStorage();
            if (storage == null) return;

            // Scan party only.
            scanClientParty(storage, out, seen);
        } catch (Throwable ignored) {
            // Non-fatal.
        }
    }

    /**
     * Best-effort party+pc scan from CobblemonClient.storage.
     *
     * @return true if PC seems ready/usable; false if likely still syncing.
     */
    private static boolean scanFromCobblemonClient(Map<String, Integer> out, SeenPokemon seen) {
        try {
            Object storage = getCobblemonClientStorage();
            if (storage == null) return false;

            // joinMillis is stamped by resetIfWorldChanged, so this is true for the first 15 s
            // after a level change.
            boolean inWarmup = (joinMillis > 0L) && ((System.currentTimeMillis() - joinMillis) < JOIN_WARMUP_MS);

            // Detect the common "not synced yet" case:
            // - pcStores is *present* but empty (Map empty) right after join.
            // - pcStores is an empty Iterable.
            // If we treat that as ready, we'll cache an empty scan for the whole session.
            boolean pcStoresPresent = false;
            boolean pcStoresNonEmpty = false;

            // PC
            Object pcStoresObj = ReflectionUtil
                    .tryInvoke(storage, "getPcStores")
                    .orElseGet(() -> ReflectionUtil.tryGetField(storage, "pcStores").orElse(null));

            // Present means the getter or field returned non-null, even if the value is neither a
            // Map nor an Iterable.
            if (pcStoresObj != null) {
                pcStoresPresent = true;
            }

            if (pcStoresObj instanceof Map<?, ?> map) {
                pcStoresNonEmpty = !map.isEmpty();
                if (pcStoresNonEmpty) {
                    for (Object pc : map.values()) {
                        if (pc == null) continue;
                        scanClientPc(pc, out, seen);
                    }
                }
            } else if (pcStoresObj instanceof Iterable<?> it) {
                // Null entries also set sawAny, so an iterable holding only nulls counts as
                // non-empty.
                boolean sawAny = false;
                for (Object pc : it) {
                    sawAny = true;
                    if (pc == null) continue;
                    scanClientPc(pc, out, seen);
                }
                pcStoresNonEmpty = sawAny;
            }

            // Party
            scanClientParty(storage, out, seen);

            // If pcStores is missing, PC may not be synced/available; don't cache.
            if (!pcStoresPresent) return false;

            // If pcStores exists but empty, that can legitimately be "0 boxes" for a brand new player,
            // but it can also be "not synced yet" right after join. During warmup, force a retry.
            if (!pcStoresNonEmpty) {
                // An empty pcStores is not ready during warmup and is retried in 1 s. After warmup
                // it is accepted, so a player with no boxes still gets cached counts.
                return !inWarmup;
            }

            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the static INSTANCE field, trying the public lookup first and then the declared field.
     * Returns null if the class or field is absent.
     */
    private static Object getCobblemonClientInstance() {
        try {
            Class<?> clientCls = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
            // Kotlin objects: CobblemonClient.INSTANCE
            try {
                Field f = clientCls.getField("INSTANCE");
                f.setAccessible(true);
                return f.get(null);
            } catch (NoSuchFieldException ignored) {
                Field f = clientCls.getDeclaredField("INSTANCE");
                f.setAccessible(true);
                return f.get(null);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only iterable boxes are read. A PC without them adds nothing.
     */
    private static void scanClientPc(Object pc, Map<String, Integer> out, SeenPokemon seen) {
        // Prefer boxes
        Object boxesObj = ReflectionUtil.tryInvoke(pc, "getBoxes")
                .orElseGet(() -> ReflectionUtil.tryGetField(pc, "boxes").orElse(null));
        if (boxesObj instanceof Iterable<?> boxes) {
            for (Object box : boxes) {
                if (box == null) continue;
                scanClientBox(box, out, seen);
            }
            return;
        }
    }

    /**
     * Scan party containers from a Cobblemon client storage.
     */
    private static void scanClientParty(Object storage, Map<String, Integer> out, SeenPokemon seen) {
        // Identity set so a party object reached through both a method and a field is walked only
        // once.
        Set<Object> seenRoots = Collections.newSetFromMap(new IdentityHashMap<>());

        for (String methodName : List.of(
                "getParty", "getMyParty", "getPlayerParty", "getPartyStore", "getPartyPokemon"
        )) {
            Object partyObj = ReflectionUtil.tryInvoke(storage, methodName).orElse(null);
            if (partyObj != null && seenRoots.add(partyObj)) {
                scanPokemonFromRoot(partyObj, out, seen);
            }
        }

        for (String fieldName : List.of("party", "myParty", "playerParty", "partyStore", "partyPokemon")) {
            Object partyObj = ReflectionUtil.tryGetField(storage, fieldName).orElse(null);
            if (partyObj != null && seenRoots.add(partyObj)) {
                scanPokemonFromRoot(partyObj, out, seen);
            }
        }
    }

    private static void scanClientBox(Object box, Map<String, Integer> out, SeenPokemon seen) {
        // Slots are the box itself if iterable, otherwise getSlots()/slots.
        Iterable<?> slots = null;

        if (box instanceof Iterable<?> it) {
            slots = it;
        } else {
            Object slotsObj = ReflectionUtil.tryInvoke(box, "getSlots")
                    .orElseGet(() -> ReflectionUtil.tryGetField(box, "slots").orElse(null));
            if (slotsObj instanceof Iterable<?> it2) {
                slots = it2;
            }
        }

        if (slots == null) return;

        for (Object p : slots) {
            // Empty or non-Pokemon slots are skipped. Slot wrappers are not unwrapped here.
            if (!isPokemon(p)) continue;

            addPokemon(p, out, seen);
        }
    }

    private static void scanPokemonFromRoot(Object root, Map<String, Integer> out, SeenPokemon seen) {
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        ArrayList<Object> stack = new ArrayList<>();
        stack.add(root);

        int guard = 0;
        while (!stack.isEmpty() && guard < 100_000) {
            guard++;
            Object cur = stack.remove(stack.size() - 1);
            if (cur == null) continue;
            if (visited.contains(cur)) continue;
            visited.add(cur);

            // Accept pokemon objects.
            if (isPokemon(cur)) {
                addPokemon(cur, out, seen);
                continue;
            }

            // Expand Optional/Iterable/Map.
            if (cur instanceof Optional<?> opt) {
                opt.ifPresent(stack::add);
                continue;
            }
            if (cur instanceof Iterable<?> it) {
                for (Object o : it) if (o != null) stack.add(o);
                continue;
            }
            if (cur instanceof Map<?, ?> map) {
                for (Object o : map.values()) if (o != null) stack.add(o);
                for (Object o : map.keySet()) if (o != null) stack.add(o);
                continue;
            }
            Class<?> cls = cur.getClass();
            if (cls.isArray()) {
                int len = Array.getLength(cur);
                for (int i = 0; i < len; i++) {
                    Object o = Array.get(cur, i);
                    if (o != null) stack.add(o);
                }
                continue;
            }

            // Reflective expansion: try public getters that may return party/box/pokemon.
            for (String methodName : List.of(
                    "getPokemon", "getParty", "getBoxes", "getSlots", "getStorage",
                    "getPc", "getPC", "getStore", "getAll", "getAllPokemon", "getPartyPokemon",
                    "getBoxPokemon", "getEntries", "getRecords", "getMembers"
            )) {
                Object v = ReflectionUtil.tryInvoke(cur, methodName).orElse(null);
                if (v != null) stack.add(v);
            }
            // Reflective expansion: common field names.
            for (String fieldName : List.of(
                    "pokemon", "party", "boxes", "slots", "storage", "pc", "store",
                    "entries", "records", "members", "allPokemon"
            )) {
                Object v = ReflectionUtil.tryGetField(cur, fieldName).orElse(null);
                if (v != null) stack.add(v);
            }
        }
    }

    private static void addPokemon(Object pokemon, Map<String, Integer> out, SeenPokemon seen) {
        if (pokemon == null) return;
        // Marking happens before the species check, so a Pokemon without a key is still marked as
        // seen.
        if (seen != null && !seen.mark(pokemon)) return;

        String key = PokemonDetailsExtractor.speciesKeyOf(pokemon);
        if (key == null || key.isBlank()) return;
        // A new key starts at 1 and each further Pokemon adds 1.
        out.merge(key, 1, Integer::sum);
    }

    private static boolean isPokemon(Object o) {
        if (o == null) return false;

        Class<?> cls = o.getClass();
        String className = cls.getName();
        if (COBBLEMON_POKEMON.equals(className)) return true;

        // Locale.ROOT keeps the match independent of the default locale. A name match alone is not
        // enough; getSpecies must also be invokable.
        if (className.toLowerCase(Locale.ROOT).contains("pokemon")) {
            return ReflectionUtil.tryInvoke(o, "getSpecies").isPresent();
        }

        return false;
    }

    @Environment(EnvType.CLIENT)
    private static final class SeenPokemon {
        private final Set<String> uuids = new HashSet<>();
        private final Set<Object> identities = Collections.newSetFromMap(new IdentityHashMap<>());

        /**
         * Returns true only the first time a Pokemon is seen. It dedupes by UUID text when one is
         * found, otherwise by object identity.
         */
        boolean mark(Object pokemon) {
            if (pokemon == null) return false;

            String id = pokemonUuidString(pokemon);
            if (id != null && !id.isBlank()) {
                return uuids.add(id);
            }

            // Fallback: identity-dedupe (best-effort). This prevents the most common party/PC overlap.
            return identities.add(pokemon);
        }

        /**
         * Tries the getters getUuid, getUUID, getPokemonUuid and getUniqueId, then the fields uuid
         * and UUID. Returns null if none gives a value.
         */
        private static String pokemonUuidString(Object pokemon) {
            try {
                // Pokemon#getUuid() (kotlin val -> method getUuid)
                Object id = ReflectionUtil
                        .tryInvoke(pokemon, "getUuid")
                        .orElseGet(() -> ReflectionUtil.tryInvoke(pokemon, "getUUID")
                                .orElseGet(() -> ReflectionUtil.tryInvoke(pokemon, "getPokemonUuid")
                                        .orElseGet(() -> ReflectionUtil.tryInvoke(pokemon, "getUniqueId").orElse(null))));
                if (id == null) {
                    // Fallback: field
                    id = ReflectionUtil.tryGetField(pokemon, "uuid")
                            .orElseGet(() -> ReflectionUtil.tryGetField(pokemon, "UUID").orElse(null));
                }
                return (id == null) ? null : id.toString();
            } catch (Throwable ignored) {
                return null;
            }
        }
    }
}
