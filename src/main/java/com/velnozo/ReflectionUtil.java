package com.velnozo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Generic reflection utilities with caching.
 *
 * <p>Provides null-safe invocation helpers for probing game objects
 * without hard compile-time dependencies on external mod APIs.
 */
@Environment(EnvType.CLIENT)
final class ReflectionUtil {

	private ReflectionUtil() {
	}

	/**
	 * One map per inspected class. Misses are stored as Optional.empty() because ConcurrentHashMap
	 * cannot hold nulls, and this keeps a failed lookup from being repeated.
	 */
	private static final ClassValue<ConcurrentHashMap<String, Optional<Method>>> NOARG_METHOD_CACHE =
			new ClassValue<>() {
				@Override
				protected ConcurrentHashMap<String, Optional<Method>> computeValue(Class<?> type) {
					return new ConcurrentHashMap<>();
				}
			};

	private static final ClassValue<ConcurrentHashMap<String, Optional<Method>>> BEST_METHOD_CACHE =
			new ClassValue<>() {
				@Override
				protected ConcurrentHashMap<String, Optional<Method>> computeValue(Class<?> type) {
					return new ConcurrentHashMap<>();
				}
			};

	private static final ClassValue<ConcurrentHashMap<String, Optional<Method>>> PREFIX_NOARG_METHOD_CACHE =
			new ClassValue<>() {
				@Override
				protected ConcurrentHashMap<String, Optional<Method>> computeValue(Class<?> type) {
					return new ConcurrentHashMap<>();
				}
			};

	private static final ClassValue<ConcurrentHashMap<String, Optional<Field>>> FIELD_CACHE =
			new ClassValue<>() {
				@Override
				protected ConcurrentHashMap<String, Optional<Field>> computeValue(Class<?> type) {
					return new ConcurrentHashMap<>();
				}
			};

	/**
	 * Invokes a no-arg method on the given object (cached lookup, auto-accessible).
	 *
	 * @return Optional containing the return value (may be empty if method not found or invocation failed)
	 */
	static Optional<Object> tryInvoke(Object target, String methodName) {
		if (target == null) {
			return Optional.empty();
		}
		try {
			Method m = findNoArgMethodCached(target.getClass(), methodName);
			if (m == null) {
				return Optional.empty();
			}
			// A null return and any failure both give empty. This includes exceptions thrown by
			// the invoked method, which arrive wrapped. Errors are not caught.
			return Optional.ofNullable(m.invoke(target));
		} catch (Exception ignored) {
			return Optional.empty();
		}
	}

	/**
	 * Invokes a method with arguments on the given object (cached lookup, auto-accessible).
	 *
	 * @return Optional containing the return value (may be empty if method not found or invocation failed)
	 */
	static Optional<Object> tryInvoke(Object target, String methodName, Object... args) {
		if (target == null) {
			return Optional.empty();
		}
		try {
			Method m = findBestMethodCached(target.getClass(), methodName, args);
			if (m == null) {
				return Optional.empty();
			}
			return Optional.ofNullable(m.invoke(target, args));
		} catch (Exception ignored) {
			return Optional.empty();
		}
	}

	/**
	 * Invokes a static method on a class (cached lookup, auto-accessible).
	 *
	 * @return Optional containing the return value (may be empty if method not found or invocation failed)
	 */
	static Optional<Object> tryInvokeStatic(Class<?> cls, String methodName, Object... args) {
		if (cls == null) {
			return Optional.empty();
		}
		try {
			// A null or empty args array is valid for invoking a zero-parameter method.
			Method m = (args == null || args.length == 0)
					? findNoArgMethodCached(cls, methodName)
					: findBestMethodCached(cls, methodName, args);
			if (m == null) {
				return Optional.empty();
			}
			return Optional.ofNullable(m.invoke(null, args));
		} catch (Exception ignored) {
			return Optional.empty();
		}
	}

	/**
	 * Invokes the first no-arg method whose name starts with the given prefix (cached lookup).
	 *
	 * @return Optional containing the return value (may be empty if no matching method found or invocation failed)
	 */
	static Optional<Object> tryInvokePrefixNoArgs(Object target, String methodPrefix) {
		if (target == null) {
			return Optional.empty();
		}
		try {
			Method m = findPrefixNoArgMethodCached(target.getClass(), methodPrefix);
			if (m == null) {
				return Optional.empty();
			}
			return Optional.ofNullable(m.invoke(target));
		} catch (Exception ignored) {
			return Optional.empty();
		}
	}

	/**
	 * Reads a field value from the given object (cached lookup, auto-accessible).
	 *
	 * @return Optional containing the field value (may be empty if field not found or read failed)
	 */
	static Optional<Object> tryGetField(Object target, String fieldName) {
		if (target == null) {
			return Optional.empty();
		}
		try {
			Field f = findFieldCached(target.getClass(), fieldName);
			if (f == null) {
				return Optional.empty();
			}
			return Optional.ofNullable(f.get(target));
		} catch (Exception ignored) {
			return Optional.empty();
		}
	}

	private static Method findNoArgMethodCached(Class<?> cls, String name) {
		if (cls == null || name == null) {
			return null;
		}
		Optional<Method> m = NOARG_METHOD_CACHE.get(cls).computeIfAbsent(name,
				n -> Optional.ofNullable(findNoArgMethod(cls, n)));
		return m.orElse(null);
	}

	private static Method findBestMethodCached(Class<?> cls, String name, Object[] args) {
		if (cls == null || name == null) {
			return null;
		}
		// The key uses runtime argument classes. For example, "foo" with (5, "x") gives
		// "foo|(java.lang.Integer,java.lang.String)". A null argument writes "null", so every
		// later call with a null in that position reuses the same cached method.
		String key = signatureKey(name, args);
		Optional<Method> m = BEST_METHOD_CACHE.get(cls).computeIfAbsent(key,
				k -> Optional.ofNullable(findBestMethod(cls, name, args)));
		return m.orElse(null);
	}

	private static Method findPrefixNoArgMethodCached(Class<?> cls, String prefix) {
		if (cls == null || prefix == null) {
			return null;
		}
		Optional<Method> m = PREFIX_NOARG_METHOD_CACHE.get(cls).computeIfAbsent(prefix,
				p -> Optional.ofNullable(findPrefixNoArgMethod(cls, p)));
		return m.orElse(null);
	}

	private static Field findFieldCached(Class<?> cls, String name) {
		if (cls == null || name == null) {
			return null;
		}
		Optional<Field> f = FIELD_CACHE.get(cls).computeIfAbsent(name,
				n -> Optional.ofNullable(findField(cls, n)));
		return f.orElse(null);
	}

	private static String signatureKey(String name, Object[] args) {
		StringBuilder sb = new StringBuilder(name).append('|');
		if (args == null || args.length == 0) {
			return sb.append("()").toString();
		}
		sb.append('(');
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			if (i > 0) {
				sb.append(',');
			}
			if (a == null) {
				sb.append("null");
			} else {
				sb.append(a.getClass().getName());
			}
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Finds a no-arg method by name, searching the class hierarchy (public and declared,
	 * then superclasses).
	 */
	private static Method findNoArgMethod(Class<?> cls, String name) {
		Class<?> cur = cls;
		// getMethod already returns inherited public methods, including those of Object. The walk
		// upward is only needed for non-public declared methods, and Object's own declared methods
		// are never searched.
		while (cur != null && cur != Object.class) {
			try {
				Method m = cur.getMethod(name);
				if (m.getParameterCount() == 0) {
					m.setAccessible(true);
					return m;
				}
			} catch (Exception ignored) {
				// ignore
			}
			try {
				Method m = cur.getDeclaredMethod(name);
				if (m.getParameterCount() == 0) {
					m.setAccessible(true);
					return m;
				}
			} catch (Exception ignored) {
				// ignore
			}
			cur = cur.getSuperclass();
		}
		return null;
	}

	/**
	 * Finds a method by name and argument types, searching the class hierarchy.
	 */
	private static Method findBestMethod(Class<?> cls, String name, Object[] args) {
		Class<?> cur = cls;
		while (cur != null && cur != Object.class) {
			// The first match wins. Because getMethods order is unspecified, overloads compatible
			// with the same arguments may resolve to either one. A setAccessible failure here
			// propagates, so tryInvoke returns empty and nothing is cached.
			for (Method m : cur.getMethods()) {
				if (matches(m, name, args)) {
					m.setAccessible(true);
					return m;
				}
			}
			for (Method m : cur.getDeclaredMethods()) {
				if (matches(m, name, args)) {
					m.setAccessible(true);
					return m;
				}
			}
			cur = cur.getSuperclass();
		}
		return null;
	}

	/**
	 * Finds the first no-arg method whose name starts with the given prefix.
	 */
	private static Method findPrefixNoArgMethod(Class<?> cls, String prefix) {
		Class<?> cur = cls;
		while (cur != null && cur != Object.class) {
			for (Method m : cur.getMethods()) {
				// The prefix match returns whichever qualifying method comes first in an
				// unspecified order. For example, prefix "get" could pick any getter.
				if (m.getParameterCount() == 0 && m.getName().startsWith(prefix)) {
					m.setAccessible(true);
					return m;
				}
			}
			for (Method m : cur.getDeclaredMethods()) {
				if (m.getParameterCount() == 0 && m.getName().startsWith(prefix)) {
					m.setAccessible(true);
					return m;
				}
			}
			cur = cur.getSuperclass();
		}
		return null;
	}

	/**
	 * Checks whether a method matches the given name and argument types (with
	 * auto-boxing/unboxing compatibility).
	 */
	private static boolean matches(Method m, String name, Object[] args) {
		if (!m.getName().equals(name)) {
			return false;
		}
		Class<?>[] params = m.getParameterTypes();
		int argc = args == null ? 0 : args.length;
		if (params.length != argc) {
			return false;
		}
		for (int i = 0; i < params.length; i++) {
			Object a = args[i];
			// A null argument matches any parameter, even a primitive one. Invoking with that null
			// then throws, and the caller gets empty.
			if (a == null) {
				continue;
			}
			Class<?> p = params[i];
			Class<?> ac = a.getClass();
			// Primitives accept only their exact wrapper with no widening. For example, an Integer
			// does not match a long parameter.
			if (p.isPrimitive()) {
				if (!primitiveWrapperMatches(p, ac)) {
					return false;
				}
				continue;
			}
			if (!p.isAssignableFrom(ac)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether a primitive type matches its corresponding wrapper class.
	 */
	private static boolean primitiveWrapperMatches(Class<?> primitive, Class<?> wrapper) {
		if (primitive == int.class) return wrapper == Integer.class;
		if (primitive == boolean.class) return wrapper == Boolean.class;
		if (primitive == long.class) return wrapper == Long.class;
		if (primitive == float.class) return wrapper == Float.class;
		if (primitive == double.class) return wrapper == Double.class;
		if (primitive == short.class) return wrapper == Short.class;
		if (primitive == byte.class) return wrapper == Byte.class;
		if (primitive == char.class) return wrapper == Character.class;
		return false;
	}

	/**
	 * Finds a field by name, searching the class hierarchy.
	 */
	private static Field findField(Class<?> cls, String name) {
		Class<?> cur = cls;
		while (cur != null && cur != Object.class) {
			try {
				// The search is by declared field at each level, so the subclass's field wins over
				// a shadowed one in a superclass. Interface constants are not found.
				Field f = cur.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (Exception ignored) {
				// ignore
			}
			cur = cur.getSuperclass();
		}
		return null;
	}

	/**
	 * Tries multiple method/field names in sequence and extracts the first {@code Double} value found.
	 */
	static Optional<Double> tryGetNumber(Object target, String... candidates) {
		// Each candidate tries the method first and the field only if the method gives nothing. A
		// method returning a non-number skips that name's field and moves on to the next
		// candidate.
		for (String c : candidates) {
			Optional<Object> v = tryInvoke(target, c);
			if (v.isEmpty()) {
				v = tryGetField(target, c);
			}
			if (v.isPresent()) {
				Object o = v.get();
				if (o instanceof Number n) {
					return Optional.of(n.doubleValue());
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Tries multiple method/field names in sequence and extracts the first {@code Integer} value found.
	 */
	static Optional<Integer> tryGetInt(Object target, String... candidates) {
		for (String c : candidates) {
			Optional<Object> v = tryInvoke(target, c);
			if (v.isEmpty()) {
				v = tryGetField(target, c);
			}
			if (v.isPresent()) {
				Object o = v.get();
				// intValue truncates and wraps. For example, 3.9 becomes 3, and 4294967297L
				// becomes 1.
				if (o instanceof Number n) {
					return Optional.of(n.intValue());
				}
				if (o instanceof Integer i) {
					return Optional.of(i);
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Tries multiple method/field names in sequence and extracts the first non-null value as a {@code String}.
	 * {@link class_2561} values are resolved via {@code getString()}.
	 */
	static Optional<String> tryGetString(Object target, String... candidates) {
		for (String c : candidates) {
			Optional<Object> v = tryInvoke(target, c);
			if (v.isEmpty()) {
				v = tryGetField(target, c);
			}
			if (v.isPresent()) {
				Object o = v.get();
				if (o != null) {
					// Text components are read through getString and anything else through
					// toString. An empty string still counts as a found value.
					if (o instanceof class_2561 comp) {
						return Optional.of(comp.getString());
					}
					return Optional.of(o.toString());
				}
			}
		}
		return Optional.empty();
	}
}
