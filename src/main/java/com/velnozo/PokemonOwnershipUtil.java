package com.velnozo;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1321;
import net.minecraft.class_310;

/**
 * Helpers for determining whether a Cobblemon Pokemon (or entity) is wild or owned,
 * and resolving the owner UUID from a variety of accessor patterns.
 *
 * <p>All reflection access logic is delegated to {@link ReflectionUtil}.
 */
@Environment(EnvType.CLIENT)
final class PokemonOwnershipUtil {

	private PokemonOwnershipUtil() {
	}

	/**
	 * Returns {@code true} if the Pokemon (or entity wrapping one) has no owner.
	 */
	static boolean isWild(Object pokemonOrEntity) {
		// Any resolved UUID counts as owned, so an owner that cannot be resolved reads as wild.
		return getOwnerUuid(pokemonOrEntity) == null;
	}

	/**
	 * Returns {@code true} if the Pokemon (or entity wrapping one) is owned by someone
	 * other than the current player.
	 *
	 * @param pokemonOrEntity a Pokemon object or an entity wrapping one
	 * @return true if the owner UUID exists and differs from the current player's UUID
	 */
	static boolean isOwnedByOtherPlayer(Object pokemonOrEntity) {
		UUID owner = getOwnerUuid(pokemonOrEntity);
		if (owner == null) {
			return false;
		}
		class_310 mc = class_310.method_1551();
		// With no client or no local player there is nothing to compare against, so the answer is
		// false.
		if (mc == null || mc.field_1724 == null) {
			return false;
		}
		UUID self = mc.field_1724.method_5667();
		if (self == null) {
			return false;
		}
		return !self.equals(owner);
	}

	/**
	 * Resolves the owner UUID for a Cobblemon Pokemon or an entity that wraps one.
	 *
	 * <p>Checks in order:
	 * <ol>
	 *   <li>{@link class_1321#method_6139()}</li>
	 *   <li>Various method/field name patterns via {@link ReflectionUtil}</li>
	 *   <li>Delegation to a wrapped {@code getPokemon()}/{@code pokemon} accessor</li>
	 * </ol>
	 *
	 * @param target a Pokemon object, an entity wrapping one, or any object with
	 *               ownership accessors
	 * @return the owner UUID, or {@code null} if wild or unresolvable
	 */
	static UUID getOwnerUuid(Object target) {
		if (target == null) {
			return null;
		}

		// Vanilla shortcut
		try {
			// For tameable entities the vanilla answer is final. A null owner returns null here
			// without trying the reflective probes below.
			if (target instanceof class_1321 tameable) {
				return tameable.method_6139();
			}
		} catch (Throwable ignored) {
			// ignore
		}

		// The first non-null result wins, so order matters: UUID accessors come first, then
		// owner-object accessors, then raw fields.
		Object o = ReflectionUtil.tryInvoke(target, "getOwnerUUID").orElse(null);
		if (o == null) o = ReflectionUtil.tryInvoke(target, "getOwnerUuid").orElse(null);
		if (o == null) o = ReflectionUtil.tryInvoke(target, "getOwnerId").orElse(null);
		if (o == null) o = ReflectionUtil.tryInvoke(target, "ownerUUID").orElse(null);

		if (o == null) o = ReflectionUtil.tryInvoke(target, "getOwner").orElse(null);
		if (o == null) o = ReflectionUtil.tryInvoke(target, "getOwnerPlayer").orElse(null);
		if (o == null) o = ReflectionUtil.tryInvoke(target, "getOwnerProfile").orElse(null);

		if (o == null) o = ReflectionUtil.tryInvoke(target, "getOwnerPlayerUUID").orElse(null);
		if (o == null) o = ReflectionUtil.tryInvoke(target, "getOwnerPlayerUuid").orElse(null);
		if (o == null) o = ReflectionUtil.tryInvoke(target, "getOwnerPlayerId").orElse(null);

		if (o == null) o = ReflectionUtil.tryGetField(target, "ownerUUID").orElse(null);
		if (o == null) o = ReflectionUtil.tryGetField(target, "ownerUuid").orElse(null);
		if (o == null) o = ReflectionUtil.tryGetField(target, "ownerId").orElse(null);
		if (o == null) o = ReflectionUtil.tryGetField(target, "owner").orElse(null);

		// A string that is not a valid UUID falls through, and the id probes below then run on the
		// String itself.
		if (o instanceof String s) {
			try {
				return UUID.fromString(s);
			} catch (Exception ignored) {
				// ignore
			}
		}
		if (o instanceof UUID u) {
			return u;
		}
		// An Optional holding anything but a UUID is not unwrapped further.
		if (o instanceof Optional<?> opt) {
			Object v = opt.orElse(null);
			if (v instanceof UUID uu) {
				return uu;
			}
		}

		// Try common id accessors on the resolved owner object.
		Object id = ReflectionUtil.tryInvoke(o, "getId").orElse(null);
		if (id instanceof UUID uid) {
			return uid;
		}

		Object uuid = ReflectionUtil.tryInvoke(o, "getUUID").orElse(null);
		if (uuid instanceof UUID uu2) {
			return uu2;
		}

		uuid = ReflectionUtil.tryInvoke(o, "getUuid").orElse(null);
		if (uuid instanceof UUID uu3) {
			return uu3;
		}

		// Delegate through a wrapped Pokemon object.
		Object pokemon = ReflectionUtil.tryInvoke(target, "getPokemon").orElse(null);
		if (pokemon == null) {
			pokemon = ReflectionUtil.tryGetField(target, "pokemon").orElse(null);
		}
		// The identity check only stops an accessor that returns the target itself.
		if (pokemon != null && pokemon != target) {
			UUID byPokemon = getOwnerUuid(pokemon);
			if (byPokemon != null) {
				return byPokemon;
			}
		}

		return null;
	}
}
