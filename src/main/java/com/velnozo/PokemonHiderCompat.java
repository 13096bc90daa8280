package com.velnozo;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ObjectShare;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Bridges to the optional Pokemon Hider dependency via FabricLoader {@link ObjectShare}.
 *
 * <p>The shared object under {@code cobblemon_pokemon_hider:is_hidden_entity} is expected to be a
 * {@link Predicate Predicate&lt;class_1297&gt;}.</p>
 *
 * <p>All reflection and Jade hooks here are client-only.</p>
 */
@Environment(EnvType.CLIENT)
public final class PokemonHiderCompat {

	static final String KEY = "cobblemon_pokemon_hider:is_hidden_entity";

	private static final class_2960 COBBLEMON_POKEMON_ENTITY_TYPE_ID =
			class_2960.method_60655("cobblemon", "pokemon");

	private static volatile Predicate<class_1297> isHiddenEntity;
	private static volatile boolean jadeFilterInstalled;

	private PokemonHiderCompat() {
	}

	/**
	 * Caches the shared predicate now or once it becomes available, and installs the Jade filter.
	 */
	public static void init() {
		ObjectShare share = FabricLoader.getInstance().getObjectShare();
		// The callback covers a predicate published after init and the direct get below covers one
		// already published. Running both is harmless because tryCachePredicate keeps the first
		// value and the installer returns once installed.
		share.whenAvailable(KEY, (k, v) -> {
			tryCachePredicate(v);
			installJadeEntityFilterIfPresent();
		});
		tryCachePredicate(share.get(KEY));
		installJadeEntityFilterIfPresent();
	}

	/**
	 * @return true if the shared predicate is currently available
	 */
	public static boolean isAvailable() {
		return isHiddenEntity != null;
	}

	/**
	 * Queries the Pokemon Hider predicate.
	 *
	 * @param entity entity to check (nullable)
	 * @return true if Pokemon Hider says the entity is hidden
	 */
	public static boolean isHidden(class_1297 entity) {
		// Read the volatile field once so the null check and the call use the same predicate.
		Predicate<class_1297> p = isHiddenEntity;
		if (p == null || entity == null) {
			return false;
		}
		// Any throwable from the shared predicate, including a ClassCastException from the
		// unchecked cast, counts as not hidden.
		try {
			return p.test(entity);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * @param entity entity to check (nullable)
	 * @return true if the entity's registry id is {@code cobblemon:pokemon}
	 */
	public static boolean isCobblemonPokemonEntity(class_1297 entity) {
		if (entity == null) {
			return false;
		}
		// Matching on the registry id avoids a compile-time reference to any Cobblemon class.
		class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
		return COBBLEMON_POKEMON_ENTITY_TYPE_ID.equals(id);
	}

	/**
	 * @param entity entity to check (nullable)
	 * @return true if the entity is a Cobblemon Pokemon entity and it is hidden by Pokemon Hider
	 */
	public static boolean isHiddenPokemonEntity(class_1297 entity) {
		return isCobblemonPokemonEntity(entity) && isHidden(entity);
	}

	/**
	 * Wraps Jade's {@code snownee.jade.overlay.RayTracing#ENTITY_FILTER} so it rejects hidden Pokemon.
	 */
	@SuppressWarnings("unchecked")
	public static void installJadeEntityFilterIfPresent() {
		if (jadeFilterInstalled) {
			return;
		}
		if (!FabricLoader.getInstance().isModLoaded("jade")) {
			return;
		}
		// Without a predicate the wrapper would reject nothing, so installing waits; the share
		// callback calls this again once the key is published.
		if (!isAvailable()) {
			return;
		}

		try {
			Class<?> rayTracingClass = Class.forName("snownee.jade.overlay.RayTracing");
			Field f = rayTracingClass.getDeclaredField("ENTITY_FILTER");
			f.setAccessible(true);
			Predicate<class_1297> original = (Predicate<class_1297>) f.get(null);
			if (original == null) {
				return;
			}

			// The filter read at install time is captured. Hidden checks run only for entities the
			// original filter accepts.
			Predicate<class_1297> wrapped = e -> original.test(e) && !isHiddenPokemonEntity(e);

			try {
				f.set(null, wrapped);
				// The flag is set only after a successful write, so a failed write is retried and
				// logged again on the next call.
				jadeFilterInstalled = true;
			} catch (Throwable t) {
				// Field may be final or unavailable at runtime; log once per attempt.
				CobblemonDetailViewer.LOGGER.warn("Cobblemon Detail Viewer - Log Code 15", t);
				CobblemonDetailViewerClient.logToChat("Cobblemon Detail Viewer - Log Code 15");
			}
		} catch (Throwable ignored) {
			// Jade not present / not compatible.
		}
	}

	@SuppressWarnings("unchecked")
	private static void tryCachePredicate(Object value) {
		// The first predicate wins and later values for the key are ignored. A value that is not a
		// Predicate is dropped, and its element type is never checked.
		if (isHiddenEntity != null || value == null) {
			return;
		}
		if (value instanceof Predicate<?> pred) {
			isHiddenEntity = (Predicate<class_1297>) pred;
		}
	}
}
