/*
 * Builds the mod's settings screen with the Cloth Config library and keeps the static state that
 * lets a caller preview edits live and roll them back. create takes a snapshot of the config, then
 * fills six categories with entries whose save consumers write straight into the shared config
 * instance. Most entries pass through track so that syncLiveValues can push their current values
 * into the config before any save. Sub-categories for the Custom HUD and PC HUD categories are
 * held in a map and appended after each category's plain entries. Saving marks the session as
 * saved, derives summary display fields and writes to disk; otherwise restoreIfNotSaved puts the
 * snapshot back, and clearEntryReferences drops the entry handles.
 */
package com.velnozo;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

/**
 * Client-only holder with a private constructor and no instance state. Every field is static, so
 * the state describes the most recent create call, and each new create call overwrites what the
 * previous session left behind.
 */
@Environment(EnvType.CLIENT)
final class CobblemonDetailViewerClothConfigScreen {
    /**
     * Handle on the Custom HUD preview toggle built by the latest create. It is null before the
     * first create and after clearEntryReferences. It is kept out of trackedEntries, so
     * syncLiveValues never saves it, and its value is read directly through
     * isCustomHudPreviewActive.
     */
    private static AbstractConfigListEntry<Boolean> customHudPreviewEntry;
    /**
     * PC HUD counterpart of the Custom HUD preview handle: set in create, nulled by
     * clearEntryReferences, never tracked, and read only by isPcHudPreviewActive.
     */
    private static AbstractConfigListEntry<Boolean> pcHudPreviewEntry;

    private CobblemonDetailViewerClothConfigScreen() {
    }

    /**
     * Reads the value the toggle currently shows, not a stored config flag, so the result changes
     * as soon as the user flips the switch, before anything is saved. It returns false when no
     * screen has been built, after references are cleared, and also if the entry yields null,
     * because Boolean.TRUE.equals rejects null.
     */
    static boolean isCustomHudPreviewActive() {
        return customHudPreviewEntry != null && Boolean.TRUE.equals(customHudPreviewEntry.getValue());
    }

    /**
     * Same rule as the Custom HUD query, applied to the PC HUD preview toggle: true only while a
     * built toggle currently shows true.
     */
    static boolean isPcHudPreviewActive() {
        return pcHudPreviewEntry != null && Boolean.TRUE.equals(pcHudPreviewEntry.getValue());
    }

    /**
     * Entries whose save consumers syncLiveValues replays. track fills it in creation order, and
     * it is emptied at the start of create and by clearEntryReferences. The two preview toggles
     * and the four panel position fields are never added, so live syncing skips them.
     */
    private static final List<AbstractConfigListEntry<?>> trackedEntries = new java.util.ArrayList<>();

    /**
     * Sub-category entries waiting to be appended to the Custom HUD or PC HUD category. Keys are
     * compared by object identity, as IdentityHashMap does, so the lookup matches the exact
     * category object stored in the two refs. The map is cleared at the start of create and
     * drained by flushDeferredSubCategories.
     */
    private static final java.util.Map<ConfigCategory, List<AbstractConfigListEntry<?>>> deferredSubCategoryEntries
            = new java.util.IdentityHashMap<>();

    /**
     * Identity of the Custom HUD category built by the current create call. addSubCategory
     * compares against it to decide whether to defer. create resets it to null and must set it
     * before the first addSubCategory call for that category, or those sub-categories would be
     * added at once instead of after the plain entries.
     */
    private static ConfigCategory customHudCategoryRef;

    /**
     * Identity of the PC HUD category for the current session. The same ordering rule applies: it
     * is set right after the category is created and before any PC sub-category is added.
     */
    private static ConfigCategory pcHudCategoryRef;

    /**
     * Copy of the config taken when create starts. restoreIfNotSaved uses it to undo unsaved
     * edits. The two Auto-Size Max Width consumers also read it, to tell whether the max slider
     * still holds its opening value. restoreIfNotSaved sets it to null.
     */
    private static CobblemonDetailViewerConfig configSnapshot;

    /**
     * Set true only by the saving runnable. create resets it to false, and restoreIfNotSaved reads
     * it and then resets it.
     */
    private static boolean wasSaved;

    /**
     * Calls save on each tracked entry, which passes the value the entry currently shows to its
     * save consumer. The shared config then reflects unsaved edits, such as a moved slider,
     * without anything being written to disk. Consumers with side effects repeat them on every
     * call: with dragging switched off, each sync sets all four panel coordinates to -1. The
     * config is changed in place, so only the snapshot lets restoreIfNotSaved undo these writes.
     */
    static void syncLiveValues() {
        for (var entry : trackedEntries) {
            entry.save();
        }
    }

    /**
     * Rolls back a session that was never saved. It restores the snapshot into the config and also
     * writes the config to disk, so the file matches the restored values. If create has not run,
     * the snapshot is null and nothing is restored.
     */
    static void restoreIfNotSaved() {
        if (!wasSaved && configSnapshot != null) {
            CobblemonDetailViewerConfig.restoreSnapshot(configSnapshot);
            CobblemonDetailViewerConfig.save();
        }
        // Both fields are cleared on either path, so after a saved session the snapshot is dropped
        // too and a second call finds nothing to restore.
        configSnapshot = null;
        wasSaved = false;
    }

    /**
     * Drops the two preview handles, so both preview queries return false, and empties the tracked
     * list, so syncLiveValues does nothing. The snapshot, the saved flag, the category refs and
     * the deferred map are left as they are, so restoreIfNotSaved can still run after this.
     */
    static void clearEntryReferences() {
        customHudPreviewEntry = null;
        pcHudPreviewEntry = null;
        trackedEntries.clear();
    }

    /** Track an entry for syncing and return it (fluent helper). */
    private static <T> AbstractConfigListEntry<T> track(AbstractConfigListEntry<T> entry) {
        // Appending before returning lets callers wrap an entry inline, inside addEntry or inside
        // the varargs of addSubCategory. Each call appends once, so the tracked list keeps the
        // order in which the entries were built.
        trackedEntries.add(entry);
        return entry;
    }

    /** Creates a sub-category; for the Custom and PC HUD categories it is held back so it can be added after their plain entries. */
    @SafeVarargs
    private static void addSubCategory(ConfigCategory category, ConfigEntryBuilder eb, String title,
                                       AbstractConfigListEntry<?>... entries) {
        // Builds one sub-category entry that holds the given entries in argument order. List.of
        // throws on a null element, so every argument must be an entry that has already been
        // built.
        var entry = eb.startSubCategory(
                net.minecraft.class_2561.method_43470(title),
                List.of(entries)
        ).build();
        // Reference comparison against the two stored categories. Only those two defer; every
        // other category, such as Jade HUD, receives the sub-category at once, so its
        // sub-categories sit among its plain entries in call order. The refs never match a live
        // category while they are null.
        if (category == customHudCategoryRef || category == pcHudCategoryRef) {
            // computeIfAbsent creates the list on first use for each category, and later calls
            // append to it. The flush therefore adds sub-categories in call order: for Custom HUD
            // that is Size, Ability, Nature, Type and so on, ending with Other Tasks.
            deferredSubCategoryEntries.computeIfAbsent(category, k -> new java.util.ArrayList<>()).add(entry);
        } else {
            // Non-deferred path: the sub-category lands at the current end of the category, after
            // whatever plain entries were added before this call.
            category.addEntry(entry);
        }
    }

    /** Adds any held-back sub-category entries to the given category. */
    private static void flushDeferredSubCategories(ConfigCategory category) {
        // remove both fetches the list and detaches it. Flushing the same category a second time
        // adds nothing, and the map is empty again once both HUD categories have been flushed.
        var deferred = deferredSubCategoryEntries.remove(category);
        // Null means no sub-category was deferred for this category, as with General. An empty
        // list cannot normally occur, because computeIfAbsent always adds an entry right away.
        if (deferred == null || deferred.isEmpty()) {
            return;
        }
        for (var entry : deferred) {
            category.addEntry(entry);
        }
    }

    /**
     * Builds a new screen that returns to parent when it closes. The steps are: reset session
     * state, create the builder, add the categories in display order (General, Styling,
     * Performance, Custom HUD, PC HUD, Jade HUD), install the saving runnable, then build. Each
     * entry's starting value is read from the config at this moment, so later config changes show
     * up only the next time the screen is created.
     */
    static class_437 create(class_437 parent) {
        // Every save consumer below captures this one instance and writes into it directly. Saving
        // any entry, including through syncLiveValues, therefore changes the live config at once.
        var cfg = CobblemonDetailViewerConfig.INSTANCE;
        // The snapshot has to be taken before any consumer can run, because restoreIfNotSaved and
        // the two max-width consumers read it. It reflects the config exactly as the screen opens.
        configSnapshot = CobblemonDetailViewerConfig.takeSnapshot();
        wasSaved = false;
        // Clears what an earlier session left behind. Without this, syncLiveValues would also save
        // the entries of an old screen, and deferred lists keyed by old categories would stay in
        // the map.
        trackedEntries.clear();
        deferredSubCategoryEntries.clear();
        // Both refs start as null, so addSubCategory defers nothing for General, Styling or
        // Performance. Each ref is assigned just before its own category is filled.
        customHudCategoryRef = null;
        pcHudCategoryRef = null;
        var builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(net.minecraft.class_2561.method_43470("Cobblemon Detail Viewer"))
                .setShouldListSmoothScroll(true);

        // One entry builder is shared by every entry and sub-category built below.
        var eb = builder.entryBuilder();

        var general = builder.getOrCreateCategory(net.minecraft.class_2561.method_43470("General"));
        // Dragging toggle. Its consumer does more than store the flag: switching dragging off also
        // resets both panel positions, which the position fields describe as auto-center at -1.
        general.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Allow HUD Dragging"),
                        cfg.moveWindows
                )
                .setDefaultValue(false)
                .setSaveConsumer(v -> {
                    cfg.moveWindows = v;
                    // When dragging is switched off, all four coordinates go back to -1. The
                    // position-field consumers can't undo this in either order. If they run first,
                    // moveWindows is still true and they write, but this reset then overwrites
                    // them. If they run after, they see moveWindows false and skip.
                    if (!v) {
                        cfg.panelX = -1;
                        cfg.panelY = -1;
                        cfg.worldPanelX = -1;
                        cfg.worldPanelY = -1;
                    }
                })
                .setTooltip(
                        net.minecraft.class_2561.method_43470("Lets you reposition the HUD panels by dragging them. Disabling this resets positions to auto-center.")
                )
                .build()));
        // Plain flag, on by default. Its consumer only copies the toggle value into
        // pushDownForBossBars.
        general.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Avoid Boss Bars"),
                        cfg.pushDownForBossBars
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.pushDownForBossBars = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Pushes the HUD down when boss bars are visible."))
                .build()));
        // The stored reach is rounded to the nearest whole number for the slider, for example 2.5
        // becomes 3 and 2.4 becomes 2. Saving writes that integer back, so a fractional value is
        // replaced as soon as this entry is saved. The slider runs from 0 to 32, with 3 as the
        // default.
        general.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Extended Reach Distance"),
                        (int) Math.round(cfg.extendedEntityReach),
                        0,
                        32
                )
                .setDefaultValue(3)
                .setSaveConsumer(v -> cfg.extendedEntityReach = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Extra distance in blocks to detect Pokémon. Set to 0 for vanilla reach."))
                .build()));

        var styling = builder.getOrCreateCategory(net.minecraft.class_2561.method_43470("Styling"));
        // Font size percentage on a 30 to 200 slider, default 100. The position fields further
        // down divide by cfg.getFontScale(), which is read once when the screen is built.
        styling.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Font Size"),
                        cfg.fontSizePercent,
                        30,
                        200
                )
                .setDefaultValue(100)
                .setSaveConsumer(v -> cfg.fontSizePercent = v)
                .build()));
        // Plain flag, off by default, copied as is into deltaShinySymbol.
        styling.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Delta Shiny Symbol"),
                        cfg.deltaShinySymbol
                )
                .setDefaultValue(false)
                .setSaveConsumer(v -> cfg.deltaShinySymbol = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Uses the Δ shiny marker from Delta's resource pack."))
                .build()));
        // Plain flag, on by default, copied into showShinyAlphaBorder.
        styling.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Shiny Alpha Border"),
                        cfg.showShinyAlphaBorder
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.showShinyAlphaBorder = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Adds a colored border when the Pokémon is Shiny and Alpha."))
                .build()));
        // Colour fields show and store only the low 24 bits. A stored 0xFF112233 opens as
        // 0x112233, and the mask on save also strips any alpha byte the field returns, so these
        // config values never carry alpha. The default here is 0xFFD700.
        styling.addEntry(track(eb.startColorField(
                        net.minecraft.class_2561.method_43470("Special Text Color"),
                        cfg.specialTextColor & 0xFFFFFF
                )
                .setDefaultValue(0xFFD700)
                .setSaveConsumer(v -> cfg.specialTextColor = v & 0xFFFFFF)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Color used for special highlights like shiny and alpha."))
                .build()));
        // Same 24-bit masking on load and save as the other colour fields; default 0xFFD700.
        styling.addEntry(track(eb.startColorField(
                        net.minecraft.class_2561.method_43470("Shalpha Border Color"),
                        cfg.shalphaBorderColor & 0xFFFFFF
                )
                .setDefaultValue(0xFFD700)
                .setSaveConsumer(v -> cfg.shalphaBorderColor = v & 0xFFFFFF)
                .setTooltip(net.minecraft.class_2561.method_43470("Color of the Shiny Alpha border.")).build()));
        // Masked to 24 bits the same way; the default is the darker 0x333333.
        styling.addEntry(track(eb.startColorField(
                        net.minecraft.class_2561.method_43470("Divider / Panel Box Color"),
                        cfg.dividerColor & 0xFFFFFF
                )
                .setDefaultValue(0x333333)
                .setSaveConsumer(v -> cfg.dividerColor = v & 0xFFFFFF)
                .setTooltip(net.minecraft.class_2561.method_43470("Color of the dividers and panel borders."))
                .build()));

        var perf = builder.getOrCreateCategory(net.minecraft.class_2561.method_43470("Performance"));
        // Integer field with declared bounds of 1 to 40 ticks and a default of 5. Only the min and
        // max set here constrain it; no other check is applied in this code.
        perf.addEntry(track(eb.startIntField(
                        net.minecraft.class_2561.method_43470("World Cache Refresh (ticks)"),
                        cfg.cacheRefreshTicks
                )
                .setDefaultValue(5)
                .setMin(1)
                .setMax(40)
                .setSaveConsumer(v -> cfg.cacheRefreshTicks = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "How often Pokémon details refresh. Lower values are more responsive."))
                .build()));
        // Plain flag, on by default, copied into enablePcDuplicateCache.
        perf.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Enable PC Duplicate Cache"),
                        cfg.enablePcDuplicateCache
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.enablePcDuplicateCache = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Caches PC duplicate counts for better performance."))
                .build()));
        // Slider from 5 to 180 seconds. The default of 5 is also its lower bound.
        perf.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("PC Cache Scan Limit (seconds)"),
                        cfg.pcScanTimeLimitSeconds,
                        5,
                        180
                )
                .setDefaultValue(5)
                .setSaveConsumer(v -> cfg.pcScanTimeLimitSeconds = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Minimum time between PC duplicate scans."))
                .build()));

        var custom = builder.getOrCreateCategory(net.minecraft.class_2561.method_43470("Custom HUD"));
        // The ref must be stored before any addSubCategory call with custom. That is what makes
        // every Custom HUD sub-category below wait in the deferred map.
        customHudCategoryRef = custom;
        // The preview toggle always opens as false, whatever the stored flag holds. Its consumer
        // stores false whatever the toggle shows, so any save of this entry leaves
        // showCustomHudInSettings false. The live state is read only through
        // isCustomHudPreviewActive. It is not wrapped in track.
        customHudPreviewEntry = eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show Custom HUD in Settings"),
                        false
                )
                .setDefaultValue(false)
                .setSaveConsumer(v -> cfg.showCustomHudInSettings = false)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Previews the Custom HUD while settings are open. Resets when you leave."))
                .build();
        // Added first, so it is the top entry of the Custom HUD category; every deferred
        // sub-category follows all the plain entries.
        custom.addEntry(customHudPreviewEntry);
        // Window opacity on a 0 to 255 slider, default 235.
        custom.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Custom HUD Opacity"),
                        cfg.customWindowAlpha,
                        0,
                        255
                )
                .setDefaultValue(235)
                .setSaveConsumer(v -> cfg.customWindowAlpha = v)
                .build()));
        // Plain flag, on by default, copied into hideMountedPokemonInCustomHud.
        custom.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Hide Pokémon You're Riding"),
                        cfg.hideMountedPokemonInCustomHud
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.hideMountedPokemonInCustomHud = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Hides the Pokémon you are riding so you can inspect others."))
                .build()));

        // The position fields are built only when dragging is already on when the screen opens.
        // Flipping the dragging toggle during the same session neither adds them nor removes them.
        if (cfg.moveWindows) {
            float fontScale = cfg.getFontScale();
            // Width value read through the client window and divided by the font scale, then
            // rounded. For example, 854 with a scale of 1.25 gives Math.round(683.2) = 683. It is
            // used only to bound the X field.
            int scaledScreenWidth = Math.round(net.minecraft.class_310.method_1551().method_22683().method_4486() / fontScale);
            // The opening coordinates are captured in effectively final locals. The consumers
            // compare against these fixed values, while the config fields themselves may change
            // while the screen is open.
            int fieldInitialWorldX = cfg.worldPanelX;
            int fieldInitialWorldY = cfg.worldPanelY;
            // The X maximum keeps a panel as wide as the larger of 100 and the Custom minimum auto
            // width inside the scaled width. With 683 and a minimum of 140 it is 543. If the
            // result would be negative, Math.max clamps it to 0, leaving only -1 and 0 allowed.
            // The bounds are fixed at build time. The field is not tracked, so only a real save
            // applies it.
            custom.addEntry(eb.startIntField(
                            net.minecraft.class_2561.method_43470("Custom HUD X"),
                            fieldInitialWorldX
                    )
                    .setDefaultValue(-1)
                    .setMin(-1)
                    .setMax(Math.max(0, scaledScreenWidth - Math.max(100, cfg.autoSizeMinWidthCustom)))
                    .setSaveConsumer(v -> {
                        // Writes only when dragging is on and the field differs from its opening
                        // value. An untouched field therefore never overwrites a coordinate that
                        // changed meanwhile. For example, opened at 120 and still 120 means
                        // skipped, while edited to 200 sets worldPanelX to 200. Typing the opening
                        // value back in is also skipped.
                        if (cfg.moveWindows && v != fieldInitialWorldX) {
                            cfg.worldPanelX = v;
                        }
                    })
                    .setTooltip(net.minecraft.class_2561.method_43470(
                            "Horizontal position of the Custom HUD. Set to -1 to auto-center."))
                    .build());
            // The Y bound is a fixed 10000, not derived from the screen height. -1 means the
            // default top position and is the lowest value allowed.
            custom.addEntry(eb.startIntField(
                            net.minecraft.class_2561.method_43470("Custom HUD Y"),
                            fieldInitialWorldY
                    )
                    .setDefaultValue(-1)
                    .setMin(-1)
                    .setMax(10000)
                    .setSaveConsumer(v -> {
                        // Same guard as X: it writes worldPanelY only while dragging is on and the
                        // value differs from the opening value.
                        if (cfg.moveWindows && v != fieldInitialWorldY) {
                            cfg.worldPanelY = v;
                        }
                    })
                    .setTooltip(net.minecraft.class_2561.method_43470(
                            "Vertical position of the Custom HUD. Set to -1 for default top position."))
                    .build());
        }

        // Enum selector whose name provider uses label() for NameDisplay values. The
        // String.valueOf branch covers any value that is not a NameDisplay.
        custom.addEntry(track(eb.startEnumSelector(
                        net.minecraft.class_2561.method_43470("Name Display"),
                        CobblemonDetailViewerConfig.NameDisplay.class,
                        cfg.nameDisplayCustom
                )
                .setDefaultValue(CobblemonDetailViewerConfig.NameDisplay.SPECIES)
                .setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.NameDisplay m
                        ? net.minecraft.class_2561.method_43470(m.label())
                        : net.minecraft.class_2561.method_43470(String.valueOf(v)))
                .setSaveConsumer(v -> cfg.nameDisplayCustom = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Choose how the Pokémon's name is displayed. Species shows the species name,"
                                + " Nickname shows the custom name, and Both shows both."))
                .build()));
        // First deferred sub-category, so Size appears right after the last plain entry. Its
        // entries are tracked now, so syncLiveValues covers them even before they are attached.
        // The Custom HUD order-priority defaults are: Health/Armor 1, Type 10, Level 20, Ability
        // 30, Owner 40, Size 50, Tera Type 60, Nature 70, Aspects 80, Marks 90, and the four tasks
        // 91 to 94. Each is bounded from 1 to 100.
        addSubCategory(custom, eb, "Size",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Size"), cfg.sizeVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.sizeVisibility.custom = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Size Label"), cfg.hideSizeLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideSizeLabelCustom = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.sizeOrderCustom).setDefaultValue(50).setMin(1).setMax(100).setSaveConsumer(v -> cfg.sizeOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Ability follows the same pattern of show toggle, hide-label toggle and priority, with a
        // default priority of 30, which puts it ahead of Size at 50.
        addSubCategory(custom, eb, "Ability",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Ability"), cfg.abilityVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.abilityVisibility.custom = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Ability Label"), cfg.hideAbilityLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideAbilityLabelCustom = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.abilityOrderCustom).setDefaultValue(30).setMin(1).setMax(100).setSaveConsumer(v -> cfg.abilityOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Nature uses the same three-entry pattern with a default priority of 70.
        addSubCategory(custom, eb, "Nature",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Nature"), cfg.natureVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.natureVisibility.custom = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Nature Label"), cfg.hideNatureLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideNatureLabelCustom = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.natureOrderCustom).setDefaultValue(70).setMin(1).setMax(100).setSaveConsumer(v -> cfg.natureOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Type adds a value-mode selector that defaults to ICONS and is named through label(). Its
        // default priority of 10 puts it right after Health/Armor.
        addSubCategory(custom, eb, "Type",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Type"), cfg.typeVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.typeVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Pokémon's battle types.")).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Type Label"), cfg.hideTypeLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideTypeLabelCustom = v).build()),
                track(eb.startEnumSelector(net.minecraft.class_2561.method_43470("Type Value"), CobblemonDetailViewerConfig.ValueMode.class, cfg.typeValueModeCustom).setDefaultValue(CobblemonDetailViewerConfig.ValueMode.ICONS).setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.ValueMode m ? net.minecraft.class_2561.method_43470(m.label()) : net.minecraft.class_2561.method_43470(String.valueOf(v))).setSaveConsumer(v -> cfg.typeValueModeCustom = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.typeOrderCustom).setDefaultValue(10).setMin(1).setMax(100).setSaveConsumer(v -> cfg.typeOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Tera Type mirrors Type: show, hide label, an ICONS-default value mode, and priority 60.
        addSubCategory(custom, eb, "Tera Type",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Tera Type"), cfg.teraTypeVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.teraTypeVisibility.custom = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Tera Type Label"), cfg.hideTeraTypeLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideTeraTypeLabelCustom = v).build()),
                track(eb.startEnumSelector(net.minecraft.class_2561.method_43470("Tera Type Value"), CobblemonDetailViewerConfig.ValueMode.class, cfg.teraTypeValueModeCustom).setDefaultValue(CobblemonDetailViewerConfig.ValueMode.ICONS).setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.ValueMode m ? net.minecraft.class_2561.method_43470(m.label()) : net.minecraft.class_2561.method_43470(String.valueOf(v))).setSaveConsumer(v -> cfg.teraTypeValueModeCustom = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.teraTypeOrderCustom).setDefaultValue(60).setMin(1).setMax(100).setSaveConsumer(v -> cfg.teraTypeOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Aspects gains a Show If None toggle whose per-HUD flag the saving runnable folds into
        // showAspectsIfNone.
        addSubCategory(custom, eb, "Aspects",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Aspects"), cfg.aspectsVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.aspectsVisibility.custom = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Aspects Label"), cfg.hideAspectsLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideAspectsLabelCustom = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Aspects If None"), cfg.showAspectsIfNoneVisibility.showCustom()).setDefaultValue(false).setSaveConsumer(v -> cfg.showAspectsIfNoneVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows 'Aspects: None' when there are no aspects.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.aspectsOrderCustom).setDefaultValue(80).setMin(1).setMax(100).setSaveConsumer(v -> cfg.aspectsOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Marks has six entries, the most of any sub-category. Besides the Show If None toggle and
        // the value mode, it has an icon-size slider from 6 to 32, default 7.
        addSubCategory(custom, eb, "Marks",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Marks"), cfg.marksVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.marksVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows mark icons. Hidden when a Pokémon has no marks.")).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Marks Label"), cfg.hideMarksLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideMarksLabelCustom = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Marks If None"), cfg.showMarksIfNoneVisibility.showCustom()).setDefaultValue(false).setSaveConsumer(v -> cfg.showMarksIfNoneVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows 'Marks: None' when there are no marks.")).build()),
                track(eb.startEnumSelector(net.minecraft.class_2561.method_43470("Marks Value"), CobblemonDetailViewerConfig.ValueMode.class, cfg.marksValueModeCustom).setDefaultValue(CobblemonDetailViewerConfig.ValueMode.ICONS).setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.ValueMode m ? net.minecraft.class_2561.method_43470(m.label()) : net.minecraft.class_2561.method_43470(String.valueOf(v))).setSaveConsumer(v -> cfg.marksValueModeCustom = v).build()),
                track(eb.startIntSlider(net.minecraft.class_2561.method_43470("Mark Icon Size"), cfg.markIconSizeCustom, 6, 32).setDefaultValue(7).setSaveConsumer(v -> cfg.markIconSizeCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Size of mark icons in pixels.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.marksOrderCustom).setDefaultValue(90).setMin(1).setMax(100).setSaveConsumer(v -> cfg.marksOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Level is the only Custom HUD field whose show toggle defaults to off.
        addSubCategory(custom, eb, "Level",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Level"), cfg.levelVisibility.showCustom()).setDefaultValue(false).setSaveConsumer(v -> cfg.levelVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Pokémon's level.")).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Level Label"), cfg.hideLevelLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideLevelLabelCustom = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.levelOrderCustom).setDefaultValue(20).setMin(1).setMax(100).setSaveConsumer(v -> cfg.levelOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Gender has no hide-label toggle and no order priority. The saving runnable derives no
        // summary field from genderVisibility.
        addSubCategory(custom, eb, "Gender",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Gender"), cfg.genderVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.genderVisibility.custom = v).build()),
                track(eb.startEnumSelector(net.minecraft.class_2561.method_43470("Gender Rendering"), CobblemonDetailViewerConfig.GenderMode.class, cfg.genderModeCustom).setDefaultValue(CobblemonDetailViewerConfig.GenderMode.ICON).setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.GenderMode m ? net.minecraft.class_2561.method_43470(m.label()) : net.minecraft.class_2561.method_43470(String.valueOf(v))).setSaveConsumer(v -> cfg.genderModeCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Text shows gender as text, Icon shows a colored symbol next to the name.")).build()));
        // Health/Armor writes a plain boolean, showHealthArmorCustom, rather than a per-HUD
        // visibility object. Its icon caps run from 1 to 20, with defaults of 4 and 10. It has no
        // matching PC or Jade entries.
        addSubCategory(custom, eb, "Health / Armor",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Health / Armor"), cfg.showHealthArmorCustom).setDefaultValue(true).setSaveConsumer(v -> cfg.showHealthArmorCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows health and armor icons.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.healthArmorOrderCustom).setDefaultValue(1).setMin(1).setMax(100).setSaveConsumer(v -> cfg.healthArmorOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()),
                track(eb.startIntSlider(net.minecraft.class_2561.method_43470("Max Health Icons"), cfg.maxHealthBarsCustom, 1, 20).setDefaultValue(4).setSaveConsumer(v -> cfg.maxHealthBarsCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Maximum number of health icons to display.")).build()),
                track(eb.startIntSlider(net.minecraft.class_2561.method_43470("Max Armor Icons"), cfg.maxArmorBarsCustom, 1, 20).setDefaultValue(10).setSaveConsumer(v -> cfg.maxArmorBarsCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Maximum number of armor icons to display.")).build()));
        // Owner has a default priority of 40. ownerVisibility is folded into ownerMode when the
        // screen saves.
        addSubCategory(custom, eb, "Owner",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Owner"), cfg.ownerVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.ownerVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Pokémon's owner.")).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Owner Label"), cfg.hideOwnerLabelCustom).setDefaultValue(false).setSaveConsumer(v -> cfg.hideOwnerLabelCustom = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.ownerOrderCustom).setDefaultValue(40).setMin(1).setMax(100).setSaveConsumer(v -> cfg.ownerOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Catch Task
        addSubCategory(custom, eb, "Catch Task",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Catch Task"), cfg.catchTaskVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.catchTaskVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Catch research task progress.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.catchTaskOrderCustom).setDefaultValue(91).setMin(1).setMax(100).setSaveConsumer(v -> cfg.catchTaskOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Defeat Task
        addSubCategory(custom, eb, "Defeat Task",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Defeat Task"), cfg.defeatTaskVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.defeatTaskVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Defeat research task progress.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.defeatTaskOrderCustom).setDefaultValue(92).setMin(1).setMax(100).setSaveConsumer(v -> cfg.defeatTaskOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Moves Seen Task
        addSubCategory(custom, eb, "Moves Seen Task",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Moves Seen Task"), cfg.movesSeenTaskVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.movesSeenTaskVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Moves Seen task progress.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.movesSeenTaskOrderCustom).setDefaultValue(93).setMin(1).setMax(100).setSaveConsumer(v -> cfg.movesSeenTaskOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Other Tasks
        addSubCategory(custom, eb, "Other Tasks",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Other Tasks"), cfg.otherTasksVisibility.showCustom()).setDefaultValue(true).setSaveConsumer(v -> cfg.otherTasksVisibility.custom = v).setTooltip(net.minecraft.class_2561.method_43470("Shows all other research tasks.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.otherTasksOrderCustom).setDefaultValue(94).setMin(1).setMax(100).setSaveConsumer(v -> cfg.otherTasksOrderCustom = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));

        // Created after the sub-categories but added directly, so on screen it sits above all of
        // them.
        custom.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show Caught Pokémon Icon"),
                        cfg.caughtIconVisibility.showCustom()
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.caughtIconVisibility.custom = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Shows the caught Poké Ball icon. Disabling also skips caught checks."))
                .build()));
        // Plain Custom HUD entry writing pcDuplicatesVisibility.custom. The saving runnable later
        // folds it into showPcDuplicateCount.
        custom.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show PC Duplicate Count"),
                        cfg.pcDuplicatesVisibility.showCustom()
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.pcDuplicatesVisibility.custom = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Shows the duplicate count. Disabling also skips PC duplicate scanning."))
                .build()));
        // Plain flag, off by default, copied into hideUnknownFieldsCustom.
        custom.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Hide Unknown (???) Fields"),
                        cfg.hideUnknownFieldsCustom
                )
                .setDefaultValue(false)
                .setSaveConsumer(v -> cfg.hideUnknownFieldsCustom = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Hides fields that would only show ??? instead of displaying them."))
                .build()));
        // Raising the minimum above the maximum lifts the maximum to match. For example, min 400
        // with max 310 makes both 400. Whichever of the two width consumers runs last leaves min ≤
        // max, and a maximum slider left where it opened keeps the lift.
        custom.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Auto-Size Min Width"),
                        cfg.autoSizeMinWidthCustom,
                        100, 800
                )
                .setDefaultValue(140)
                .setSaveConsumer(v -> {
                    // The chosen minimum is always stored as is; only the maximum is adjusted.
                    // Both sliders share the 100 to 800 range, so a lifted maximum stays in range.
                    cfg.autoSizeMinWidthCustom = v;
                    if (cfg.autoSizeMinWidthCustom > cfg.autoSizeMaxWidthCustom) {
                        cfg.autoSizeMaxWidthCustom = cfg.autoSizeMinWidthCustom;
                    }
                })
                .setTooltip(net.minecraft.class_2561.method_43470("Minimum auto-size width in pixels."))
                .build()));
        // Mirror of the minimum rule. A maximum moved below the minimum pulls the minimum down to
        // it, so after both consumers run, min ≤ max.
        custom.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Auto-Size Max Width"),
                        cfg.autoSizeMaxWidthCustom,
                        100, 800
                )
                .setDefaultValue(310)
                .setSaveConsumer(v -> {
                    // Keeps a lift made by the minimum consumer. Suppose the screen opened with
                    // max 310 and the user raises min to 400 but leaves max alone. If the min
                    // consumer runs first, max becomes 400, then this check sees 310 equal to the
                    // snapshot and below 400 and returns. If this consumer runs first, min is
                    // still 140, so 310 is stored and then lifted. Both orders end at 400 and 400.
                    if (v == configSnapshot.autoSizeMaxWidthCustom && v < cfg.autoSizeMinWidthCustom) return;
                    cfg.autoSizeMaxWidthCustom = v;
                    // A moved maximum wins over the minimum. With max lowered to 200 and min at
                    // 250, 200 differs from the snapshot 310, so max becomes 200 and min drops to
                    // 200.
                    if (cfg.autoSizeMaxWidthCustom < cfg.autoSizeMinWidthCustom) {
                        cfg.autoSizeMinWidthCustom = cfg.autoSizeMaxWidthCustom;
                    }
                })
                .setTooltip(net.minecraft.class_2561.method_43470("Maximum auto-size width in pixels."))
                .build()));
        // Type icon size on a 6 to 32 slider, default 7.
        custom.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Pokémon Type Icon Size"),
                        cfg.typeIconSizeCustom,
                        6, 32
                )
                .setDefaultValue(7)
                .setSaveConsumer(v -> cfg.typeIconSizeCustom = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Size of type icons in pixels."))
                .build()));
        // Poke Ball icon size on a 6 to 32 slider, default 11.
        custom.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Poke Ball Icon Size"),
                        cfg.pokeBallIconSizeCustom,
                        6, 32
                )
                .setDefaultValue(11)
                .setSaveConsumer(v -> cfg.pokeBallIconSizeCustom = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Size of the Poké Ball icon in pixels."))
                .build()));
        // PC Icon Size — Custom
        custom.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("PC Icon Size"),
                        cfg.pcIconSizeCustom,
                        6, 32
                )
                .setDefaultValue(11)
                .setSaveConsumer(v -> cfg.pcIconSizeCustom = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Size of the PC icon in pixels."))
                .build()));
        // Column Split — Custom
        custom.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Number of Columns before Splitting"),
                        cfg.leftColumnFieldsCustom,
                        1, 20
                )
                .setDefaultValue(5)
                .setSaveConsumer(v -> cfg.leftColumnFieldsCustom = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Number of fields in the left column before splitting to a second column."))
                .build()));

        // Add the held-back Custom HUD sub-categories after its plain entries.
        flushDeferredSubCategories(custom);

        var pc = builder.getOrCreateCategory(net.minecraft.class_2561.method_43470("PC HUD"));
        // Set before any addSubCategory call with pc, so every PC sub-category is deferred until
        // flushDeferredSubCategories(pc).
        pcHudCategoryRef = pc;
        // Same pattern as the Custom HUD preview: it opens false, its consumer always stores false
        // in showPcHudInSettings, it is not tracked, and it is read through isPcHudPreviewActive.
        pcHudPreviewEntry = eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show PC HUD in Settings"),
                        false
                )
                .setDefaultValue(false)
                .setSaveConsumer(v -> cfg.showPcHudInSettings = false)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Previews the PC HUD while settings are open. Resets when you leave."))
                .build();
        pc.addEntry(pcHudPreviewEntry);
        // Opacity on a 0 to 255 slider, default 235, written to pcWindowAlpha.
        pc.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("PC HUD Opacity"),
                        cfg.pcWindowAlpha,
                        0,
                        255
                )
                .setDefaultValue(235)
                .setSaveConsumer(v -> cfg.pcWindowAlpha = v)
                .build()));
        // Same condition as the Custom HUD block. The width and font scale are read again here
        // rather than reused.
        if (cfg.moveWindows) {
            float fontScale = cfg.getFontScale();
            int scaledScreenWidth = Math.round(net.minecraft.class_310.method_1551().method_22683().method_4486() / fontScale);
            int fieldInitialPanelX = cfg.panelX;
            int fieldInitialPanelY = cfg.panelY;
            // The PC X bound uses autoSizeMinWidthPc. For example, a scaled width of 683 with a PC
            // minimum of 200 gives a maximum of 483, and a negative result clamps to 0.
            pc.addEntry(eb.startIntField(
                            net.minecraft.class_2561.method_43470("PC HUD X"),
                            fieldInitialPanelX
                    )
                    .setDefaultValue(-1)
                    .setMin(-1)
                    .setMax(Math.max(0, scaledScreenWidth - Math.max(100, cfg.autoSizeMinWidthPc)))
                    .setSaveConsumer(v -> {
                        // Writes panelX only while dragging is on and the field has moved from its
                        // opening value. It is not tracked, so it applies only on a real save.
                        if (cfg.moveWindows && v != fieldInitialPanelX) {
                            cfg.panelX = v;
                        }
                    })
                    .setTooltip(net.minecraft.class_2561.method_43470(
                            "Horizontal position of the PC HUD. Set to -1 to auto-center."))
                    .build());
            pc.addEntry(eb.startIntField(
                            net.minecraft.class_2561.method_43470("PC HUD Y"),
                            fieldInitialPanelY
                    )
                    .setDefaultValue(-1)
                    .setMin(-1)
                    .setMax(10000)
                    .setSaveConsumer(v -> {
                        // Writes panelY under the same guard, with the same fixed upper bound of
                        // 10000.
                        if (cfg.moveWindows && v != fieldInitialPanelY) {
                            cfg.panelY = v;
                        }
                    })
                    .setTooltip(net.minecraft.class_2561.method_43470(
                            "Vertical position of the PC HUD. Set to -1 for default top position."))
                    .build());
        }
        // Same name provider as the Custom HUD selector, but stored in nameDisplayPc.
        pc.addEntry(track(eb.startEnumSelector(
                        net.minecraft.class_2561.method_43470("Name Display"),
                        CobblemonDetailViewerConfig.NameDisplay.class,
                        cfg.nameDisplayPc
                )
                .setDefaultValue(CobblemonDetailViewerConfig.NameDisplay.SPECIES)
                .setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.NameDisplay m
                        ? net.minecraft.class_2561.method_43470(m.label())
                        : net.minecraft.class_2561.method_43470(String.valueOf(v)))
                .setSaveConsumer(v -> cfg.nameDisplayPc = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Choose how the Pokémon's name is displayed. Species shows the species name,"
                                + " Nickname shows the custom name, and Both shows both."))
                .build()));
        // PC priority defaults differ from Custom HUD: Type 1, Size 10, Ability 20, Level 20,
        // Nature 30, Tera Type 60, Aspects 80, Marks 90, and the tasks 91 to 94. Ability and Level
        // share 20. The PC HUD has no Owner or Health/Armor sub-category.
        addSubCategory(pc, eb, "Size",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Size"), cfg.sizeVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.sizeVisibility.pc = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Size Label"), cfg.hideSizeLabelPc).setDefaultValue(false).setSaveConsumer(v -> cfg.hideSizeLabelPc = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.sizeOrderPc).setDefaultValue(10).setMin(1).setMax(100).setSaveConsumer(v -> cfg.sizeOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Ability for the PC HUD, with a default priority of 20, which ties with Level.
        addSubCategory(pc, eb, "Ability",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Ability"), cfg.abilityVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.abilityVisibility.pc = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Ability Label"), cfg.hideAbilityLabelPc).setDefaultValue(false).setSaveConsumer(v -> cfg.hideAbilityLabelPc = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.abilityOrderPc).setDefaultValue(20).setMin(1).setMax(100).setSaveConsumer(v -> cfg.abilityOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        addSubCategory(pc, eb, "Nature",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Nature"), cfg.natureVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.natureVisibility.pc = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Nature Label"), cfg.hideNatureLabelPc).setDefaultValue(false).setSaveConsumer(v -> cfg.hideNatureLabelPc = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.natureOrderPc).setDefaultValue(30).setMin(1).setMax(100).setSaveConsumer(v -> cfg.natureOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Type with an ICONS-default value mode and priority 1, so it comes first among the PC HUD
        // fields.
        addSubCategory(pc, eb, "Type",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Type"), cfg.typeVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.typeVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Pokémon's battle types.")).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Type Label"), cfg.hideTypeLabelPc).setDefaultValue(false).setSaveConsumer(v -> cfg.hideTypeLabelPc = v).build()),
                track(eb.startEnumSelector(net.minecraft.class_2561.method_43470("Type Value"), CobblemonDetailViewerConfig.ValueMode.class, cfg.typeValueModePc).setDefaultValue(CobblemonDetailViewerConfig.ValueMode.ICONS).setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.ValueMode m ? net.minecraft.class_2561.method_43470(m.label()) : net.minecraft.class_2561.method_43470(String.valueOf(v))).setSaveConsumer(v -> cfg.typeValueModePc = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.typeOrderPc).setDefaultValue(1).setMin(1).setMax(100).setSaveConsumer(v -> cfg.typeOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        addSubCategory(pc, eb, "Tera Type",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Tera Type"), cfg.teraTypeVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.teraTypeVisibility.pc = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Tera Type Label"), cfg.hideTeraTypeLabelPc).setDefaultValue(false).setSaveConsumer(v -> cfg.hideTeraTypeLabelPc = v).build()),
                track(eb.startEnumSelector(net.minecraft.class_2561.method_43470("Tera Type Value"), CobblemonDetailViewerConfig.ValueMode.class, cfg.teraTypeValueModePc).setDefaultValue(CobblemonDetailViewerConfig.ValueMode.ICONS).setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.ValueMode m ? net.minecraft.class_2561.method_43470(m.label()) : net.minecraft.class_2561.method_43470(String.valueOf(v))).setSaveConsumer(v -> cfg.teraTypeValueModePc = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.teraTypeOrderPc).setDefaultValue(60).setMin(1).setMax(100).setSaveConsumer(v -> cfg.teraTypeOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        addSubCategory(pc, eb, "Aspects",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Aspects"), cfg.aspectsVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.aspectsVisibility.pc = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Aspects Label"), cfg.hideAspectsLabelPc).setDefaultValue(false).setSaveConsumer(v -> cfg.hideAspectsLabelPc = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Aspects If None"), cfg.showAspectsIfNoneVisibility.showPc()).setDefaultValue(false).setSaveConsumer(v -> cfg.showAspectsIfNoneVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows 'Aspects: None' when there are no aspects.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.aspectsOrderPc).setDefaultValue(80).setMin(1).setMax(100).setSaveConsumer(v -> cfg.aspectsOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // The PC Marks sub-category mirrors the Custom HUD one, including an icon-size slider from
        // 6 to 32 with default 7.
        addSubCategory(pc, eb, "Marks",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Marks"), cfg.marksVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.marksVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows mark icons. Hidden when a Pokémon has no marks.")).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Marks Label"), cfg.hideMarksLabelPc).setDefaultValue(false).setSaveConsumer(v -> cfg.hideMarksLabelPc = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Marks If None"), cfg.showMarksIfNoneVisibility.showPc()).setDefaultValue(false).setSaveConsumer(v -> cfg.showMarksIfNoneVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows 'Marks: None' when there are no marks.")).build()),
                track(eb.startEnumSelector(net.minecraft.class_2561.method_43470("Marks Value"), CobblemonDetailViewerConfig.ValueMode.class, cfg.marksValueModePc).setDefaultValue(CobblemonDetailViewerConfig.ValueMode.ICONS).setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.ValueMode m ? net.minecraft.class_2561.method_43470(m.label()) : net.minecraft.class_2561.method_43470(String.valueOf(v))).setSaveConsumer(v -> cfg.marksValueModePc = v).build()),
                track(eb.startIntSlider(net.minecraft.class_2561.method_43470("Mark Icon Size"), cfg.markIconSizePc, 6, 32).setDefaultValue(7).setSaveConsumer(v -> cfg.markIconSizePc = v).setTooltip(net.minecraft.class_2561.method_43470("Size of mark icons in pixels.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.marksOrderPc).setDefaultValue(90).setMin(1).setMax(100).setSaveConsumer(v -> cfg.marksOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Level defaults to off here as well.
        addSubCategory(pc, eb, "Level",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Level"), cfg.levelVisibility.showPc()).setDefaultValue(false).setSaveConsumer(v -> cfg.levelVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Pokémon's level.")).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Hide Level Label"), cfg.hideLevelLabelPc).setDefaultValue(false).setSaveConsumer(v -> cfg.hideLevelLabelPc = v).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.levelOrderPc).setDefaultValue(20).setMin(1).setMax(100).setSaveConsumer(v -> cfg.levelOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // Gender with no priority or label toggle, as in the Custom HUD.
        addSubCategory(pc, eb, "Gender",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Gender"), cfg.genderVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.genderVisibility.pc = v).build()),
                track(eb.startEnumSelector(net.minecraft.class_2561.method_43470("Gender Rendering"), CobblemonDetailViewerConfig.GenderMode.class, cfg.genderModePc).setDefaultValue(CobblemonDetailViewerConfig.GenderMode.ICON).setEnumNameProvider(v -> v instanceof CobblemonDetailViewerConfig.GenderMode m ? net.minecraft.class_2561.method_43470(m.label()) : net.minecraft.class_2561.method_43470(String.valueOf(v))).setSaveConsumer(v -> cfg.genderModePc = v).setTooltip(net.minecraft.class_2561.method_43470("Text shows gender as text, Icon shows a colored symbol next to the name.")).build()));

        // PC HUD — Catch Task
        addSubCategory(pc, eb, "Catch Task",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Catch Task"), cfg.catchTaskVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.catchTaskVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Catch research task progress.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.catchTaskOrderPc).setDefaultValue(91).setMin(1).setMax(100).setSaveConsumer(v -> cfg.catchTaskOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // PC HUD — Defeat Task
        addSubCategory(pc, eb, "Defeat Task",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Defeat Task"), cfg.defeatTaskVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.defeatTaskVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Defeat research task progress.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.defeatTaskOrderPc).setDefaultValue(92).setMin(1).setMax(100).setSaveConsumer(v -> cfg.defeatTaskOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // PC HUD — Moves Seen Task
        addSubCategory(pc, eb, "Moves Seen Task",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Moves Seen Task"), cfg.movesSeenTaskVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.movesSeenTaskVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Moves Seen task progress.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.movesSeenTaskOrderPc).setDefaultValue(93).setMin(1).setMax(100).setSaveConsumer(v -> cfg.movesSeenTaskOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));
        // PC HUD — Other Tasks
        addSubCategory(pc, eb, "Other Tasks",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Other Tasks"), cfg.otherTasksVisibility.showPc()).setDefaultValue(true).setSaveConsumer(v -> cfg.otherTasksVisibility.pc = v).setTooltip(net.minecraft.class_2561.method_43470("Shows all other research tasks.")).build()),
                track(eb.startIntField(net.minecraft.class_2561.method_43470("Order Priority"), cfg.otherTasksOrderPc).setDefaultValue(94).setMin(1).setMax(100).setSaveConsumer(v -> cfg.otherTasksOrderPc = v).setTooltip(net.minecraft.class_2561.method_43470("Sets the display order for this field. Lower values appear first.")).build()));

        // Plain PC HUD entry added above the deferred sub-categories; it writes
        // caughtIconVisibility.pc.
        pc.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show Caught Pokémon Icon"),
                        cfg.caughtIconVisibility.showPc()
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.caughtIconVisibility.pc = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Shows the caught Poké Ball icon. Disabling also skips caught checks."))
                .build()));
        // Writes pcDuplicatesVisibility.pc, which also feeds showPcDuplicateCount on save.
        pc.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show PC Duplicate Count"),
                        cfg.pcDuplicatesVisibility.showPc()
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.pcDuplicatesVisibility.pc = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Shows the duplicate count. Disabling also skips PC duplicate scanning."))
                .build()));
        pc.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Auto-Size Min Width"),
                        cfg.autoSizeMinWidthPc,
                        100, 800
                )
                .setDefaultValue(140)
                .setSaveConsumer(v -> {
                    // Same lift rule as the Custom HUD minimum, applied to the PC width fields.
                    cfg.autoSizeMinWidthPc = v;
                    if (cfg.autoSizeMinWidthPc > cfg.autoSizeMaxWidthPc) {
                        cfg.autoSizeMaxWidthPc = cfg.autoSizeMinWidthPc;
                    }
                })
                .setTooltip(net.minecraft.class_2561.method_43470("Minimum auto-size width in pixels."))
                .build()));
        // Mirror rule for the PC HUD. A maximum moved below the minimum pulls the minimum down to it.
        pc.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Auto-Size Max Width"),
                        cfg.autoSizeMaxWidthPc,
                        100, 800
                )
                .setDefaultValue(310)
                .setSaveConsumer(v -> {
                    // PC version of the guard. For example, with a snapshot max of 300, leaving
                    // max at 300 while raising min to 500 keeps the lifted 500 instead of storing
                    // 300.
                    if (v == configSnapshot.autoSizeMaxWidthPc && v < cfg.autoSizeMinWidthPc) return;
                    cfg.autoSizeMaxWidthPc = v;
                    if (cfg.autoSizeMaxWidthPc < cfg.autoSizeMinWidthPc) {
                        cfg.autoSizeMinWidthPc = cfg.autoSizeMaxWidthPc;
                    }
                })
                .setTooltip(net.minecraft.class_2561.method_43470("Maximum auto-size width in pixels."))
                .build()));
        // Type icon size on a 6 to 32 slider, default 7, written to typeIconSizePc.
        pc.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Pokémon Type Icon Size"),
                        cfg.typeIconSizePc,
                        6, 32
                )
                .setDefaultValue(7)
                .setSaveConsumer(v -> cfg.typeIconSizePc = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Size of type icons in pixels."))
                .build()));
        // Poke Ball icon size on a 6 to 32 slider, default 11, written to pokeBallIconSizePc.
        pc.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Poke Ball Icon Size"),
                        cfg.pokeBallIconSizePc,
                        6, 32
                )
                .setDefaultValue(11)
                .setSaveConsumer(v -> cfg.pokeBallIconSizePc = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Size of the Poké Ball icon in pixels."))
                .build()));
        // PC Icon Size — PC HUD
        pc.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("PC Icon Size"),
                        cfg.pcIconSizePc,
                        6, 32
                )
                .setDefaultValue(11)
                .setSaveConsumer(v -> cfg.pcIconSizePc = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Size of the PC icon in pixels."))
                .build()));
        // Column Split — PC HUD
        pc.addEntry(track(eb.startIntSlider(
                        net.minecraft.class_2561.method_43470("Number of Columns before Splitting"),
                        cfg.leftColumnFieldsPc,
                        1, 20
                )
                .setDefaultValue(3)
                .setSaveConsumer(v -> cfg.leftColumnFieldsPc = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Number of fields in the left column before splitting to a second column."))
                .build()));
        // Last plain PC HUD entry; the flush below places every sub-category after it.
        pc.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Hide Unknown (???) Fields"),
                        cfg.hideUnknownFieldsPc
                )
                .setDefaultValue(false)
                .setSaveConsumer(v -> cfg.hideUnknownFieldsPc = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Hides fields that would only show ??? instead of displaying them."))
                .build()));

        // Add the held-back PC HUD sub-categories after its plain entries.
        flushDeferredSubCategories(pc);

        // No ref points at this category, so its sub-categories are added on the spot. The screen
        // shows Use Jade, then nine sub-categories from Size to Gender, then four plain toggles.
        // Jade entries hold only visibility toggles, with no label, order or size settings.
        var jade = builder.getOrCreateCategory(net.minecraft.class_2561.method_43470("Jade HUD"));
        // Plain flag, off by default, copied into useJade.
        jade.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Use Jade for Cobblemon"),
                        cfg.useJade
                )
                .setDefaultValue(false)
                .setSaveConsumer(v -> cfg.useJade = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Enables Jade tooltips for Cobblemon Pokémon. Turn off to only use the Custom HUD."))
                .build()));
        // Jade HUD — Size
        addSubCategory(jade, eb, "Size",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Size"), cfg.sizeVisibility.showJade()).setDefaultValue(true).setSaveConsumer(v -> cfg.sizeVisibility.jade = v).build()));
        // Jade HUD — Level
        addSubCategory(jade, eb, "Level",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Level"), cfg.levelVisibility.showJade()).setDefaultValue(false).setSaveConsumer(v -> cfg.levelVisibility.jade = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Pokémon's level.")).build()));
        // Jade HUD — Type
        addSubCategory(jade, eb, "Type",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Type"), cfg.typeVisibility.showJade()).setDefaultValue(true).setSaveConsumer(v -> cfg.typeVisibility.jade = v).setTooltip(net.minecraft.class_2561.method_43470("Shows the Pokémon's battle types.")).build()));
        // Jade HUD — Tera Type
        addSubCategory(jade, eb, "Tera Type",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Tera Type"), cfg.teraTypeVisibility.showJade()).setDefaultValue(true).setSaveConsumer(v -> cfg.teraTypeVisibility.jade = v).build()));
        // Jade HUD — Ability
        addSubCategory(jade, eb, "Ability",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Ability"), cfg.abilityVisibility.showJade()).setDefaultValue(true).setSaveConsumer(v -> cfg.abilityVisibility.jade = v).build()));
        // Jade HUD — Nature
        addSubCategory(jade, eb, "Nature",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Nature"), cfg.natureVisibility.showJade()).setDefaultValue(true).setSaveConsumer(v -> cfg.natureVisibility.jade = v).build()));
        // Jade HUD — Aspects
        addSubCategory(jade, eb, "Aspects",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Aspects"), cfg.aspectsVisibility.showJade()).setDefaultValue(true).setSaveConsumer(v -> cfg.aspectsVisibility.jade = v).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Aspects If None"), cfg.showAspectsIfNoneVisibility.showJade()).setDefaultValue(false).setSaveConsumer(v -> cfg.showAspectsIfNoneVisibility.jade = v).setTooltip(net.minecraft.class_2561.method_43470("Shows 'Aspects: None' when there are no aspects.")).build()));
        // Jade HUD — Marks
        addSubCategory(jade, eb, "Marks",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Marks"), cfg.marksVisibility.showJade()).setDefaultValue(true).setSaveConsumer(v -> cfg.marksVisibility.jade = v).setTooltip(net.minecraft.class_2561.method_43470("Shows mark icons. Hidden when a Pokémon has no marks.")).build()),
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Marks If None"), cfg.showMarksIfNoneVisibility.showJade()).setDefaultValue(false).setSaveConsumer(v -> cfg.showMarksIfNoneVisibility.jade = v).setTooltip(net.minecraft.class_2561.method_43470("Shows 'Marks: None' when there are no marks.")).build()));
        // Jade HUD — Gender
        addSubCategory(jade, eb, "Gender",
                track(eb.startBooleanToggle(net.minecraft.class_2561.method_43470("Show Gender"), cfg.genderVisibility.showJade()).setDefaultValue(true).setSaveConsumer(v -> cfg.genderVisibility.jade = v).build()));
        // For Jade, Owner is a plain entry rather than a sub-category; it writes
        // ownerVisibility.jade.
        jade.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show Owner"),
                        cfg.ownerVisibility.showJade()
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.ownerVisibility.jade = v)
                .setTooltip(net.minecraft.class_2561.method_43470("Shows the Pokémon's owner."))
                .build()));
        // Writes caughtIconVisibility.jade, which also counts toward showCaughtIcon on save.
        jade.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show Caught Pokémon Icon"),
                        cfg.caughtIconVisibility.showJade()
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.caughtIconVisibility.jade = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Shows the caught Poké Ball icon. Disabling also skips caught checks."))
                .build()));
        // Writes pcDuplicatesVisibility.jade, the third per-HUD flag feeding showPcDuplicateCount.
        jade.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Show PC Duplicate Count"),
                        cfg.pcDuplicatesVisibility.showJade()
                )
                .setDefaultValue(true)
                .setSaveConsumer(v -> cfg.pcDuplicatesVisibility.jade = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Shows the duplicate count. Disabling also skips PC duplicate scanning."))
                .build()));
        // Plain flag, off by default, copied into hideUnknownFieldsJade.
        jade.addEntry(track(eb.startBooleanToggle(
                        net.minecraft.class_2561.method_43470("Hide Unknown (???) Fields"),
                        cfg.hideUnknownFieldsJade
                )
                .setDefaultValue(false)
                .setSaveConsumer(v -> cfg.hideUnknownFieldsJade = v)
                .setTooltip(net.minecraft.class_2561.method_43470(
                        "Hides fields that would only show ??? instead of displaying them."))
                .build()));

        // Runs when the screen is saved. It reads the visibility flags that the entries' consumers
        // have written.
        builder.setSavingRunnable(() -> {
            // Marks the session as saved, so a later restoreIfNotSaved keeps these values instead
            // of restoring the snapshot.
            wasSaved = true;
            // Calls SettingsPreviewPokemon.clear() before the summary fields are derived and the
            // config is written.
            SettingsPreviewPokemon.clear();
            // Nine fields (size, ability, nature, tera type, aspects, marks, type, level and
            // owner) each get a DisplayMode from fromBooleans, given whether showAnyHud() and
            // showPc() report true. Gender and the task visibilities get no such field.
            cfg.sizeMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.sizeVisibility.showAnyHud(), cfg.sizeVisibility.showPc());
            cfg.abilityMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.abilityVisibility.showAnyHud(), cfg.abilityVisibility.showPc());
            cfg.natureMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.natureVisibility.showAnyHud(), cfg.natureVisibility.showPc());
            cfg.teraTypeMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.teraTypeVisibility.showAnyHud(), cfg.teraTypeVisibility.showPc());
            cfg.aspectsMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.aspectsVisibility.showAnyHud(), cfg.aspectsVisibility.showPc());
            cfg.marksMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.marksVisibility.showAnyHud(), cfg.marksVisibility.showPc());
            cfg.typeMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.typeVisibility.showAnyHud(), cfg.typeVisibility.showPc());
            cfg.levelMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.levelVisibility.showAnyHud(), cfg.levelVisibility.showPc());
            cfg.ownerMode = CobblemonDetailViewerConfig.DisplayMode.fromBooleans(cfg.ownerVisibility.showAnyHud(), cfg.ownerVisibility.showPc());
            // Each of these four flags is true as soon as either showAnyHud() or showPc() is true.
            // For example, false and true gives true, and only false for both gives false.
            cfg.showCaughtIcon = cfg.caughtIconVisibility.showAnyHud() || cfg.caughtIconVisibility.showPc();
            cfg.showPcDuplicateCount = cfg.pcDuplicatesVisibility.showAnyHud() || cfg.pcDuplicatesVisibility.showPc();
            cfg.showAspectsIfNone = cfg.showAspectsIfNoneVisibility.showAnyHud() || cfg.showAspectsIfNoneVisibility.showPc();
            cfg.showMarksIfNone = cfg.showMarksIfNoneVisibility.showAnyHud() || cfg.showMarksIfNoneVisibility.showPc();
            // Written after the summary fields are set, so the saved file includes them.
            CobblemonDetailViewerConfig.save();
        });

        // build returns the finished Cloth screen as class_437, with the saving runnable and
        // parent already attached.
        return builder.build();
    }
}
