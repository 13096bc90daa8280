package com.velnozo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Finds an arbitrary Pokemon object for the settings screen preview.
 * Searches the player's party first, then falls back to the PC stores.
 *
 * <p>All Cobblemon access goes through reflection.
 */
@Environment(EnvType.CLIENT)
final class SettingsPreviewPokemon {

	private SettingsPreviewPokemon() {}

	/**
	 * These fields have no synchronization, so concurrent callers could each run the search.
	 */
	private static Object cachedPreview = null;
	private static boolean attempted = false;

	/**
	 * Returns a Pokemon object to use as a preview target, or {@code null} if none is available.
	 * The lookup runs only once until {@link #clear()} is called.
	 */
	static Object getOrLoad() {
		if (cachedPreview != null) {
			return cachedPreview;
		}
		// A failed search is remembered as well, so it is not repeated on every call until clear()
		// runs.
		if (attempted) {
			return null;
		}
		attempted = true;

		cachedPreview = findAnyPokemon();
		return cachedPreview;
	}

	/** Clears the cached preview so the next call re-searches. */
	static void clear() {
		cachedPreview = null;
		attempted = false;
	}

	// ── internal ─────────────────────────────────────────────────────────────

	private static Object findAnyPokemon() {
		try {
			Object storage = getCobblemonClientStorage();
			if (storage == null) {
				return null;
			}

			// Party Pokemon take precedence over PC Pokemon.
			Object pokemon = findFromParty(storage);
			if (pokemon != null) {
				return pokemon;
			}

			return findFromPc(storage);
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static Object findFromParty(Object storage) {
		// Method names are tried before field names. A party that yields no Pokemon falls through
		// to the next name.
		for (String methodName : List.of("getParty", "getMyParty", "getPlayerParty", "getPartyStore")) {
			Object partyObj = ReflectionUtil.tryInvoke(storage, methodName).orElse(null);
			if (partyObj == null) continue;
			Object pokemon = extractFirstPokemon(partyObj);
			if (pokemon != null) return pokemon;
		}
		for (String fieldName : List.of("party", "myParty", "playerParty", "partyStore")) {
			Object partyObj = ReflectionUtil.tryGetField(storage, fieldName).orElse(null);
			if (partyObj == null) continue;
			Object pokemon = extractFirstPokemon(partyObj);
			if (pokemon != null) return pokemon;
		}
		return null;
	}

	private static Object findFromPc(Object storage) {
		Object pcStoresObj = ReflectionUtil.tryInvoke(storage, "getPcStores")
				.orElseGet(() -> ReflectionUtil.tryGetField(storage, "pcStores").orElse(null));
		if (pcStoresObj == null) return null;

		Iterable<?> pcStores = null;
		// A map contributes its values and other iterables are used as they are. Any other type
		// ends the PC search.
		if (pcStoresObj instanceof Map<?, ?> map) {
			pcStores = map.values();
		} else if (pcStoresObj instanceof Iterable<?> it) {
			pcStores = it;
		}
		if (pcStores == null) return null;

		for (Object pc : pcStores) {
			if (pc == null) continue;
			Object boxesObj = ReflectionUtil.tryInvoke(pc, "getBoxes")
					.orElseGet(() -> ReflectionUtil.tryGetField(pc, "boxes").orElse(null));
			// A store without iterable boxes is skipped rather than ending the search.
			if (!(boxesObj instanceof Iterable<?> boxes)) continue;
			for (Object box : boxes) {
				if (box == null) continue;
				Object pokemon = extractFirstPokemon(box);
				if (pokemon != null) return pokemon;
			}
		}
		return null;
	}

	/**
	 * Extracts the first non-null Pokemon from a PartyStore, PCBox, or any Iterable of Pokemon.
	 */
	private static Object extractFirstPokemon(Object container) {
		if (container == null) return null;

		// Try toGappyList(): Iterable
		Object gappyList = ReflectionUtil.tryInvoke(container, "toGappyList").orElse(null);
		if (gappyList instanceof Iterable<?> it) {
			for (Object item : it) {
				if (item != null && isPokemonObject(item)) return item;
			}
		}

		// Try direct Iterable (e.g. some list types implement Iterable)
		if (container instanceof Iterable<?> it) {
			for (Object item : it) {
				if (item != null && isPokemonObject(item)) return item;
			}
		}

		// Try getSlots(): Iterable
		Object slots = ReflectionUtil.tryInvoke(container, "getSlots").orElse(null);
		if (slots instanceof Iterable<?> it) {
			for (Object item : it) {
				if (item != null && isPokemonObject(item)) return item;
			}
		}

		return null;
	}

	/** Substrings that immediately disqualify a class as a Pokemon object, even if it contains "Pokemon". */
	private static final String[] EXCLUDED_SUBSTRINGS = {"store", "box", "entity", "party", "pc"};

	/**
	 * Returns {@code true} if the object is a Cobblemon Pokemon instance.
	 * Uses exact class name first, then a "Pokemon" substring fallback with exclusion filters.
	 */
	private static boolean isPokemonObject(Object obj) {
		if (obj == null) {
			return false;
		}
		String className = obj.getClass().getName();
		// The exact match runs before the exclusions, so the real class is accepted whatever its
		// package contains.
		if (className.equals("com.cobblemon.mod.common.pokemon.Pokemon")) {
			return true;
		}
		// Substring fallback: must contain "Pokemon" or "pokemon", and not contain any excluded term.
		if (!className.contains("Pokemon") && !className.contains("pokemon")) {
			return false;
		}
		String lower = className.toLowerCase(Locale.ROOT);
		for (String excluded : EXCLUDED_SUBSTRINGS) {
			if (lower.contains(excluded)) {
				return false;
			}
		}
		return true;
	}

	private static Object getCobblemonClientStorage() {
		try {
			Object client = getCobblemonClientInstance();
			if (client == null) return null;
			return ReflectionUtil.tryInvoke(client, "getStorage")
					.orElseGet(() -> ReflectionUtil.tryGetField(client, "storage").orElse(null));
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static Object getCobblemonClientInstance() {
		try {
			Class<?> clientCls = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
			Field f;
			try {
				// getField finds public statics, including inherited ones. The declared lookup is
				// the fallback for a non-public field on this class.
				f = clientCls.getField("INSTANCE");
				f.setAccessible(true);
				return f.get(null);
			} catch (NoSuchFieldException ignored) {
				f = clientCls.getDeclaredField("INSTANCE");
				f.setAccessible(true);
				return f.get(null);
			}
		} catch (Throwable ignored) {
			return null;
		}
	}
}
