/*
 * Turns a Pokemon model object, or an entity whose class name matches PokemonEntity, into an
 * immutable PokemonDetails snapshot by probing candidate getters and fields through
 * ReflectionUtil, so nothing here needs the mod's classes at compile time. extract is the entry
 * point: it unwraps an entity to its model via getPokemon, returns a cached snapshot if it is no
 * older than the configured tick window, and otherwise runs compute, which calls one helper per
 * property. CobblemonDetailViewerConfig.INSTANCE decides whether the costlier properties (types,
 * level, marks, caught state, PC duplicates, research tasks) are gathered at all; hidden ones get
 * empty defaults. Caught state and research tasks come from client-side pokedex singletons found
 * by class name, and the research class lookup is remembered in a shared static field.
 */
package com.velnozo;

import com.google.common.collect.MapMaker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Extracts display info (species name, nickname, gender aspects, scale modifier, etc.) from either a Pokemon model object or from a PokemonEntity.
 * Adds small TTL caching to reduce reflection overhead.
 */
@Environment(EnvType.CLIENT)
final class PokemonDetailsExtractor {
    private PokemonDetailsExtractor() {}

    /**
     * Marker class name (no compile-time dependency).
     */
    private static final String COBBLEMON_POKEMON_ENTITY = "com.cobblemon.mod.common.entity.pokemon.PokemonEntity";

    /**
     * Immutable result of one extraction; wrapper-typed fields such as scaleModifier,
     * hiddenAbility, teraTypeIndex and level, and the display strings, are null when the value
     * could not be read, while lists become empty lists and pcDuplicates 0 when their feature is
     * hidden.
     */
    @Environment(EnvType.CLIENT)
    record PokemonDetails(
            String name,
            String nickname,
            Double scaleModifier,
            Set<String> aspects,
            PokemonGenderUtil.Gender gender,

            // Ability
            String abilityDisplay,
            Boolean hiddenAbility,

            // Nature
            String natureDisplay,
            String teraTypeDisplay,
            Integer teraTypeIndex,
            List<Integer> typeIndices,
            List<String> typeDisplayNames,
            Integer level,
            List<String> markDisplayNames,
            List<class_2960> markIconTextures,
            boolean caught,
            int pcDuplicates,

            // Research tasks (from PokedexData)
            String catchTask,
            String defeatTask,
            String movesSeenTask,
            List<String> otherTasks,
            boolean researchCompleted
    ) {
        /**
         * Copies every component except gender; extract uses it to apply the entity-level gender
         * after compute, because record components cannot be reassigned.
         */
        PokemonDetails withGender(PokemonGenderUtil.Gender newGender) {
            return new PokemonDetails(name, nickname, scaleModifier, aspects, newGender,
                    abilityDisplay, hiddenAbility, natureDisplay, teraTypeDisplay, teraTypeIndex, typeIndices, typeDisplayNames, level, markDisplayNames, markIconTextures, caught, pcDuplicates,
                    catchTask, defeatTask, movesSeenTask, otherTasks, researchCompleted);
        }
    }

    // ---------------------------------------------------------------------
    // Simple weak-keyed cache
    // ---------------------------------------------------------------------

    private static long cacheTtlTicks() {
        // Accepts a configured refresh interval of 1 to 100 ticks; a value such as 0 or 250, or
        // any throwable raised while reading the config, falls back to 10.
        try {
            int v = CobblemonDetailViewerConfig.INSTANCE.cacheRefreshTicks;
            if (v < 1 || v > 100) return 10;
            return v;
        } catch (Throwable ignored) {
            return 10;
        }
    }

    /**
     * Pairs a snapshot with the currentTick value at which it was computed, which extract compares
     * against the TTL.
     */
    @Environment(EnvType.CLIENT)
    private record CacheEntry(PokemonDetails details, long tick) {}

    /**
     * Weak keys let an entry disappear once its Pokemon object is otherwise unreachable, so the
     * cache does not keep models alive; Guava's weak-keyed maps compare keys by identity, so two
     * equal but distinct model objects get separate entries.
     */
    private static final Map<Object, CacheEntry> CACHE = new MapMaker().weakKeys().makeMap();
    /**
     * Holds the PokedexData Class once found, Boolean.FALSE after a failed lookup, or null before
     * the first attempt; volatile so a value written on one thread is seen by others.
     */
    private static volatile Object pokedexDataClassCache;

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------

    static PokemonDetails extract(Object maybePokemonOrEntity) {
        // Null input yields null rather than an empty snapshot.
        if (maybePokemonOrEntity == null) return null;

        Object pokemon = maybePokemonOrEntity;

        // Entity -> Pokemon
        PokemonGenderUtil.Gender entityGenderFallback = PokemonGenderUtil.Gender.UNKNOWN;
        // Compared by exact class name, so subclasses of the entity type do not match this test.
        // Gender is read from the entity before unwrapping so it can stand in for an UNKNOWN
        // gender found on the model.
        if (COBBLEMON_POKEMON_ENTITY.equals(pokemon.getClass().getName())) {
            entityGenderFallback = PokemonGenderUtil.fromString(extractGenderDirect(pokemon));
            // If getPokemon cannot be invoked the value becomes null and the null check below
            // returns null.
            pokemon = ReflectionUtil.tryInvoke(pokemon, "getPokemon").orElse(null);
        } else if (pokemon instanceof class_1297) {
            // Any other class_1297 instance is rejected, so only objects that are not such
            // instances are treated as a model directly.
            return null;
        }

        if (pokemon == null) return null;

        long nowTick = currentTick();
        CacheEntry cacheEntry = CACHE.get(pokemon);
        // With a TTL of 10, an entry stored at tick 500 is reused through tick 510 (510 - 500 =
        // 10) and recomputed at tick 511.
        if (cacheEntry != null && (nowTick - cacheEntry.tick) <= cacheTtlTicks()) {
            return cacheEntry.details;
        }

        PokemonDetails computed = compute(pokemon);
        // Replaces only an UNKNOWN gender, so a gender found on the model always wins over the
        // entity's.
        if (computed != null && computed.gender() == PokemonGenderUtil.Gender.UNKNOWN && entityGenderFallback != PokemonGenderUtil.Gender.UNKNOWN) {
            computed = computed.withGender(entityGenderFallback);
        }

        // Keyed by the unwrapped model, so an entity and its model share one entry, and the stored
        // snapshot already includes any entity gender fallback.
        CACHE.put(pokemon, new CacheEntry(computed, nowTick));
        return computed;
    }

    private static long currentTick() {
        // World time when a world is loaded, otherwise an approximate tick count from the system clock.
        try {
            class_310 mc = class_310.method_1551();
            // Both the client instance and field_1687 are null-checked; any throwable from this
            // access falls through to the clock-based count below.
            if (mc != null && mc.field_1687 != null) {
                return mc.field_1687.method_8510();
            }
        } catch (Throwable ignored) {
        }
        // System.nanoTime is in nanoseconds, so dividing by 50,000,000 advances one count every 50
        // ms; for example 1,000,000,000 ns gives 20.
        return (System.nanoTime() / 50_000_000L);
    }

    // ---------------------------------------------------------------------
    // Compute
    // ---------------------------------------------------------------------

    private static PokemonDetails compute(Object pokemon) {
        // Name, nickname, scale, aspects, ability, nature and tera type are always gathered; the
        // properties after them are gathered only when the config shows them somewhere.
        String name = extractName(pokemon);
        String nickname = extractNickname(pokemon);
        Double scaleMod = ReflectionUtil.tryGetNumber(pokemon, "getScaleModifier", "scaleModifier").orElse(null);

        Set<String> aspects = extractAspects(pokemon);

        // Extract ability
        AbilityInfo abilityInfo = extractAbility(pokemon);

        // Extract nature
        String natureDisplay = extractNature(pokemon);

        // Tera type
        TeraTypeInfo teraTypeInfo = extractTeraTypeInfo(pokemon);

        // Types (single or dual).
        // Only collect if type is visible in any mode.
        CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
        // Types are skipped, giving TypesInfo.EMPTY, unless shown in some HUD mode or in the PC.
        TypesInfo typesInfo = (!cfg.typeVisibility.showAnyHud() && !cfg.typeVisibility.showPc())
                ? TypesInfo.EMPTY
                : extractTypesInfo(pokemon);

// Level is only needed if level is visible in any mode
        Integer level = (!cfg.levelVisibility.showAnyHud() && !cfg.levelVisibility.showPc())
                ? null
                : extractLevel(pokemon);

// Marks: show icons or text via the valueModes.
        boolean showMarksAnywhere = cfg.marksVisibility.showAnyHud() || cfg.marksVisibility.showPc();
        // Text names are skipped when marks use the ICONS value mode, but icon textures are
        // gathered whenever marks are shown anywhere, whatever the value mode.
        List<String> markDisplayNames = (!showMarksAnywhere || cfg.marksValueMode == CobblemonDetailViewerConfig.ValueMode.ICONS)
                ? Collections.emptyList()
                : extractMarkDisplayNames(pokemon);
        List<class_2960> markIcons = (!showMarksAnywhere)
                ? Collections.emptyList()
                : extractMarkIconTextures(pokemon);

// Caught icon: only when visible somewhere (avoid PokedexData work if unused)
        boolean caught = (cfg.caughtIconVisibility.showAnyHud() || cfg.caughtIconVisibility.showPc())
                && isCaughtInPokedex(pokemon);

// PC duplicates counter: only when visible somewhere
        int pcDuplicates = (!cfg.pcDuplicatesVisibility.showAnyHud() && !cfg.pcDuplicatesVisibility.showPc())
                ? 0
                : PcDuplicateCounter.duplicatesFor(pokemon);

// Research tasks: only when any of the task settings are visible somewhere
        boolean showResearchAnywhere =
                cfg.catchTaskVisibility.showAnyHud() || cfg.catchTaskVisibility.showPc()
                        || cfg.defeatTaskVisibility.showAnyHud() || cfg.defeatTaskVisibility.showPc()
                        || cfg.movesSeenTaskVisibility.showAnyHud() || cfg.movesSeenTaskVisibility.showPc()
                        || cfg.otherTasksVisibility.showAnyHud() || cfg.otherTasksVisibility.showPc();

        // One research lookup serves all four task settings, since they all come from the same
        // task entry, so it runs if any one of them is visible.
        ResearchTaskInfo researchInfo = showResearchAnywhere
                ? extractResearchTasks(pokemon)
                : ResearchTaskInfo.EMPTY;

        // Gender comes first from the aspects set, which extractAspects may already have extended
        // with the direct gender string; the direct getter is read again only if detect returns
        // UNKNOWN.
        PokemonGenderUtil.Gender gender = PokemonGenderUtil.detect(aspects);
        if (gender == PokemonGenderUtil.Gender.UNKNOWN) {
            gender = PokemonGenderUtil.fromString(extractGenderDirect(pokemon));
        }
        // Defaults to the empty string so the name component is never null in snapshots built
        // here.
        if (name == null) name = "";
        return new PokemonDetails(
                name,
                nickname,
                scaleMod,
                aspects,
                gender,
                abilityInfo.displayName,
                abilityInfo.hidden,
                natureDisplay,
                teraTypeInfo.displayName,
                teraTypeInfo.typeIndex,
                typesInfo.typeIndices(),
                typesInfo.typeDisplayNames(),
                level,
                markDisplayNames,
                markIcons,
                caught,
                pcDuplicates,
                researchInfo.catchTask,
                researchInfo.defeatTask,
                researchInfo.movesSeenTask,
                researchInfo.otherTasks,
                researchInfo.completed
        );
    }

    /**
     * Both components are null when no tera type is found.
     */
    @Environment(EnvType.CLIENT)
    private record TeraTypeInfo(String displayName, Integer typeIndex) {}

    private static TeraTypeInfo extractTeraTypeInfo(Object pokemon) {
        // Tries two getters, then two fields, stopping at the first that yields a value.
        Object teraType = ReflectionUtil.tryInvoke(pokemon, "getTeraType")
                .or(() -> ReflectionUtil.tryInvoke(pokemon, "getTerastalType"))
                .or(() -> ReflectionUtil.tryGetField(pokemon, "teraType"))
                .or(() -> ReflectionUtil.tryGetField(pokemon, "terastalType"))
                .orElse(null);

        if (teraType == null) return new TeraTypeInfo(null, null);

        // Falls back to teraType.toString() when no candidate name yields a string, so the display
        // label is non-null whenever a tera type exists.
        String display = ReflectionUtil.tryGetString(teraType,
                "getDisplayName", "displayName",
                "getTranslationKey", "translationKey",
                "getSerializedName", "name"
        ).orElseGet(teraType::toString);

        // A separate raw identifier is preferred for the index lookup, since the display value may
        // be a translation key or label; when none is found the display label is used instead.
        String rawName = ReflectionUtil.tryGetString(teraType,
                "getName", "name",
                "getSerializedName", "serializedName",
                "getId", "id"
        ).orElse(null);

        Integer idx = TypeIconUtil.typeIndex(rawName != null ? rawName : display);
        // Keeps only indices 0 to 17, so a result of 18 or -1 from TypeIconUtil becomes null.
        if (idx != null && (idx < 0 || idx >= 18)) idx = null;

        return new TeraTypeInfo(display, idx);
    }

    // ---------------------------------------------------------------------
    // Type extraction
    // ---------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    private record TypesInfo(List<Integer> typeIndices, List<String> typeDisplayNames) {
        /**
         * Shared result for hidden types, types that cannot be found, and any throwable during
         * extraction.
         */
        private static final TypesInfo EMPTY = new TypesInfo(Collections.emptyList(), Collections.emptyList());
    }

    /**
     * Collects type objects into an insertion-ordered set from the model's type collection, then
     * its form's, then separate primary and secondary accessors, each later source consulted only
     * if the earlier ones gave nothing. Any throwable yields EMPTY.
     */
    private static TypesInfo extractTypesInfo(Object pokemon) {
        try {
            // Try getTypes() first
            LinkedHashSet<Object> types = new LinkedHashSet<>();

            Object typesObj = ReflectionUtil.tryInvoke(pokemon, "getTypes")
                    .or(() -> ReflectionUtil.tryInvoke(pokemon, "getTyping"))
                    .or(() -> ReflectionUtil.tryGetField(pokemon, "types"))
                    .orElse(null);

            // addTypesFrom accepts an iterable, an object array or a holder with primary and
            // secondary accessors, skipping nulls.
            addTypesFrom(types, typesObj);

            // Fall back to form types
            if (types.isEmpty()) {
                Object form = ReflectionUtil.tryInvoke(pokemon, "getForm").orElse(null);
                if (form != null) {
                    Object formTypes = ReflectionUtil.tryInvoke(form, "getTypes")
                            .or(() -> ReflectionUtil.tryInvoke(form, "getTyping"))
                            .or(() -> ReflectionUtil.tryGetField(form, "types"))
                            .orElse(null);
                    addTypesFrom(types, formTypes);
                }
            }

            // Fall back to 2 getters
            if (types.isEmpty()) {
                Object primary = ReflectionUtil.tryInvoke(pokemon, "getPrimaryType")
                        .or(() -> ReflectionUtil.tryInvoke(pokemon, "getType1"))
                        .or(() -> ReflectionUtil.tryGetField(pokemon, "primaryType"))
                        .orElse(null);

                Object secondary = ReflectionUtil.tryInvoke(pokemon, "getSecondaryType")
                        .or(() -> ReflectionUtil.tryInvoke(pokemon, "getType2"))
                        .or(() -> ReflectionUtil.tryGetField(pokemon, "secondaryType"))
                        .orElse(null);

                // The LinkedHashSet keeps primary before secondary and drops the secondary when it
                // equals the primary.
                if (primary != null) types.add(primary);
                if (secondary != null) types.add(secondary);
            }

            if (types.isEmpty()) return TypesInfo.EMPTY;

            List<Integer> idxs = new ArrayList<>(types.size());
            List<String> names = new ArrayList<>(types.size());

            for (Object t : types) {
                if (t == null) continue;

                // The display string prefers getDisplayName, then getName; the raw key prefers
                // name, serialized name or id and falls back to the display string.
                String display = ReflectionUtil.tryGetString(t,
                        "getDisplayName", "displayName",
                        "getName", "name",
                        "getTranslationKey", "translationKey"
                ).orElse(null);

                String raw = ReflectionUtil.tryGetString(t,
                        "getName", "name",
                        "getSerializedName", "serializedName",
                        "getId", "id"
                ).orElse(display);

                // Normalization strips a path prefix and namespace before the index lookup; for
                // example "types/fire" becomes "fire".
                String key = normalizeTypeKeyForIndex(raw != null ? raw : (display != null ? display : t.toString()));
                if (key == null || key.isBlank()) continue;

                String lk = key.trim().toLowerCase();
                // Placeholder entries whose key reads none or null, in any case, are skipped
                // rather than shown.
                if ("none".equals(lk) || "null".equals(lk)) continue;

                // The index may be null when TypeIconUtil finds no match; it is still added so
                // idxs and names stay the same length and aligned by position.
                Integer idx = TypeIconUtil.typeIndex(key);
                idxs.add(idx);
                // The visible name uses the display string when it is non-blank, else the
                // normalized key.
                names.add((display != null && !display.isBlank()) ? display : key);
            }

            // Both lists grow together, so this holds only when every type object was skipped.
            if (idxs.isEmpty() && names.isEmpty()) return TypesInfo.EMPTY;
            return new TypesInfo(Collections.unmodifiableList(idxs), Collections.unmodifiableList(names));
        } catch (Throwable ignored) {
            return TypesInfo.EMPTY;
        }
    }

    /**
     * Appends type objects from one source into out; because out is a set, an object already
     * present from an earlier source is not added twice.
     */
    private static void addTypesFrom(LinkedHashSet<Object> out, Object typesObj) {
        if (out == null || typesObj == null) return;

        // List/Set
        if (typesObj instanceof Iterable<?> it) {
            // Iterables are checked first, so a collection of types never reaches the holder probe
            // below.
            for (Object o : it) if (o != null) out.add(o);
            return;
        }

        // Array
        try {
            // Only reference arrays match Object[]; a primitive array fails this test and drops
            // through to the holder probe.
            if (typesObj.getClass().isArray() && typesObj instanceof Object[] arr) {
                for (Object o : arr) if (o != null) out.add(o);
                return;
            }
        } catch (Throwable ignored) {
        }

        // Dual-type object
        Object primary = ReflectionUtil.tryInvoke(typesObj, "getPrimaryType")
                .or(() -> ReflectionUtil.tryInvoke(typesObj, "getPrimary"))
                .or(() -> ReflectionUtil.tryGetField(typesObj, "primary"))
                .orElse(null);

        Object secondary = ReflectionUtil.tryInvoke(typesObj, "getSecondaryType")
                .or(() -> ReflectionUtil.tryInvoke(typesObj, "getSecondary"))
                .or(() -> ReflectionUtil.tryGetField(typesObj, "secondary"))
                .orElse(null);

        // Any other object is treated as a holder with primary and secondary accessors; if neither
        // exists nothing is added.
        if (primary != null) out.add(primary);
        if (secondary != null) out.add(secondary);
    }

    /**
     * Returns null for null or blank input. After the last slash or backslash, a namespace before
     * the first colon is dropped unless the text contains a dot, so "mod:fire" becomes "fire"
     * while "a.b:c" is kept whole; a trailing separator, as in "fire/", leaves the string
     * unchanged.
     */
    private static String normalizeTypeKeyForIndex(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;

        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        if (slash >= 0 && slash + 1 < s.length()) s = s.substring(slash + 1);

        int colon = s.indexOf(':');
        if (colon >= 0 && colon + 1 < s.length() && s.indexOf('.') < 0) {
            s = s.substring(colon + 1);
        }

        return s;
    }

    // ---------------------------------------------------------------------
    // Level / marks
    // ---------------------------------------------------------------------

    private static Integer extractLevel(Object pokemon) {
        // Null when no level accessor yields an int; compute calls this only when level is shown.
        return ReflectionUtil.tryGetInt(pokemon, "getLevel", "level").orElse(null);
    }

    /**
     * Collects one label per mark in iteration order, removing duplicate labels; a mark with no
     * usable name falls back to its toString, and a label reading "null" in any case is dropped.
     */
    private static List<String> extractMarkDisplayNames(Object pokemonObj) {
        Object marksObj = ReflectionUtil.tryInvoke(pokemonObj, "getMarks")
                .or(() -> ReflectionUtil.tryGetField(pokemonObj, "marks"))
                .orElse(null);

        // A missing or non-iterable marks value gives an empty list.
        if (!(marksObj instanceof Iterable<?> marks)) return Collections.emptyList();

        LinkedHashSet<String> names = new LinkedHashSet<>();

        for (Object m : marks) {
            if (m == null) continue;

            String name = ReflectionUtil.tryGetString(m, "getName", "name", "getDisplayName", "displayName", "getTranslationKey", "translationKey")
                    .orElse(null);
            if (name == null || name.isBlank()) name = m.toString();

            if (name != null && !name.isBlank() && !"null".equalsIgnoreCase(name)) {
                names.add(name);
            }
        }

        if (names.isEmpty()) return Collections.emptyList();
        // Non-empty results are a fresh mutable list; empty results use the shared immutable empty
        // list.
        return new ArrayList<>(names);
    }

    /**
     * Reads the same marks source as extractMarkDisplayNames but keeps only texture values that
     * are class_2960 instances; marks without one are skipped rather than replaced.
     */
    private static List<class_2960> extractMarkIconTextures(Object pokemonObj) {
        Object marksObj = ReflectionUtil.tryInvoke(pokemonObj, "getMarks")
                .or(() -> ReflectionUtil.tryGetField(pokemonObj, "marks"))
                .orElse(null);

        if (!(marksObj instanceof Iterable<?> marks)) return Collections.emptyList();

        LinkedHashSet<class_2960> iconIds = new LinkedHashSet<>();

        for (Object m : marks) {
            if (m == null) continue;

            class_2960 texture = ReflectionUtil.tryInvoke(m, "getTexture")
                    .or(() -> ReflectionUtil.tryGetField(m, "texture"))
                    .filter(class_2960.class::isInstance)
                    .map(class_2960.class::cast)
                    .orElse(null);

            if (texture != null) iconIds.add(texture);
        }

        if (iconIds.isEmpty()) return Collections.emptyList();
        return new ArrayList<>(iconIds);
    }

    // ---------------------------------------------------------------------
    // Basic properties
    // ---------------------------------------------------------------------

    private static String extractName(Object pokemon) {
        // Prefers the species name; only when there is no species or it yields no name does it use
        // the model's own display name and finally the runtime class's simple name, so the result
        // is non-null.
        Object species = ReflectionUtil.tryInvoke(pokemon, "getSpecies").orElse(null);
        if (species != null) {
            var sn = ReflectionUtil.tryGetString(species, "getDisplayName", "displayName", "getName", "name");
            if (sn.isPresent()) return sn.get();
        }

        return ReflectionUtil.tryGetString(pokemon, "getDisplayName", "displayName")
                .orElseGet(() -> pokemon.getClass().getSimpleName());
    }

    /**
     * Returns null when the nickname is absent, blank or equal to the species name ignoring case,
     * so a nickname "eevee" on species Eevee yields null while "Sparky" is returned.
     */
    private static String extractNickname(Object pokemon) {
        var nickOpt = ReflectionUtil.tryGetString(pokemon, "getNickname", "nickname");
        if (nickOpt.isPresent()) {
            // The trimmed value is both compared and returned.
            String nick = nickOpt.get().trim();
            if (!nick.isEmpty()) {
                Object species = ReflectionUtil.tryInvoke(pokemon, "getSpecies").orElse(null);
                var speciesName = ReflectionUtil.tryGetString(species, "getDisplayName", "displayName", "getName", "name");
                if (speciesName.isPresent() && nick.equalsIgnoreCase(speciesName.get())) return null;
                return nick;
            }
        }
        return null;
    }

    /**
     * Copies aspects as strings from any iterable result; a missing or non-iterable result starts
     * from an empty set.
     */
    private static Set<String> extractAspects(Object pokemon) {
        Object aspectsObj = ReflectionUtil.tryInvoke(pokemon, "getAspects").orElse(null);

        Set<String> out;
        if (aspectsObj instanceof Set<?> set) {
            out = new HashSet<>(Math.max(4, set.size()));
            for (Object o : set) if (o != null) out.add(o.toString());
        } else if (aspectsObj instanceof Iterable<?> it) {
            out = new HashSet<>();
            for (Object o : it) if (o != null) out.add(o.toString());
        } else {
            out = new HashSet<>();
        }

        // When no gender aspect is present, the normalized direct gender (male, female or
        // genderless) is added so gender detection in compute can find it.
        if (!PokemonGenderUtil.hasAnyGenderAspect(out)) {
            String gender = extractGenderDirect(pokemon);
            if (gender != null) out.add(gender);
        }

        // An empty result is the shared immutable empty set; a non-empty one is a mutable HashSet.
        return out.isEmpty() ? Collections.emptySet() : out;
    }



    /**
     * Reads gender through getGender or a gender field, names it by enum constant name or by
     * candidate string accessors, then compares in lower case; only male, female and genderless
     * are returned, anything else gives null. For example an enum constant FEMALE yields "female".
     */
    private static String extractGenderDirect(Object pokemon) {
        Object genderObj = ReflectionUtil.tryInvoke(pokemon, "getGender")
                .or(() -> ReflectionUtil.tryGetField(pokemon, "gender"))
                .orElse(null);

        if (genderObj == null) return null;

        String name;
        if (genderObj instanceof Enum<?> enumValue) {
            name = enumValue.name();
        } else {
            name = ReflectionUtil.tryGetString(genderObj, "getName", "name", "getSerializedName", "serializedName")
                    .orElseGet(genderObj::toString);
        }

        if (name == null) return null;
        String lower = name.toLowerCase(Locale.ROOT);
        if ("male".equals(lower)) return "male";
        if ("female".equals(lower)) return "female";
        if ("genderless".equals(lower)) return "genderless";
        return null;
    }

    // ---------------------------------------------------------------------
    // Ability / nature
    // ---------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    private record AbilityInfo(String displayName, Boolean hidden) {}

    /**
     * Both components are null when getAbility yields nothing.
     */
    private static AbilityInfo extractAbility(Object pokemon) {
        Object ability = ReflectionUtil.tryInvoke(pokemon, "getAbility").orElse(null);
        if (ability == null) return new AbilityInfo(null, null);

        String display = ReflectionUtil.tryGetString(ability, "getDisplayName", "displayName").orElse(null);
        // This placeholder translation key is shown as ??? instead.
        if ("cobblemon.ability.dummy".equals(display)) display = "???";

        Boolean hidden = null;
        // hidden stays null, meaning unknown, if the check throws; false means the check ran and
        // found no matching hidden ability.
        try {
            hidden = hasHiddenAbilityNow(pokemon, ability);
        } catch (Throwable ignored) {
        }

        return new AbilityInfo(display, hidden);
    }

    /**
     * Searches the form's ability list for an entry whose runtime class name is the HiddenAbility
     * class and whose template matches the current ability's; priorities must also be equal, but
     * only when both are known. A missing form or a non-iterable ability list gives false.
     */
    private static boolean hasHiddenAbilityNow(Object pokemon, Object curAbility) {
        if (pokemon == null || curAbility == null) return false;
        Object curTemplate = ReflectionUtil.tryInvoke(curAbility, "getTemplate").orElse(null);
        Integer curPriority = ReflectionUtil.tryGetInt(curAbility, "getPriority", "priority").orElse(null);

        Object form = ReflectionUtil.tryInvoke(pokemon, "getForm").orElse(null);
        if (form == null) {
            return false;
        }

        // The field is read only when the getter yields nothing, since orElseGet evaluates its
        // supplier lazily.
        Object abilitiesObj = ReflectionUtil.tryInvoke(form, "getAbilities")
                .orElseGet(() -> ReflectionUtil.tryGetField(form, "abilities").orElse(null));
        if (!(abilitiesObj instanceof Iterable<?> it)) {
            return false;
        }

        for (Object pa : it) {
            if (pa == null) continue;
            String cn = pa.getClass().getName();
            // Matched by exact class name, so subclasses of that type are not counted.
            if (!"com.cobblemon.mod.common.pokemon.abilities.HiddenAbility".equals(cn)) continue;

            Object paTemplate = ReflectionUtil.tryInvoke(pa, "getTemplate").orElse(null);
            Integer paPriority = ReflectionUtil.tryGetInt(pa, "getPriority", "priority").orElse(null);

            if (!templatesMatch(paTemplate, curTemplate)) continue;
            if (curPriority != null && paPriority != null && !paPriority.equals(curPriority)) continue;

            return true;
        }

        return false;
    }

    /**
     * Matches by reference or equals, otherwise by a derived string key; two nulls match through
     * the first test, while a single null never matches.
     */
    private static boolean templatesMatch(Object first, Object second) {
        if (first == second) return true;
        if (first == null || second == null) return false;
        if (first.equals(second)) return true;

        String firstKey = templateKey(first);
        String secondKey = templateKey(second);
        return firstKey != null && secondKey != null && firstKey.equals(secondKey);
    }

    /**
     * Falls back through name, then id, then toString, so any non-null template produces a key.
     */
    private static String templateKey(Object template) {
        if (template == null) return null;

        String s = ReflectionUtil.tryGetString(template, "getName", "name").orElse(null);
        if (s != null) return s;

        s = ReflectionUtil.tryGetString(template, "getId", "id").orElse(null);
        if (s != null) return s;

        return template.toString();
    }

    /**
     * Returns the species identifier as a string, or null if the species or identifier is missing
     * or any throwable occurs; speciesIdOf uses it as its last fallback.
     */
    static String speciesKeyOf(Object pokemon) {
        try {
            Object species = ReflectionUtil.tryInvoke(pokemon, "getSpecies").orElse(null);
            if (species == null) return null;

            Object speciesId = ReflectionUtil.tryInvoke(species, "getResourceIdentifier")
                    .or(() -> ReflectionUtil.tryInvoke(species, "getIdentifier"))
                    .or(() -> ReflectionUtil.tryGetField(species, "resourceIdentifier"))
                    .or(() -> ReflectionUtil.tryGetField(species, "identifier"))
                    .orElse(null);

            return (speciesId == null) ? null : speciesId.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    // ---------------------------------------------------------------------
    // Pokedex caught-state
    // ---------------------------------------------------------------------

    private static Object getCobblemonClientInstance() {
        // Loads the client class by name and reads its static INSTANCE, first as a public field
        // (getField also finds inherited public fields), then as a declared field of any access;
        // any failure, including a missing class, gives null.
        try {
            Class<?> clientCls = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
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
     * Follows species id, client singleton, client pokedex data, then knowledge for that species;
     * a missing link at any step, or any throwable, gives false.
     */
    private static boolean isCaughtInPokedex(Object pokemon) {
        try {
            Object speciesId = speciesIdOf(pokemon);
            if (speciesId == null) return false;

            Object client = getCobblemonClientInstance();
            if (client == null) return false;

            // Tries the instance getter first, then an instance field of the same name.
            Object pokedexData = ReflectionUtil.tryInvoke(client, "getClientPokedexData")
                    .orElseGet(() -> ReflectionUtil.tryGetField(client, "clientPokedexData").orElse(null));

            // fallback: fetch the static client field directly
            if (pokedexData == null) {
                try {
                    Class<?> clientCls = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
                    // Last attempt reads clientPokedexData as a public static field of the client
                    // class.
                    pokedexData = clientCls.getField("clientPokedexData").get(null);
                } catch (Throwable ignored) {
                }
            }

            if (pokedexData == null) return false;

            // Three lookups, each tried only if the previous gave nothing: highest knowledge with
            // the id object, knowledge with the id object, then knowledge with its string form.
            Optional<?> knowledgeOpt = ReflectionUtil.tryInvoke(pokedexData, "getHighestKnowledgeForSpecies", speciesId);

            if (knowledgeOpt.isEmpty()) {
                knowledgeOpt = ReflectionUtil.tryInvoke(pokedexData, "getKnowledgeForSpecies", speciesId);
            }

            if (knowledgeOpt.isEmpty()) {
                knowledgeOpt = ReflectionUtil.tryInvoke(pokedexData, "getKnowledgeForSpecies", speciesId.toString());
            }

            Object knowledge = knowledgeOpt.orElse(null);

            return isCaughtKnowledge(knowledge);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the raw identifier object when one of the four accessors yields it, otherwise the
     * parsed string key; null when there is no species or a throwable occurs.
     */
    private static Object speciesIdOf(Object pokemon) {
        try {
            Object species = ReflectionUtil.tryInvoke(pokemon, "getSpecies").orElse(null);
            if (species == null) return null;

            Object speciesId = ReflectionUtil.tryInvoke(species, "getResourceIdentifier")
                    .or(() -> ReflectionUtil.tryInvoke(species, "getIdentifier"))
                    .or(() -> ReflectionUtil.tryGetField(species, "resourceIdentifier"))
                    .or(() -> ReflectionUtil.tryGetField(species, "identifier"))
                    .orElseGet(() -> {
                        String speciesKey = speciesKeyOf(pokemon);
                        if (speciesKey == null) return null;
                        return parseResourceLocation(speciesKey);
                    });

            return speciesId;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries static parse, then tryParse, on the named class; if the class is absent or neither
     * call yields a value, the input string itself is returned, so callers may receive a String.
     */
    private static Object parseResourceLocation(String id) {
        try {
            Class<?> rlCls = Class.forName("net.minecraft.resources.ResourceLocation");
            return ReflectionUtil.tryInvokeStatic(rlCls, "parse", id)
                    .or(() -> ReflectionUtil.tryInvokeStatic(rlCls, "tryParse", id))
                    .orElse(id);
        } catch (Throwable ignored) {
            return id;
        }
    }

    /**
     * Enum values count as caught when named CAUGHT or when their ordinal is at least the CAUGHT
     * ordinal of the progress enum; other values match only when their toString is CAUGHT,
     * ignoring case.
     */
    private static boolean isCaughtKnowledge(Object knowledge) {
        if (knowledge == null) return false;

        if (knowledge instanceof Enum<?> e) {
            if ("CAUGHT".equalsIgnoreCase(e.name())) return true;
            // For example ordinal 2 against a required ordinal of 1 counts as caught; if the
            // progress enum cannot be loaded the required ordinal is Integer.MAX_VALUE, so only
            // the name test can succeed.
            return enumOrdinal(e) >= requiredCaughtOrdinal();
        }

        return "CAUGHT".equalsIgnoreCase(knowledge.toString());
    }

    /**
     * The enum is looked up again on every call; no result is cached.
     */
    private static int requiredCaughtOrdinal() {
        try {
            Class<?> progressCls = Class.forName("com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress");
            Object caught = Enum.valueOf(progressCls.asSubclass(Enum.class), "CAUGHT");
            return enumOrdinal(caught);
        } catch (Throwable ignored) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Non-enum values map to Integer.MIN_VALUE, which is below any real ordinal.
     */
    private static int enumOrdinal(Object value) {
        if (value instanceof Enum<?> e) return e.ordinal();
        return Integer.MIN_VALUE;
    }

    /**
     * Prefers the effective nature over the base nature; null when neither exists or the nature
     * yields no name.
     */
    private static String extractNature(Object pokemon) {
        Object nature = ReflectionUtil.tryInvoke(pokemon, "getEffectiveNature")
                .orElseGet(() -> ReflectionUtil.tryInvoke(pokemon, "getNature").orElse(null));
        if (nature == null) return null;

        return ReflectionUtil.tryGetString(nature, "getDisplayName", "displayName", "getName", "name").orElse(null);
    }

    // ---------------------------------------------------------------------
    // Research tasks (PokedexData)
    // ---------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    private record ResearchTaskInfo(
            String catchTask,
            String defeatTask,
            String movesSeenTask,
            List<String> otherTasks,
            boolean completed
    ) {
        /**
         * Returned when pokedex data, the task map or the species entry is missing, or when any
         * throwable occurs.
         */
        static final ResearchTaskInfo EMPTY = new ResearchTaskInfo(null, null, null, Collections.emptyList(), false);
    }

    /**
     * Finds this species' research entry in the pokedex data's task map by national dex number and
     * reads catch, defeat and moves-used strings plus a completed flag; every other instance field
     * with a printable value becomes a labelled extra task.
     */
    private static ResearchTaskInfo extractResearchTasks(Object pokemon) {
        try {
            Object pokedexData = getPokedexDataInstance();
            if (pokedexData == null) return ResearchTaskInfo.EMPTY;

            // Research tasks are keyed by national Pokedex number
            Object tasksMapObj = ReflectionUtil.tryInvoke(pokedexData, "getResearchTasks")
                    .or(() -> ReflectionUtil.tryGetField(pokedexData, "researchTasks"))
                    .orElse(null);

            if (!(tasksMapObj instanceof Map<?, ?> tasksMap)) return ResearchTaskInfo.EMPTY;

            // Fast path: direct map lookup by Pokedex number (Map<Int, ...>).
            int dexNum = getNationalPokedexNumber(pokemon);
            // Zero or negative numbers, including the -1 that getNationalPokedexNumber returns on
            // failure, end the lookup.
            if (dexNum <= 0) return ResearchTaskInfo.EMPTY;

            // get with a boxed Integer only finds maps whose keys are Integers, hence the scan
            // below.
            Object taskData = tasksMap.get(dexNum);
            if (taskData == null) {
                // Fallback: numeric keys of another boxed type (e.g. Long).
                for (Map.Entry<?, ?> e : tasksMap.entrySet()) {
                    Object k = e.getKey();
                    // A Long key 25 matches dexNum 25 through intValue.
                    if (k instanceof Number n && n.intValue() == dexNum) {
                        taskData = e.getValue();
                        break;
                    }
                }
            }
            if (taskData == null) return ResearchTaskInfo.EMPTY;

            // An unchanging copy is needed because the lambda below captures it, and taskData
            // itself is reassigned above.
            Object resolvedTaskData = taskData;
            String catchTask = ReflectionUtil.tryGetString(taskData, "getCatch", "catch").orElse(null);
            String defeatTask = ReflectionUtil.tryGetString(taskData, "getDefeat", "defeat").orElse(null);
            String movesSeenTask = ReflectionUtil.tryGetString(taskData, "getMovesUsed", "movesUsed").orElse(null);

            boolean completed = false;
            Object compField = ReflectionUtil.tryInvoke(taskData, "getCompleted")
                    .or(() -> ReflectionUtil.tryGetField(resolvedTaskData, "completed"))
                    .orElse(null);
            // Only an actual Boolean sets completed; any other type leaves it false.
            if (compField instanceof Boolean b) completed = b;

            // Collect any other non-null tasks beyond the standard 3
            List<String> otherTasks = new ArrayList<>();
            // Fields already reported, plus singleton, serialization and $stable names, are
            // excluded by name.
            Set<String> knownFields = Set.of("catch", "defeat", "movesUsed", "completed", "Companion", "INSTANCE", "serialVersionUID", "$stable");
            try {
                for (Field f : taskData.getClass().getDeclaredFields()) {
                    String fname = f.getName();
                    if (knownFields.contains(fname)) continue;
                    // Static fields are skipped whatever their name.
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Object val = f.get(taskData);
                    if (val == null) continue;
                    String valStr = val.toString();
                    // Values whose toString starts with their own class name, as Object's default
                    // toString does, are treated as unprintable and skipped.
                    if (valStr.isBlank() || valStr.startsWith(val.getClass().getName())) continue;
                    // Format the field name as a task type label, e.g. "catchBerry" -> "Catch Berry"
                    String label = formatTaskTypeLabel(fname);
                    // For example a field catchBerry holding 3 produces "Catch Berry: 3".
                    otherTasks.add(label + ": " + valStr);
                }
            } catch (Throwable ignored) {}
            // A throwable while scanning fields keeps the tasks already collected; sorting
            // case-insensitively makes the order independent of declared field order, which
            // reflection does not guarantee.
            otherTasks.sort(String.CASE_INSENSITIVE_ORDER);

            return new ResearchTaskInfo(catchTask, defeatTask, movesSeenTask, otherTasks.isEmpty() ? Collections.emptyList() : otherTasks, completed);
        } catch (Throwable ignored) {
            return ResearchTaskInfo.EMPTY;
        }
    }

    /**
     * Converts a camelCase / snake_case field name into a readable task type label.
     * e.g. "catchBerry" -> "Catch Berry", "pokedexPage" -> "Pokedex Page".
     */
    private static String formatTaskTypeLabel(String taskType) {
        // Underscores become spaces and a space is inserted at each lower-to-upper boundary, then
        // each word gets an upper-case first letter and lower-case rest; "moves_usedTotal" becomes
        // "Moves Used Total", while consecutive capitals are not split, so "HPValue" becomes
        // "Hpvalue". Input with no words yields "Task".
        if (taskType == null || taskType.isBlank()) return "Task";
        // Split camelCase
        String formatted = taskType.replace('_', ' ')
                .replaceAll("([a-z])([A-Z])", "$1 $2");
        // Capitalize first letter of each word
        String[] words = formatted.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0)));
            if (w.length() > 1) sb.append(w.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.isEmpty() ? "Task" : sb.toString();
    }

    /**
     * The class lookup is remembered in pokedexDataClassCache: a found class is reused, and a
     * failed lookup is stored as Boolean.FALSE so later calls return null at once without
     * retrying. The INSTANCE field itself is read on every call, first as a public field, then as
     * a declared one.
     */
    static Object getPokedexDataInstance() {
        Object cached = pokedexDataClassCache;
        if (cached == Boolean.FALSE) return null;

        Class<?> cls;
        if (cached instanceof Class<?> c) {
            cls = c;
        } else {
            try {
                cls = Class.forName("com.symstudios.deltaclient.pokedex.PokedexData");
                pokedexDataClassCache = cls;
            } catch (Throwable ignored) {
                pokedexDataClassCache = Boolean.FALSE;
                return null;
            }
        }

        try {
            try {
                Field f = cls.getField("INSTANCE");
                f.setAccessible(true);
                return f.get(null);
            } catch (NoSuchFieldException ignored) {
                Field f = cls.getDeclaredField("INSTANCE");
                f.setAccessible(true);
                return f.get(null);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the number through a getter, then a field; returns -1 when there is no species, no
     * number, a non-numeric value, or a throwable.
     */
    private static int getNationalPokedexNumber(Object pokemon) {
        try {
            Object species = ReflectionUtil.tryInvoke(pokemon, "getSpecies").orElse(null);
            if (species == null) return -1;

            Object natNum = ReflectionUtil.tryInvoke(species, "getNationalPokedexNumber").orElse(null);
            if (natNum == null) {
                natNum = ReflectionUtil.tryGetField(species, "nationalPokedexNumber").orElse(null);
            }
            if (natNum instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {
        }
        return -1;
    }
}
