/*
 * Holds every client-side display setting for the detail viewer as public fields on one shared
 * instance, and reads and writes them as pretty-printed JSON in the Fabric config directory.
 * load() parses the file by hand key by key rather than through Gson binding, then clamps each
 * value, upgrades older key layouts and versions, and swaps the result into INSTANCE. If a
 * migration ran, it writes the file back with save(). save() serializes INSTANCE through
 * SAVE_GSON. takeSnapshot and restoreSnapshot let the caller copy the settings and put that copy
 * back as INSTANCE, for example to undo edits.
 */
package com.velnozo;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stores and loads all runtime settings from disk.
 */
@Environment(EnvType.CLIENT)
public final class CobblemonDetailViewerConfig {

	private static boolean shouldSkipLegacyBoolean(FieldAttributes f) {
		String name = f.getName();
		return "showCaughtIcon".equals(name)
				|| "showPcDuplicateCount".equals(name)
				|| "showMarksIfNone".equals(name)
				|| "showAspectsIfNone".equals(name);
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Writer used by save(); pretty printing keeps the file hand-editable, and the exclusion
	 * filter drops the four legacy booleans so their keys carry the visibility objects.
	 */
	private static final Gson SAVE_GSON = new GsonBuilder()
			.setPrettyPrinting()
			.addSerializationExclusionStrategy(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					return shouldSkipLegacyBoolean(f);
				}
				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			})
			.addDeserializationExclusionStrategy(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					return shouldSkipLegacyBoolean(f);
				}
				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			})
			.create();
	/**
	 * Resolved against the Fabric config directory by getPath().
	 */
	private static final String FILE_NAME = "cobblemon-detail-viewer.json";
	/**
	 * Stamped into configVersion of every new instance; load() compares the file's version against
	 * the 1.6.2 and 1.6.3 thresholds to decide which migrations to run.
	 */
	public static final String CURRENT_MOD_CONFIG_VERSION = "1.6.3";

	/**
	 * Chooses which on-screen HUD style is active; isJadeMode and isCustomWindowMode test it, and
	 * load() derives it from showWorldPanel when the file has no windowMode key.
	 */
	@Environment(EnvType.CLIENT)
	public enum WindowMode {
		JADE("Jade HUD"),
		CUSTOM("Custom HUD");

		private final String label;
		WindowMode(String label) { this.label = label; }
		public String label() { return label; }

		/**
		 * With two constants this toggles: JADE gives CUSTOM and CUSTOM gives JADE.
		 */
		public WindowMode next() {
			return this == JADE ? CUSTOM : JADE;
		}

		/**
		 * Accepts either the constant name or the label, case-insensitively, so "custom", "CUSTOM"
		 * and "custom hud" all give CUSTOM. Null or any other text returns the fallback, which is
		 * how load() keeps the default for a missing or mistyped key.
		 */
		public static WindowMode parse(String s, WindowMode fallback) {
			if (s == null) return fallback;
			for (WindowMode m : values()) {
				if (m.name().equalsIgnoreCase(s) || m.label.equalsIgnoreCase(s)) return m;
			}
			return fallback;
		}
	}

	/**
	 * Older per-field setting that chose between one shared HUD flag and the PC HUD. load() now
	 * recomputes it from the matching HudVisibility, so it mirrors that object rather than driving
	 * it.
	 */
	@Environment(EnvType.CLIENT)
	public enum DisplayMode {
		HUD_PC("HUD + PC HUD"),
		HUD("HUD"),
		PC("PC HUD"),
		NONE("None");

		private final String label;
		DisplayMode(String label) { this.label = label; }
		public String label() { return label; }

		/**
		 * Both Jade and Custom HUDs count as HUD here; HudVisibility.fromDisplayMode copies this
		 * one flag into both.
		 */
		public boolean showHud() {
			return this == HUD_PC || this == HUD;
		}

		public boolean showPc() {
			return this == HUD_PC || this == PC;
		}

		/**
		 * Cycles HUD_PC, HUD, PC, NONE and back to HUD_PC.
		 */
		public DisplayMode next() {
			return switch (this) {
				case HUD_PC -> HUD;
				case HUD -> PC;
				case PC -> NONE;
				case NONE -> HUD_PC;
			};
		}

		/**
		 * Same name-or-label matching as the other enums, e.g. "hud + pc hud" and "hud_pc" both
		 * give HUD_PC.
		 */
		public static DisplayMode parse(String s, DisplayMode fallback) {
			if (s == null) return fallback;
			for (DisplayMode m : values()) {
				if (m.name().equalsIgnoreCase(s) || m.label.equalsIgnoreCase(s)) return m;
			}
			return fallback;
		}

		/**
		 * Maps a plain true/false from older files: true or null gives HUD_PC (shown everywhere),
		 * false gives NONE.
		 */
		public static DisplayMode fromLegacyBoolean(Boolean b) {
			if (b == null) return HUD_PC;
			return b ? HUD_PC : NONE;
		}

		/**
		 * Inverse of showHud/showPc: (true, false) gives HUD, (false, true) gives PC, (false,
		 * false) gives NONE.
		 */
		public static DisplayMode fromBooleans(boolean showHud, boolean showPc) {
			if (showHud && showPc) return HUD_PC;
			if (showHud) return HUD;
			if (showPc) return PC;
			return NONE;
		}
	}
	/**
	 * Whether a value is drawn as icons, text or both; shared and per-HUD copies exist, and parse
	 * falls back to the given default on null or unknown text.
	 */
	@Environment(EnvType.CLIENT)
	public enum ValueMode {
		ICONS("Icons"),
		TEXT("Text"),
		BOTH("Icons + Text");

		private final String label;
		ValueMode(String label) { this.label = label; }
		public String label() { return label; }

		public static ValueMode parse(String s, ValueMode fallback) {
			if (s == null) return fallback;
			for (ValueMode m : values()) {
				if (m.name().equalsIgnoreCase(s) || m.label.equalsIgnoreCase(s)) return m;
			}
			return fallback;
		}
	}

	@Environment(EnvType.CLIENT)
	public enum GenderMode {
		TEXT("Text"),
		ICON("Icon");

		private final String label;
		GenderMode(String label) { this.label = label; }
		public String label() { return label; }

		public static GenderMode parse(String s, GenderMode fallback) {
			if (s == null) return fallback;
			for (GenderMode m : values()) {
				if (m.name().equalsIgnoreCase(s) || m.label.equalsIgnoreCase(s)) return m;
			}
			return fallback;
		}
	}

	/**
	 * Which name to show; load() defaults both per-HUD fields to SPECIES when the key is missing
	 * or unrecognized.
	 */
	@Environment(EnvType.CLIENT)
	public enum NameDisplay {
		SPECIES("Species Name"),
		NICKNAME("Nickname"),
		BOTH("Both");

		private final String label;
		NameDisplay(String label) { this.label = label; }
		public String label() { return label; }

		public static NameDisplay parse(String s, NameDisplay fallback) {
			if (s == null) return fallback;
			for (NameDisplay m : values()) {
				if (m.name().equalsIgnoreCase(s) || m.label.equalsIgnoreCase(s)) return m;
			}
			return fallback;
		}
	}

	/**
	 * Per-surface switch for one displayed field: the Jade HUD, the Custom HUD and the PC HUD.
	 * Gson writes it as a nested object with keys jade, custom and pc, which is the layout
	 * loadHudVisibility reads back.
	 */
	@Environment(EnvType.CLIENT)
	public static final class HudVisibility {
		public boolean jade;
		public boolean custom;
		public boolean pc;

		/**
		 * No-argument form shows on all three surfaces; it also gives Gson a constructor to use.
		 */
		public HudVisibility() {
			this(true, true, true);
		}

		public HudVisibility(boolean jade, boolean custom, boolean pc) {
			this.jade = jade;
			this.custom = custom;
			this.pc = pc;
		}

		public static HudVisibility all(boolean enabled) {
			return new HudVisibility(enabled, enabled, enabled);
		}

		/**
		 * Spreads a DisplayMode onto three surfaces: both HUD flags take showHud(). E.g. HUD gives
		 * (true, true, false). A null mode means all on.
		 */
		public static HudVisibility fromDisplayMode(DisplayMode mode) {
			if (mode == null) return new HudVisibility(true, true, true);
			return new HudVisibility(mode.showHud(), mode.showHud(), mode.showPc());
		}

		/**
		 * Fresh object with the same flags; takeSnapshot and loadHudVisibility use it so that
		 * later edits to one instance don't reach another that shares the reference.
		 */
		public HudVisibility copy() {
			return new HudVisibility(jade, custom, pc);
		}

		public boolean showJade() {
			return jade;
		}

		public boolean showCustom() {
			return custom;
		}

		public boolean showPc() {
			return pc;
		}

		/**
		 * PC is excluded; load() passes this as the single HUD flag to DisplayMode.fromBooleans,
		 * so (false, true, false) becomes HUD and the Jade/Custom split is not kept in the mode.
		 */
		public boolean showAnyHud() {
			return jade || custom;
		}
	}

	/**
	 * Never copied from the file by load(); an instance always starts with the current version
	 * string.
	 */
	public String configVersion = CURRENT_MOD_CONFIG_VERSION;
	/**
	 * Position of the panel that pcDefaultCentered belongs to; load() resets both coordinates to
	 * -1 when it re-centers that panel, and -1 stands for the centered default.
	 */
	public int panelX = -1;
	public int panelY = -1;
	/**
	 * load() replaces a width outside 140..420 with 210, and a height outside 70..320 with 96;
	 * they are not clamped. E.g. 500 becomes 210, not 420.
	 */
	public int panelWidth = 210;
	public int panelHeight = 96;
	/**
	 * Position and size of the panel tied to customDefaultCentered, with the same -1 and size
	 * rules as panelX.
	 */
	public int worldPanelX = -1;
	public int worldPanelY = -1;
	public int worldPanelWidth = 210;
	public int worldPanelHeight = 96;
	/**
	 * Files lacking either centered key get it set to true on load, regardless of the stored
	 * position.
	 */
	public boolean pcDefaultCentered = true;
	public boolean customDefaultCentered = true;
	/**
	 * Legacy flat flags. They are never written because SAVE_GSON skips them. load() recomputes
	 * them as true whenever the matching visibility shows on any surface.
	 */
	public boolean showCaughtIcon = true;
	public boolean showPcDuplicateCount = true;
	/**
	 * Window opacity; load() clamps it to 64..255, so 10 becomes 64.
	 */
	public int pcWindowAlpha = 235;
	public int customWindowAlpha = 235;
	public boolean moveWindows = false;

	/**
	 * When true, the Custom HUD hides mounted Pokémon.
	 */
	public boolean hideMountedPokemonInCustomHud = true;

	/**
	 * Runtime-only (not saved): lets the Custom HUD preview be drawn while its settings are open.
	 */
	public transient boolean showCustomHudInSettings = false;

	/**
	 * Transient like the Custom HUD flag above, so Gson neither writes nor reads it, and
	 * takeSnapshot leaves it at false in the copy.
	 */
	public transient boolean showPcHudInSettings = false;

	/**
	 * Only read to pick windowMode when the file has no windowMode key: true gives CUSTOM, false
	 * gives JADE.
	 */
	public boolean showWorldPanel = false;
	public boolean showInJade = true;
	public WindowMode windowMode = WindowMode.JADE;

	/**
	 * Java runs field initializers in textual order, so these modes must stay above the visibility
	 * fields that read them; moved below, they would still be null there and fromDisplayMode(null)
	 * would switch every surface on.
	 */
	public DisplayMode sizeMode = DisplayMode.HUD_PC;
	public DisplayMode abilityMode = DisplayMode.HUD_PC;
	public DisplayMode natureMode = DisplayMode.HUD_PC;
	public DisplayMode teraTypeMode = DisplayMode.HUD_PC;
	public DisplayMode aspectsMode = DisplayMode.HUD_PC;
	public DisplayMode marksMode = DisplayMode.HUD_PC;
	public DisplayMode typeMode = DisplayMode.HUD;
	public DisplayMode levelMode = DisplayMode.HUD;
	/**
	 * The JSON key "showSize" holds this nested object. In older files it may still be a bare
	 * boolean, which load() turns into a mode through fromLegacyBoolean.
	 */
	@SerializedName("showSize") public HudVisibility sizeVisibility = HudVisibility.fromDisplayMode(sizeMode);
	@SerializedName("showAbility") public HudVisibility abilityVisibility = HudVisibility.fromDisplayMode(abilityMode);
	@SerializedName("showNature") public HudVisibility natureVisibility = HudVisibility.fromDisplayMode(natureMode);
	@SerializedName("showTeraType") public HudVisibility teraTypeVisibility = HudVisibility.fromDisplayMode(teraTypeMode);
	@SerializedName("showAspects") public HudVisibility aspectsVisibility = HudVisibility.fromDisplayMode(aspectsMode);
	@SerializedName("showMarks") public HudVisibility marksVisibility = HudVisibility.fromDisplayMode(marksMode);
	@SerializedName("showType") public HudVisibility typeVisibility = HudVisibility.fromDisplayMode(typeMode);
	@SerializedName("showLevel") public HudVisibility levelVisibility = HudVisibility.fromDisplayMode(levelMode);
	public ValueMode typeValueMode = ValueMode.ICONS;
	public ValueMode teraTypeValueMode = ValueMode.ICONS;
	public ValueMode marksValueMode = ValueMode.ICONS;
	public boolean showMarksIfNone = false;
	public boolean showAspectsIfNone = false;
	/**
	 * Built from the boolean declared just above, so that boolean must stay declared first; the
	 * JSON key is the boolean's own name, which SAVE_GSON leaves to this field.
	 */
	@SerializedName("showMarksIfNone") public HudVisibility showMarksIfNoneVisibility = HudVisibility.all(showMarksIfNone);
	@SerializedName("showAspectsIfNone") public HudVisibility showAspectsIfNoneVisibility = HudVisibility.all(showAspectsIfNone);
	/**
	 * Shared label switches; load() uses each one as the default for its Custom and Pc copy when
	 * those keys are missing.
	 */
	public boolean hideSizeLabel = false;
	public boolean hideAbilityLabel = false;
	public boolean hideNatureLabel = false;
	public boolean hideTypeLabel = false;
	public boolean hideTeraTypeLabel = false;
	public boolean hideAspectsLabel = false;
	public boolean hideMarksLabel = false;
	public boolean hideLevelLabel = false;
	/**
	 * Per-HUD label switches; with no key in the file, each inherits the shared hide*Label value
	 * just loaded.
	 */
	public boolean hideSizeLabelCustom = false;
	public boolean hideSizeLabelPc = false;
	public boolean hideAbilityLabelCustom = false;
	public boolean hideAbilityLabelPc = false;
	public boolean hideNatureLabelCustom = false;
	public boolean hideNatureLabelPc = false;
	public boolean hideTypeLabelCustom = false;
	public boolean hideTypeLabelPc = false;
	public boolean hideTeraTypeLabelCustom = false;
	public boolean hideTeraTypeLabelPc = false;
	public boolean hideAspectsLabelCustom = false;
	public boolean hideAspectsLabelPc = false;
	public boolean hideMarksLabelCustom = false;
	public boolean hideMarksLabelPc = false;
	public boolean hideLevelLabelCustom = false;
	public boolean hideLevelLabelPc = false;
	/**
	 * These three fall back to false on load, not to the field initializer.
	 */
	public boolean hideUnknownFieldsJade = false;
	public boolean hideUnknownFieldsCustom = false;
	public boolean hideUnknownFieldsPc = false;
	/**
	 * Per-HUD value modes; missing or unknown entries inherit the shared typeValueMode,
	 * teraTypeValueMode or marksValueMode.
	 */
	public ValueMode typeValueModeCustom = ValueMode.ICONS;
	public ValueMode typeValueModePc = ValueMode.ICONS;
	public ValueMode teraTypeValueModeCustom = ValueMode.ICONS;
	public ValueMode teraTypeValueModePc = ValueMode.ICONS;
	public ValueMode marksValueModeCustom = ValueMode.ICONS;
	public ValueMode marksValueModePc = ValueMode.ICONS;
	/**
	 * Per-HUD icon sizes inherit the shared size when absent and are clamped to 6..32.
	 */
	public int typeIconSizeCustom = 7;
	public int typeIconSizePc = 7;
	public int markIconSizeCustom = 7;
	public int markIconSizePc = 7;
	public int overlayItemIconSizeCustom = 16;
	public int overlayItemIconSizePc = 16;
	/**
	 * When absent, the poké ball and PC icon sizes default to the per-HUD overlay item size, not
	 * to their own initializer; e.g. a file with overlayItemIconSizePc 20 and no
	 * pokeBallIconSizePc loads 20.
	 */
	public int pokeBallIconSizeCustom = 11;
	public int pokeBallIconSizePc = 11;
	public int pcIconSizeCustom = 11;
	public int pcIconSizePc = 11;
	/**
	 * Clamped to 1..20 on load.
	 */
	public int leftColumnFieldsCustom = 5;
	public int leftColumnFieldsPc = 5;
	/**
	 * Both bar limits are clamped to 1..20 on load, so 0 becomes 1 and 50 becomes 20.
	 */
	public int maxHealthBarsCustom = 4;
	public int maxHealthBarsPc = 10;
	public int maxArmorBarsCustom = 10;
	public int maxArmorBarsPc = 10;
	public GenderMode genderModeCustom = GenderMode.ICON;
	public GenderMode genderModePc = GenderMode.ICON;
	public NameDisplay nameDisplayCustom = NameDisplay.SPECIES;
	public NameDisplay nameDisplayPc = NameDisplay.SPECIES;
	/**
	 * Per-HUD auto-size widths inherit the shared autoSizeMinWidth/autoSizeMaxWidth and are
	 * clamped to 100..800.
	 */
	public int autoSizeMinWidthCustom = 140;
	public int autoSizeMinWidthPc = 140;
	public int autoSizeMaxWidthCustom = 310;
	public int autoSizeMaxWidthPc = 310;
	/**
	 * Order priorities are clamped to 1..100 on load; equal values such as size and gender on the
	 * Custom HUD (both 50) are allowed.
	 */
	public int sizeOrderCustom = 50;
	public int sizeOrderPc = 10;
	public int abilityOrderCustom = 30;
	public int abilityOrderPc = 20;
	public int natureOrderCustom = 70;
	public int natureOrderPc = 30;
	public int typeOrderCustom = 10;
	public int typeOrderPc = 1;
	public int teraTypeOrderCustom = 60;
	public int teraTypeOrderPc = 60;
	public int aspectsOrderCustom = 80;
	public int aspectsOrderPc = 80;
	public int marksOrderCustom = 90;
	public int marksOrderPc = 90;
	public int levelOrderCustom = 20;
	public int levelOrderPc = 20;
	public int genderOrderCustom = 50;
	public int genderOrderPc = 50;
	public int ownerOrderCustom = 40;
	public int ownerOrderPc = 40;
	/**
	 * Only a Custom HUD value exists for this one; there is no Pc counterpart.
	 */
	public int healthArmorOrderCustom = 1;
	public int catchTaskOrderCustom = 91;
	public int catchTaskOrderPc = 91;
	public int defeatTaskOrderCustom = 92;
	public int defeatTaskOrderPc = 92;
	public int movesSeenTaskOrderCustom = 93;
	public int movesSeenTaskOrderPc = 93;
	public int otherTasksOrderCustom = 94;
	public int otherTasksOrderPc = 94;
	public boolean showHealthArmorCustom = true;
	public boolean hideOwnerLabelCustom = false;
	/**
	 * Its fallback on load comes from a bare "showGender" boolean in older files, applied to all
	 * three surfaces.
	 */
	@SerializedName("showGender") public HudVisibility genderVisibility = HudVisibility.all(true);
	/**
	 * Read before ownerVisibility so it can serve as that object's fallback, then recomputed from
	 * it.
	 */
	public DisplayMode ownerMode = DisplayMode.HUD;
	/**
	 * Matches fromDisplayMode(HUD): shown on both HUDs, hidden on the PC HUD.
	 */
	@SerializedName("showOwner") public HudVisibility ownerVisibility = new HudVisibility(true, true, false);
	/**
	 * Shared gender style; the per-HUD genderModeCustom and genderModePc inherit it when their
	 * keys are missing.
	 */
	public GenderMode genderMode = GenderMode.ICON;
	public boolean pushDownForBossBars = true;
	/**
	 * load() maps NaN, infinity and negatives to 0 and caps the value at 64; files older than
	 * 1.6.2 are reset to 3.0.
	 */
	public double extendedEntityReach = 3.0D;
	public boolean advancedView = false;
	public boolean useJade = false;

	/**
	 * Shared bounds, each clamped to 100..800; if min ends up above max, min is lowered to max,
	 * e.g. 500/300 becomes 300/300.
	 */
	public int autoSizeMinWidth = 140;
	public int autoSizeMaxWidth = 310;

	public boolean deltaShinySymbol = false;
	public boolean showShinyAlphaBorder = true;

	/**
	 * Colors are plain 0xRRGGBB; any alpha byte is masked off on load.
	 */
	public int specialTextColor = 0xFFD700;
	public int shalphaBorderColor = 0xFFD700;
	public int dividerColor = 0x333333;

	/**
	 * Percent of normal text size; load() clamps it to 30..200.
	 */
	public int fontSizePercent = 100;
	/**
	 * Converts the percent to a multiplier and clamps again to 0.30..2.00, which also covers
	 * values set at runtime; e.g. 250 gives 2.0 and 15 gives 0.30.
	 */
	public float getFontScale() {
		return Math.max(0.30f, Math.min(2.00f, this.fontSizePercent / 100.0f));
	}

	/**
	 * Shared icon sizes; they feed the per-HUD defaults during load.
	 */
	public int typeIconSize = 7;
	public int markIconSize = 7;
	public int overlayItemIconSize = 16;
	/**
	 * Only 5, 10 or 20 survive loading; any other number, e.g. 7, becomes 5.
	 */
	public int cacheRefreshTicks = 5;
	/**
	 * Clamped to 5..180 seconds on load.
	 */
	public int pcScanTimeLimitSeconds = 5;
	public boolean enablePcDuplicateCache = true;
	public boolean enableDeltaAutoRehandshake = true;
	/**
	 * Not range-clamped on load; only min above max is corrected, by lowering min, e.g. 8 and 5
	 * become 5 and 5.
	 */
	public int deltaCheckIntervalMinSeconds = 3;
	public int deltaCheckIntervalMaxSeconds = 5;
	public boolean showDebugLogs = false;

	/**
	 * Owns the "showCaughtIcon" key, which SAVE_GSON frees by skipping the boolean field of that
	 * name; an older bare boolean there becomes the all-surfaces fallback.
	 */
	@SerializedName("showCaughtIcon") public HudVisibility caughtIconVisibility = HudVisibility.all(true);
	@SerializedName("showPcDuplicateCount") public HudVisibility pcDuplicatesVisibility = HudVisibility.all(true);
	/**
	 * Task rows default to shown everywhere and have no legacy form; only the nested or flat
	 * per-surface keys change them.
	 */
	@SerializedName("showCatchTask") public HudVisibility catchTaskVisibility = HudVisibility.all(true);
	@SerializedName("showDefeatTask") public HudVisibility defeatTaskVisibility = HudVisibility.all(true);
	@SerializedName("showMovesSeenTask") public HudVisibility movesSeenTaskVisibility = HudVisibility.all(true);
	@SerializedName("showOtherTasks") public HudVisibility otherTasksVisibility = HudVisibility.all(true);

	/**
	 * load() and restoreSnapshot replace this reference instead of mutating it, so a reference
	 * held from before either call still points at the old object.
	 */
	public static CobblemonDetailViewerConfig INSTANCE = new CobblemonDetailViewerConfig();

	/**
	 * Private, so instances only come from this class: INSTANCE, load() and takeSnapshot().
	 */
	private CobblemonDetailViewerConfig() {
	}

	/**
	 * Copies each persisted field from the current INSTANCE into a new object. Primitives, strings
	 * and enums are assigned directly. Each HudVisibility is copied with copy(), because those
	 * objects are mutable and would otherwise be shared, letting edits to INSTANCE leak into the
	 * snapshot. The transient preview flags are not copied and stay false. A field added to the
	 * class must be added here too, or the snapshot keeps its initializer value.
	 */
	static CobblemonDetailViewerConfig takeSnapshot() {
		CobblemonDetailViewerConfig s = new CobblemonDetailViewerConfig();
		CobblemonDetailViewerConfig src = INSTANCE;

		s.configVersion = src.configVersion;
		s.panelX = src.panelX;
		s.panelY = src.panelY;
		s.panelWidth = src.panelWidth;
		s.panelHeight = src.panelHeight;
		s.worldPanelX = src.worldPanelX;
		s.worldPanelY = src.worldPanelY;
		s.worldPanelWidth = src.worldPanelWidth;
		s.worldPanelHeight = src.worldPanelHeight;
		s.pcDefaultCentered = src.pcDefaultCentered;
		s.customDefaultCentered = src.customDefaultCentered;
		s.showCaughtIcon = src.showCaughtIcon;
		s.showPcDuplicateCount = src.showPcDuplicateCount;
		s.pcWindowAlpha = src.pcWindowAlpha;
		s.customWindowAlpha = src.customWindowAlpha;
		s.moveWindows = src.moveWindows;
		s.hideMountedPokemonInCustomHud = src.hideMountedPokemonInCustomHud;
		s.showWorldPanel = src.showWorldPanel;
		s.showInJade = src.showInJade;
		s.windowMode = src.windowMode;
		s.sizeMode = src.sizeMode;
		s.abilityMode = src.abilityMode;
		s.natureMode = src.natureMode;
		s.teraTypeMode = src.teraTypeMode;
		s.aspectsMode = src.aspectsMode;
		s.marksMode = src.marksMode;
		s.typeMode = src.typeMode;
		s.levelMode = src.levelMode;
		s.sizeVisibility = src.sizeVisibility.copy();
		s.abilityVisibility = src.abilityVisibility.copy();
		s.natureVisibility = src.natureVisibility.copy();
		s.teraTypeVisibility = src.teraTypeVisibility.copy();
		s.aspectsVisibility = src.aspectsVisibility.copy();
		s.marksVisibility = src.marksVisibility.copy();
		s.typeVisibility = src.typeVisibility.copy();
		s.levelVisibility = src.levelVisibility.copy();
		s.typeValueMode = src.typeValueMode;
		s.teraTypeValueMode = src.teraTypeValueMode;
		s.marksValueMode = src.marksValueMode;
		s.showMarksIfNone = src.showMarksIfNone;
		s.showAspectsIfNone = src.showAspectsIfNone;
		s.showMarksIfNoneVisibility = src.showMarksIfNoneVisibility.copy();
		s.showAspectsIfNoneVisibility = src.showAspectsIfNoneVisibility.copy();
		s.hideSizeLabel = src.hideSizeLabel;
		s.hideAbilityLabel = src.hideAbilityLabel;
		s.hideNatureLabel = src.hideNatureLabel;
		s.hideTypeLabel = src.hideTypeLabel;
		s.hideTeraTypeLabel = src.hideTeraTypeLabel;
		s.hideAspectsLabel = src.hideAspectsLabel;
		s.hideMarksLabel = src.hideMarksLabel;
		s.hideLevelLabel = src.hideLevelLabel;
		s.hideSizeLabelCustom = src.hideSizeLabelCustom;
		s.hideSizeLabelPc = src.hideSizeLabelPc;
		s.hideAbilityLabelCustom = src.hideAbilityLabelCustom;
		s.hideAbilityLabelPc = src.hideAbilityLabelPc;
		s.hideNatureLabelCustom = src.hideNatureLabelCustom;
		s.hideNatureLabelPc = src.hideNatureLabelPc;
		s.hideTypeLabelCustom = src.hideTypeLabelCustom;
		s.hideTypeLabelPc = src.hideTypeLabelPc;
		s.hideTeraTypeLabelCustom = src.hideTeraTypeLabelCustom;
		s.hideTeraTypeLabelPc = src.hideTeraTypeLabelPc;
		s.hideAspectsLabelCustom = src.hideAspectsLabelCustom;
		s.hideAspectsLabelPc = src.hideAspectsLabelPc;
		s.hideMarksLabelCustom = src.hideMarksLabelCustom;
		s.hideMarksLabelPc = src.hideMarksLabelPc;
		s.hideLevelLabelCustom = src.hideLevelLabelCustom;
		s.hideLevelLabelPc = src.hideLevelLabelPc;
		s.hideUnknownFieldsJade = src.hideUnknownFieldsJade;
		s.hideUnknownFieldsCustom = src.hideUnknownFieldsCustom;
		s.hideUnknownFieldsPc = src.hideUnknownFieldsPc;
		s.typeValueModeCustom = src.typeValueModeCustom;
		s.typeValueModePc = src.typeValueModePc;
		s.teraTypeValueModeCustom = src.teraTypeValueModeCustom;
		s.teraTypeValueModePc = src.teraTypeValueModePc;
		s.marksValueModeCustom = src.marksValueModeCustom;
		s.marksValueModePc = src.marksValueModePc;
		s.typeIconSizeCustom = src.typeIconSizeCustom;
		s.typeIconSizePc = src.typeIconSizePc;
		s.markIconSizeCustom = src.markIconSizeCustom;
		s.markIconSizePc = src.markIconSizePc;
		s.overlayItemIconSizeCustom = src.overlayItemIconSizeCustom;
		s.overlayItemIconSizePc = src.overlayItemIconSizePc;
		s.pokeBallIconSizeCustom = src.pokeBallIconSizeCustom;
		s.pokeBallIconSizePc = src.pokeBallIconSizePc;
		s.pcIconSizeCustom = src.pcIconSizeCustom;
		s.pcIconSizePc = src.pcIconSizePc;
		s.leftColumnFieldsCustom = src.leftColumnFieldsCustom;
		s.leftColumnFieldsPc = src.leftColumnFieldsPc;
		s.maxHealthBarsCustom = src.maxHealthBarsCustom;
		s.maxHealthBarsPc = src.maxHealthBarsPc;
		s.maxArmorBarsCustom = src.maxArmorBarsCustom;
		s.maxArmorBarsPc = src.maxArmorBarsPc;
		s.genderModeCustom = src.genderModeCustom;
		s.genderModePc = src.genderModePc;
		s.nameDisplayCustom = src.nameDisplayCustom;
		s.nameDisplayPc = src.nameDisplayPc;
		s.autoSizeMinWidthCustom = src.autoSizeMinWidthCustom;
		s.autoSizeMinWidthPc = src.autoSizeMinWidthPc;
		s.autoSizeMaxWidthCustom = src.autoSizeMaxWidthCustom;
		s.autoSizeMaxWidthPc = src.autoSizeMaxWidthPc;
		s.sizeOrderCustom = src.sizeOrderCustom;
		s.sizeOrderPc = src.sizeOrderPc;
		s.abilityOrderCustom = src.abilityOrderCustom;
		s.abilityOrderPc = src.abilityOrderPc;
		s.natureOrderCustom = src.natureOrderCustom;
		s.natureOrderPc = src.natureOrderPc;
		s.typeOrderCustom = src.typeOrderCustom;
		s.typeOrderPc = src.typeOrderPc;
		s.teraTypeOrderCustom = src.teraTypeOrderCustom;
		s.teraTypeOrderPc = src.teraTypeOrderPc;
		s.aspectsOrderCustom = src.aspectsOrderCustom;
		s.aspectsOrderPc = src.aspectsOrderPc;
		s.marksOrderCustom = src.marksOrderCustom;
		s.marksOrderPc = src.marksOrderPc;
		s.levelOrderCustom = src.levelOrderCustom;
		s.levelOrderPc = src.levelOrderPc;
		s.genderOrderCustom = src.genderOrderCustom;
		s.genderOrderPc = src.genderOrderPc;
		s.ownerOrderCustom = src.ownerOrderCustom;
		s.ownerOrderPc = src.ownerOrderPc;
		s.healthArmorOrderCustom = src.healthArmorOrderCustom;
		s.showHealthArmorCustom = src.showHealthArmorCustom;
		s.hideOwnerLabelCustom = src.hideOwnerLabelCustom;
		s.genderVisibility = src.genderVisibility.copy();
		s.ownerMode = src.ownerMode;
		s.ownerVisibility = src.ownerVisibility.copy();
		s.genderMode = src.genderMode;
		s.pushDownForBossBars = src.pushDownForBossBars;
		s.extendedEntityReach = src.extendedEntityReach;
		s.advancedView = src.advancedView;
		s.useJade = src.useJade;
		s.autoSizeMinWidth = src.autoSizeMinWidth;
		s.autoSizeMaxWidth = src.autoSizeMaxWidth;
		s.deltaShinySymbol = src.deltaShinySymbol;
		s.showShinyAlphaBorder = src.showShinyAlphaBorder;
		s.specialTextColor = src.specialTextColor;
		s.shalphaBorderColor = src.shalphaBorderColor;
		s.dividerColor = src.dividerColor;
		s.fontSizePercent = src.fontSizePercent;
		s.typeIconSize = src.typeIconSize;
		s.markIconSize = src.markIconSize;
		s.overlayItemIconSize = src.overlayItemIconSize;
		s.cacheRefreshTicks = src.cacheRefreshTicks;
		s.pcScanTimeLimitSeconds = src.pcScanTimeLimitSeconds;
		s.enablePcDuplicateCache = src.enablePcDuplicateCache;
		s.enableDeltaAutoRehandshake = src.enableDeltaAutoRehandshake;
		s.deltaCheckIntervalMinSeconds = src.deltaCheckIntervalMinSeconds;
		s.deltaCheckIntervalMaxSeconds = src.deltaCheckIntervalMaxSeconds;
		s.showDebugLogs = src.showDebugLogs;
		s.caughtIconVisibility = src.caughtIconVisibility.copy();
		s.pcDuplicatesVisibility = src.pcDuplicatesVisibility.copy();
		s.catchTaskVisibility = src.catchTaskVisibility.copy();
		s.defeatTaskVisibility = src.defeatTaskVisibility.copy();
		s.movesSeenTaskVisibility = src.movesSeenTaskVisibility.copy();
		s.otherTasksVisibility = src.otherTasksVisibility.copy();

		s.catchTaskOrderCustom = src.catchTaskOrderCustom;
		s.catchTaskOrderPc = src.catchTaskOrderPc;
		s.defeatTaskOrderCustom = src.defeatTaskOrderCustom;
		s.defeatTaskOrderPc = src.defeatTaskOrderPc;
		s.movesSeenTaskOrderCustom = src.movesSeenTaskOrderCustom;
		s.movesSeenTaskOrderPc = src.movesSeenTaskOrderPc;
		s.otherTasksOrderCustom = src.otherTasksOrderCustom;
		s.otherTasksOrderPc = src.otherTasksOrderPc;

		return s;
	}

	/**
	 * Installs the given object itself as INSTANCE, without copying it; a null snapshot leaves the
	 * current settings untouched.
	 */
	static void restoreSnapshot(CobblemonDetailViewerConfig snapshot) {
		if (snapshot == null) return;
		INSTANCE = snapshot;
	}

	/**
	 * The two checks are exclusive; with two WindowMode constants and a non-null field, exactly
	 * one is true.
	 */
	public boolean isJadeMode() {
		return this.windowMode == WindowMode.JADE;
	}

	public boolean isCustomWindowMode() {
		return this.windowMode == WindowMode.CUSTOM;
	}

	/**
	 * Builds a fresh config from the file and installs it only at the end, so a failure partway
	 * through never leaves INSTANCE half-filled. Each value is read with a default, so missing or
	 * mistyped keys keep their initial value. Next come the range checks and the translation of
	 * older key layouts into the per-surface visibility objects. Then the modes and flat booleans
	 * are recomputed from those objects. Last, the version-based migrations run; the file is
	 * rewritten only when one of them ran.
	 */
	public static void load() {
		Path path = getPath();
		// First run: writes whatever INSTANCE currently holds, normally the defaults, and keeps it
		// in memory.
		if (!Files.exists(path)) {
			save();
			return;
		}
		try (Reader reader = Files.newBufferedReader(path)) {
			JsonElement el = JsonParser.parseReader(reader);
			// Valid JSON that is not an object, such as an array or a bare number, is treated as
			// unusable: defaults are installed and overwrite the file. A syntax error instead
			// throws and lands in the catch below.
			if (el == null || !el.isJsonObject()) {
				INSTANCE = new CobblemonDetailViewerConfig();
				save();
				return;
			}
			JsonObject o = el.getAsJsonObject();

			// Starting from a default instance means every field the file lacks keeps its
			// initializer value.
			CobblemonDetailViewerConfig cfg = new CobblemonDetailViewerConfig();
			// May be null when the key is missing; null counts as older than every version in the
			// migration checks further down.
			String loadedVersion = getString(o, "configVersion", null);
			cfg.panelX = getInt(o, "panelX", cfg.panelX);
			cfg.panelY = getInt(o, "panelY", cfg.panelY);
			cfg.panelWidth = sanitizePanelSize(getInt(o, "panelWidth", cfg.panelWidth), 140, 420, 210);
			cfg.panelHeight = sanitizePanelSize(getInt(o, "panelHeight", cfg.panelHeight), 70, 320, 96);
			cfg.worldPanelX = getInt(o, "worldPanelX", cfg.worldPanelX);
			cfg.worldPanelY = getInt(o, "worldPanelY", cfg.worldPanelY);
			cfg.worldPanelWidth = sanitizePanelSize(getInt(o, "worldPanelWidth", cfg.worldPanelWidth), 140, 420, 210);
			cfg.worldPanelHeight = sanitizePanelSize(getInt(o, "worldPanelHeight", cfg.worldPanelHeight), 70, 320, 96);
			cfg.pcDefaultCentered = getBool(o, "pcDefaultCentered", cfg.pcDefaultCentered);
			cfg.customDefaultCentered = getBool(o, "customDefaultCentered", cfg.customDefaultCentered);
			// Configs without the centered keys: a panel still at the old default position is reset to centered.
			if (!o.has("pcDefaultCentered")) {
				// Example: an older file with panelX 12, panelY 12 and size 210x96 matches the old
				// default, so the position becomes -1; any other position or size is kept.
				if (cfg.panelX == 12 && cfg.panelY == 12 && cfg.panelWidth == 210 && cfg.panelHeight == 96) {
					cfg.panelX = -1;
					cfg.panelY = -1;
				}
				cfg.pcDefaultCentered = true;
			}
			if (!o.has("customDefaultCentered")) {
				if (cfg.worldPanelX == 12 && cfg.worldPanelY == 40 && cfg.worldPanelWidth == 210 && cfg.worldPanelHeight == 96) {
					cfg.worldPanelX = -1;
					cfg.worldPanelY = -1;
				}
				cfg.customDefaultCentered = true;
			}
			// Temporary values: these only seed the visibility fallbacks, and are overwritten from
			// those objects near the end.
			cfg.showCaughtIcon = getBool(o, "showCaughtIcon", cfg.showCaughtIcon);
			cfg.showPcDuplicateCount = getBool(o, "showPcDuplicateCount", cfg.showPcDuplicateCount);
			cfg.pcWindowAlpha = sanitizeAlpha(getInt(o, "pcWindowAlpha", cfg.pcWindowAlpha));
			cfg.customWindowAlpha = sanitizeAlpha(getInt(o, "customWindowAlpha", cfg.customWindowAlpha));
			cfg.moveWindows = getBool(o, "moveWindows", cfg.moveWindows);
			cfg.hideMountedPokemonInCustomHud = getBool(o, "hideMountedPokemonInCustomHud", cfg.hideMountedPokemonInCustomHud);

			// Parsed this early because ownerVisibility below uses it as its fallback.
			cfg.ownerMode = DisplayMode.parse(getString(o, "ownerMode", null), cfg.ownerMode);
			cfg.genderMode = GenderMode.parse(getString(o, "genderMode", null), cfg.genderMode);
			cfg.pushDownForBossBars = getBool(o, "pushDownForBossBars", cfg.pushDownForBossBars);
			cfg.extendedEntityReach = sanitizeReach(getDouble(o, "extendedEntityReach", cfg.extendedEntityReach));
			cfg.showWorldPanel = getBool(o, "showWorldPanel", cfg.showWorldPanel);
			cfg.showInJade = getBool(o, "showInJade", cfg.showInJade);
			cfg.windowMode = WindowMode.parse(getString(o, "windowMode", null), cfg.windowMode);
			// Files without windowMode take it from showWorldPanel, overriding the default parse
			// result.
			if (!o.has("windowMode")) {
				cfg.windowMode = cfg.showWorldPanel ? WindowMode.CUSTOM : WindowMode.JADE;
			}
			cfg.useJade = getBool(o, "useJade", cfg.useJade);
			// Must run after windowMode is settled, because isJadeMode reads it; a file with no
			// useJade key in Jade mode gets true.
			if (!o.has("useJade") && cfg.isJadeMode()) {
				cfg.useJade = true;
			}

			cfg.advancedView = getBool(o, "advancedView", cfg.advancedView);
			cfg.advancedView = true;
			cfg.autoSizeMinWidth = sanitizeAutoSizeWidth(getInt(o, "autoSizeMinWidth", cfg.autoSizeMinWidth));
			cfg.autoSizeMaxWidth = sanitizeAutoSizeWidth(getInt(o, "autoSizeMaxWidth", cfg.autoSizeMaxWidth));
			// Keeps the shared bounds ordered after clamping.
			if (cfg.autoSizeMinWidth > cfg.autoSizeMaxWidth) {
				cfg.autoSizeMinWidth = cfg.autoSizeMaxWidth;
			}
			cfg.deltaShinySymbol = getBool(o, "deltaShinySymbol", cfg.deltaShinySymbol);
			cfg.showShinyAlphaBorder = getBool(o, "showShinyAlphaBorder", cfg.showShinyAlphaBorder);
			// getColor already masks, so the outer sanitizeRgb only restates the 24-bit rule.
			cfg.specialTextColor = sanitizeRgb(getColor(o, "specialTextColor", cfg.specialTextColor));
			cfg.shalphaBorderColor = sanitizeRgb(getColor(o, "shalphaBorderColor", cfg.shalphaBorderColor));
			cfg.dividerColor = sanitizeRgb(getColor(o, "dividerColor", cfg.dividerColor));
			// fontSizePercent is clamped inline here to 30..200.
			cfg.fontSizePercent = Math.max(30, Math.min(200, getInt(o, "fontSizePercent", cfg.fontSizePercent)));
			cfg.typeIconSize = sanitizeIconSize(getInt(o, "typeIconSize", cfg.typeIconSize));
			cfg.markIconSize = sanitizeIconSize(getInt(o, "markIconSize", cfg.markIconSize));
			cfg.overlayItemIconSize = sanitizeIconSize(getInt(o, "overlayItemIconSize", cfg.overlayItemIconSize));
			cfg.cacheRefreshTicks = sanitizeCacheRefreshTicks(getInt(o, "cacheRefreshTicks", cfg.cacheRefreshTicks));
			cfg.enablePcDuplicateCache = getBool(o, "enablePcDuplicateCache", cfg.enablePcDuplicateCache);
			cfg.pcScanTimeLimitSeconds = sanitizePcScanSeconds(getInt(o, "pcScanTimeLimitSeconds", cfg.pcScanTimeLimitSeconds));
			cfg.enableDeltaAutoRehandshake = getBool(o, "enableDeltaAutoRehandshake", cfg.enableDeltaAutoRehandshake);
			cfg.deltaCheckIntervalMinSeconds = getInt(o, "deltaCheckIntervalMinSeconds", cfg.deltaCheckIntervalMinSeconds);
			cfg.deltaCheckIntervalMaxSeconds = getInt(o, "deltaCheckIntervalMaxSeconds", cfg.deltaCheckIntervalMaxSeconds);
			// The inner read supplies the default, so the older key debugLoggingInChat is used
			// only when showDebugLogs is absent.
			cfg.showDebugLogs = getBool(o, "showDebugLogs", getBool(o, "debugLoggingInChat", cfg.showDebugLogs));
			if (cfg.deltaCheckIntervalMinSeconds > cfg.deltaCheckIntervalMaxSeconds) {
				cfg.deltaCheckIntervalMinSeconds = cfg.deltaCheckIntervalMaxSeconds;
			}

			// Older files stored one mode string per field; the parsed mode, or the default when
			// absent, becomes the fallback for the visibility object. E.g. "sizeMode": "PC" with
			// no showSize keys gives sizeVisibility (false, false, true).
			DisplayMode legacySizeMode = DisplayMode.parse(getString(o, "sizeMode", null), cfg.sizeMode);
			DisplayMode legacyAbilityMode = DisplayMode.parse(getString(o, "abilityMode", null), cfg.abilityMode);
			DisplayMode legacyNatureMode = DisplayMode.parse(getString(o, "natureMode", null), cfg.natureMode);
			DisplayMode legacyTeraMode = DisplayMode.parse(getString(o, "teraTypeMode", null), cfg.teraTypeMode);
			DisplayMode legacyAspectsMode = DisplayMode.parse(getString(o, "aspectsMode", null), cfg.aspectsMode);
			DisplayMode legacyMarksMode = DisplayMode.parse(getString(o, "marksMode", null), cfg.marksMode);
			DisplayMode legacyTypeMode = DisplayMode.parse(getString(o, "typeMode", null), cfg.typeMode);
			DisplayMode legacyLevelMode = DisplayMode.parse(getString(o, "levelMode", null), cfg.levelMode);
			// If "showGender" already holds the nested object, getAsBoolean throws inside getBool
			// and the default (true) is used; the nested form is then read by loadHudVisibility.
			boolean legacyShowGender = getBool(o, "showGender", cfg.genderVisibility.showJade());

			// Each visibility starts from its legacy-derived fallback, then nested and flat
			// per-surface keys in the file override it.
			cfg.sizeVisibility = loadHudVisibility(o, "showSize", HudVisibility.fromDisplayMode(legacySizeMode));
			cfg.abilityVisibility = loadHudVisibility(o, "showAbility", HudVisibility.fromDisplayMode(legacyAbilityMode));
			cfg.natureVisibility = loadHudVisibility(o, "showNature", HudVisibility.fromDisplayMode(legacyNatureMode));
			cfg.teraTypeVisibility = loadHudVisibility(o, "showTeraType", HudVisibility.fromDisplayMode(legacyTeraMode));
			cfg.aspectsVisibility = loadHudVisibility(o, "showAspects", HudVisibility.fromDisplayMode(legacyAspectsMode));
			cfg.marksVisibility = loadHudVisibility(o, "showMarks", HudVisibility.fromDisplayMode(legacyMarksMode));
			cfg.typeVisibility = loadHudVisibility(o, "showType", HudVisibility.fromDisplayMode(legacyTypeMode));
			cfg.levelVisibility = loadHudVisibility(o, "showLevel", HudVisibility.fromDisplayMode(legacyLevelMode));
			cfg.genderVisibility = loadHudVisibility(o, "showGender", HudVisibility.all(legacyShowGender));
			cfg.ownerVisibility = loadHudVisibility(o, "showOwner", HudVisibility.fromDisplayMode(cfg.ownerMode));
			// The fallback uses the temporary boolean read earlier, so a bare true/false under the
			// key applies to all three surfaces.
			cfg.caughtIconVisibility = loadHudVisibility(o, "showCaughtIcon", HudVisibility.all(cfg.showCaughtIcon));
			cfg.pcDuplicatesVisibility = loadHudVisibility(o, "showPcDuplicateCount", HudVisibility.all(cfg.showPcDuplicateCount));

			// Task rows have no legacy source, so their fallback is all on.
			cfg.catchTaskVisibility = loadHudVisibility(o, "showCatchTask", HudVisibility.all(true));
			cfg.defeatTaskVisibility = loadHudVisibility(o, "showDefeatTask", HudVisibility.all(true));
			cfg.movesSeenTaskVisibility = loadHudVisibility(o, "showMovesSeenTask", HudVisibility.all(true));
			cfg.otherTasksVisibility = loadHudVisibility(o, "showOtherTasks", HudVisibility.all(true));

			cfg.showMarksIfNoneVisibility = loadHudVisibility(o, "showMarksIfNone", HudVisibility.all(cfg.showMarksIfNone));
			cfg.showAspectsIfNoneVisibility = loadHudVisibility(o, "showAspectsIfNone", HudVisibility.all(cfg.showAspectsIfNone));
			cfg.typeValueMode = ValueMode.parse(getString(o, "typeValueMode", null), cfg.typeValueMode);
			cfg.teraTypeValueMode = ValueMode.parse(getString(o, "teraTypeValueMode", null), cfg.teraTypeValueMode);
			cfg.marksValueMode = ValueMode.parse(getString(o, "marksValueMode", null), cfg.marksValueMode);
			// A bare boolean under these keys is read here; when the key holds the nested object,
			// reading fails and the earlier value stays.
			cfg.showMarksIfNone = getBool(o, "showMarksIfNone", cfg.showMarksIfNone);
			cfg.showAspectsIfNone = getBool(o, "showAspectsIfNone", cfg.showAspectsIfNone);
			// Rebuilt with the boolean just read as fallback, so a bare true/false in the file
			// spreads to all three surfaces while a nested object still wins.
			cfg.showMarksIfNoneVisibility = loadHudVisibility(o, "showMarksIfNone", HudVisibility.all(cfg.showMarksIfNone));
			cfg.showAspectsIfNoneVisibility = loadHudVisibility(o, "showAspectsIfNone", HudVisibility.all(cfg.showAspectsIfNone));
			cfg.hideSizeLabel = getBool(o, "hideSizeLabel", cfg.hideSizeLabel);
			cfg.hideAbilityLabel = getBool(o, "hideAbilityLabel", cfg.hideAbilityLabel);
			cfg.hideNatureLabel = getBool(o, "hideNatureLabel", cfg.hideNatureLabel);
			cfg.hideTypeLabel = getBool(o, "hideTypeLabel", cfg.hideTypeLabel);
			cfg.hideTeraTypeLabel = getBool(o, "hideTeraTypeLabel", cfg.hideTeraTypeLabel);
			cfg.hideAspectsLabel = getBool(o, "hideAspectsLabel", cfg.hideAspectsLabel);
			cfg.hideMarksLabel = getBool(o, "hideMarksLabel", cfg.hideMarksLabel);
			cfg.hideLevelLabel = getBool(o, "hideLevelLabel", cfg.hideLevelLabel);
			// The shared label flags above must be loaded before these, since they are the
			// defaults.
			cfg.hideSizeLabelCustom = getBool(o, "hideSizeLabelCustom", cfg.hideSizeLabel);
			cfg.hideSizeLabelPc = getBool(o, "hideSizeLabelPc", cfg.hideSizeLabel);
			cfg.hideAbilityLabelCustom = getBool(o, "hideAbilityLabelCustom", cfg.hideAbilityLabel);
			cfg.hideAbilityLabelPc = getBool(o, "hideAbilityLabelPc", cfg.hideAbilityLabel);
			cfg.hideNatureLabelCustom = getBool(o, "hideNatureLabelCustom", cfg.hideNatureLabel);
			cfg.hideNatureLabelPc = getBool(o, "hideNatureLabelPc", cfg.hideNatureLabel);
			cfg.hideTypeLabelCustom = getBool(o, "hideTypeLabelCustom", cfg.hideTypeLabel);
			cfg.hideTypeLabelPc = getBool(o, "hideTypeLabelPc", cfg.hideTypeLabel);
			cfg.hideTeraTypeLabelCustom = getBool(o, "hideTeraTypeLabelCustom", cfg.hideTeraTypeLabel);
			cfg.hideTeraTypeLabelPc = getBool(o, "hideTeraTypeLabelPc", cfg.hideTeraTypeLabel);
			cfg.hideAspectsLabelCustom = getBool(o, "hideAspectsLabelCustom", cfg.hideAspectsLabel);
			cfg.hideAspectsLabelPc = getBool(o, "hideAspectsLabelPc", cfg.hideAspectsLabel);
			cfg.hideMarksLabelCustom = getBool(o, "hideMarksLabelCustom", cfg.hideMarksLabel);
			cfg.hideMarksLabelPc = getBool(o, "hideMarksLabelPc", cfg.hideMarksLabel);
			cfg.hideLevelLabelCustom = getBool(o, "hideLevelLabelCustom", cfg.hideLevelLabel);
			cfg.hideLevelLabelPc = getBool(o, "hideLevelLabelPc", cfg.hideLevelLabel);
			// Default false here, independent of the field initializers.
			cfg.hideUnknownFieldsJade = getBool(o, "hideUnknownFieldsJade", false);
			cfg.hideUnknownFieldsCustom = getBool(o, "hideUnknownFieldsCustom", false);
			cfg.hideUnknownFieldsPc = getBool(o, "hideUnknownFieldsPc", false);
			// The shared value modes loaded above are the fallbacks, so their lines must come
			// first.
			cfg.typeValueModeCustom = ValueMode.parse(getString(o, "typeValueModeCustom", null), cfg.typeValueMode);
			cfg.typeValueModePc = ValueMode.parse(getString(o, "typeValueModePc", null), cfg.typeValueMode);
			cfg.teraTypeValueModeCustom = ValueMode.parse(getString(o, "teraTypeValueModeCustom", null), cfg.teraTypeValueMode);
			cfg.teraTypeValueModePc = ValueMode.parse(getString(o, "teraTypeValueModePc", null), cfg.teraTypeValueMode);
			cfg.marksValueModeCustom = ValueMode.parse(getString(o, "marksValueModeCustom", null), cfg.marksValueMode);
			cfg.marksValueModePc = ValueMode.parse(getString(o, "marksValueModePc", null), cfg.marksValueMode);
			// Each per-HUD size falls back to the shared size already sanitized above, then is
			// clamped itself.
			cfg.typeIconSizeCustom = sanitizeIconSize(getInt(o, "typeIconSizeCustom", cfg.typeIconSize));
			cfg.typeIconSizePc = sanitizeIconSize(getInt(o, "typeIconSizePc", cfg.typeIconSize));
			cfg.markIconSizeCustom = sanitizeIconSize(getInt(o, "markIconSizeCustom", cfg.markIconSize));
			cfg.markIconSizePc = sanitizeIconSize(getInt(o, "markIconSizePc", cfg.markIconSize));
			cfg.overlayItemIconSizeCustom = sanitizeIconSize(getInt(o, "overlayItemIconSizeCustom", cfg.overlayItemIconSize));
			cfg.overlayItemIconSizePc = sanitizeIconSize(getInt(o, "overlayItemIconSizePc", cfg.overlayItemIconSize));
			// Depends on the per-HUD overlay item sizes loaded just above; moving these lines
			// earlier would make them fall back to the initializer 16 instead.
			cfg.pokeBallIconSizeCustom = sanitizeIconSize(getInt(o, "pokeBallIconSizeCustom", cfg.overlayItemIconSizeCustom));
			cfg.pokeBallIconSizePc = sanitizeIconSize(getInt(o, "pokeBallIconSizePc", cfg.overlayItemIconSizePc));
			cfg.pcIconSizeCustom = sanitizeIconSize(getInt(o, "pcIconSizeCustom", cfg.overlayItemIconSizeCustom));
			cfg.pcIconSizePc = sanitizeIconSize(getInt(o, "pcIconSizePc", cfg.overlayItemIconSizePc));
			// Out-of-range counts are clamped rather than replaced, e.g. 0 becomes 1.
			cfg.leftColumnFieldsCustom = sanitizeLeftColumnFields(getInt(o, "leftColumnFieldsCustom", cfg.leftColumnFieldsCustom));
			cfg.leftColumnFieldsPc = sanitizeLeftColumnFields(getInt(o, "leftColumnFieldsPc", cfg.leftColumnFieldsPc));
			cfg.maxHealthBarsCustom = sanitizeBarCount(getInt(o, "maxHealthBarsCustom", cfg.maxHealthBarsCustom));
			cfg.maxHealthBarsPc = sanitizeBarCount(getInt(o, "maxHealthBarsPc", cfg.maxHealthBarsPc));
			cfg.maxArmorBarsCustom = sanitizeBarCount(getInt(o, "maxArmorBarsCustom", cfg.maxArmorBarsCustom));
			cfg.maxArmorBarsPc = sanitizeBarCount(getInt(o, "maxArmorBarsPc", cfg.maxArmorBarsPc));
			cfg.genderModeCustom = GenderMode.parse(getString(o, "genderModeCustom", null), cfg.genderMode);
			cfg.genderModePc = GenderMode.parse(getString(o, "genderModePc", null), cfg.genderMode);
			// Unlike the other per-HUD settings, these have no shared value to inherit and default
			// to SPECIES.
			cfg.nameDisplayCustom = NameDisplay.parse(getString(o, "nameDisplayCustom", null), NameDisplay.SPECIES);
			cfg.nameDisplayPc = NameDisplay.parse(getString(o, "nameDisplayPc", null), NameDisplay.SPECIES);
			cfg.autoSizeMinWidthCustom = sanitizeAutoSizeWidth(getInt(o, "autoSizeMinWidthCustom", cfg.autoSizeMinWidth));
			cfg.autoSizeMinWidthPc = sanitizeAutoSizeWidth(getInt(o, "autoSizeMinWidthPc", cfg.autoSizeMinWidth));
			cfg.autoSizeMaxWidthCustom = sanitizeAutoSizeWidth(getInt(o, "autoSizeMaxWidthCustom", cfg.autoSizeMaxWidth));
			cfg.autoSizeMaxWidthPc = sanitizeAutoSizeWidth(getInt(o, "autoSizeMaxWidthPc", cfg.autoSizeMaxWidth));
			// Each priority keeps its own initializer as default, then is clamped to 1..100, e.g.
			// 0 becomes 1 and 250 becomes 100.
			cfg.sizeOrderCustom = sanitizeOrderPriority(getInt(o, "sizeOrderCustom", cfg.sizeOrderCustom));
			cfg.sizeOrderPc = sanitizeOrderPriority(getInt(o, "sizeOrderPc", cfg.sizeOrderPc));
			cfg.abilityOrderCustom = sanitizeOrderPriority(getInt(o, "abilityOrderCustom", cfg.abilityOrderCustom));
			cfg.abilityOrderPc = sanitizeOrderPriority(getInt(o, "abilityOrderPc", cfg.abilityOrderPc));
			cfg.natureOrderCustom = sanitizeOrderPriority(getInt(o, "natureOrderCustom", cfg.natureOrderCustom));
			cfg.natureOrderPc = sanitizeOrderPriority(getInt(o, "natureOrderPc", cfg.natureOrderPc));
			cfg.typeOrderCustom = sanitizeOrderPriority(getInt(o, "typeOrderCustom", cfg.typeOrderCustom));
			cfg.typeOrderPc = sanitizeOrderPriority(getInt(o, "typeOrderPc", cfg.typeOrderPc));
			cfg.teraTypeOrderCustom = sanitizeOrderPriority(getInt(o, "teraTypeOrderCustom", cfg.teraTypeOrderCustom));
			cfg.teraTypeOrderPc = sanitizeOrderPriority(getInt(o, "teraTypeOrderPc", cfg.teraTypeOrderPc));
			cfg.aspectsOrderCustom = sanitizeOrderPriority(getInt(o, "aspectsOrderCustom", cfg.aspectsOrderCustom));
			cfg.aspectsOrderPc = sanitizeOrderPriority(getInt(o, "aspectsOrderPc", cfg.aspectsOrderPc));
			cfg.marksOrderCustom = sanitizeOrderPriority(getInt(o, "marksOrderCustom", cfg.marksOrderCustom));
			cfg.marksOrderPc = sanitizeOrderPriority(getInt(o, "marksOrderPc", cfg.marksOrderPc));
			cfg.levelOrderCustom = sanitizeOrderPriority(getInt(o, "levelOrderCustom", cfg.levelOrderCustom));
			cfg.levelOrderPc = sanitizeOrderPriority(getInt(o, "levelOrderPc", cfg.levelOrderPc));
			cfg.genderOrderCustom = sanitizeOrderPriority(getInt(o, "genderOrderCustom", cfg.genderOrderCustom));
			cfg.genderOrderPc = sanitizeOrderPriority(getInt(o, "genderOrderPc", cfg.genderOrderPc));
			cfg.ownerOrderCustom = sanitizeOrderPriority(getInt(o, "ownerOrderCustom", cfg.ownerOrderCustom));
			cfg.ownerOrderPc = sanitizeOrderPriority(getInt(o, "ownerOrderPc", cfg.ownerOrderPc));
			cfg.healthArmorOrderCustom = sanitizeOrderPriority(getInt(o, "healthArmorOrderCustom", cfg.healthArmorOrderCustom));
			cfg.catchTaskOrderCustom = sanitizeOrderPriority(getInt(o, "catchTaskOrderCustom", cfg.catchTaskOrderCustom));
			cfg.catchTaskOrderPc = sanitizeOrderPriority(getInt(o, "catchTaskOrderPc", cfg.catchTaskOrderPc));
			cfg.defeatTaskOrderCustom = sanitizeOrderPriority(getInt(o, "defeatTaskOrderCustom", cfg.defeatTaskOrderCustom));
			cfg.defeatTaskOrderPc = sanitizeOrderPriority(getInt(o, "defeatTaskOrderPc", cfg.defeatTaskOrderPc));
			cfg.movesSeenTaskOrderCustom = sanitizeOrderPriority(getInt(o, "movesSeenTaskOrderCustom", cfg.movesSeenTaskOrderCustom));
			cfg.movesSeenTaskOrderPc = sanitizeOrderPriority(getInt(o, "movesSeenTaskOrderPc", cfg.movesSeenTaskOrderPc));
			cfg.otherTasksOrderCustom = sanitizeOrderPriority(getInt(o, "otherTasksOrderCustom", cfg.otherTasksOrderCustom));
			cfg.otherTasksOrderPc = sanitizeOrderPriority(getInt(o, "otherTasksOrderPc", cfg.otherTasksOrderPc));
			cfg.showHealthArmorCustom = getBool(o, "showHealthArmorCustom", cfg.showHealthArmorCustom);
			cfg.hideOwnerLabelCustom = getBool(o, "hideOwnerLabelCustom", cfg.hideOwnerLabelCustom);
			// A bare primitive under the new key marks a file from before the nested layout. Its
			// true/false overrides both the legacy mode string and the visibility read earlier,
			// e.g. "showSize": false gives NONE and all surfaces off. Only these six fields get
			// this override.
			if (o.has("showSize") && o.get("showSize").isJsonPrimitive()) {
				cfg.sizeMode = DisplayMode.fromLegacyBoolean(getBoolObj(o, "showSize"));
				cfg.sizeVisibility = HudVisibility.fromDisplayMode(cfg.sizeMode);
			}
			if (o.has("showAbility") && o.get("showAbility").isJsonPrimitive()) {
				cfg.abilityMode = DisplayMode.fromLegacyBoolean(getBoolObj(o, "showAbility"));
				cfg.abilityVisibility = HudVisibility.fromDisplayMode(cfg.abilityMode);
			}
			if (o.has("showNature") && o.get("showNature").isJsonPrimitive()) {
				cfg.natureMode = DisplayMode.fromLegacyBoolean(getBoolObj(o, "showNature"));
				cfg.natureVisibility = HudVisibility.fromDisplayMode(cfg.natureMode);
			}
			if (o.has("showTeraType") && o.get("showTeraType").isJsonPrimitive()) {
				cfg.teraTypeMode = DisplayMode.fromLegacyBoolean(getBoolObj(o, "showTeraType"));
				cfg.teraTypeVisibility = HudVisibility.fromDisplayMode(cfg.teraTypeMode);
			}
			if (o.has("showAspects") && o.get("showAspects").isJsonPrimitive()) {
				cfg.aspectsMode = DisplayMode.fromLegacyBoolean(getBoolObj(o, "showAspects"));
				cfg.aspectsVisibility = HudVisibility.fromDisplayMode(cfg.aspectsMode);
			}
			if (o.has("showMarks") && o.get("showMarks").isJsonPrimitive()) {
				cfg.marksMode = DisplayMode.fromLegacyBoolean(getBoolObj(o, "showMarks"));
				cfg.marksVisibility = HudVisibility.fromDisplayMode(cfg.marksMode);
			}
			// Recomputed last so every mode agrees with its visibility object, whatever the file
			// held. E.g. visibility (true, false, true) gives HUD_PC.
			cfg.sizeMode = DisplayMode.fromBooleans(cfg.sizeVisibility.showAnyHud(), cfg.sizeVisibility.showPc());
			cfg.abilityMode = DisplayMode.fromBooleans(cfg.abilityVisibility.showAnyHud(), cfg.abilityVisibility.showPc());
			cfg.natureMode = DisplayMode.fromBooleans(cfg.natureVisibility.showAnyHud(), cfg.natureVisibility.showPc());
			cfg.teraTypeMode = DisplayMode.fromBooleans(cfg.teraTypeVisibility.showAnyHud(), cfg.teraTypeVisibility.showPc());
			cfg.aspectsMode = DisplayMode.fromBooleans(cfg.aspectsVisibility.showAnyHud(), cfg.aspectsVisibility.showPc());
			cfg.marksMode = DisplayMode.fromBooleans(cfg.marksVisibility.showAnyHud(), cfg.marksVisibility.showPc());
			cfg.typeMode = DisplayMode.fromBooleans(cfg.typeVisibility.showAnyHud(), cfg.typeVisibility.showPc());
			cfg.levelMode = DisplayMode.fromBooleans(cfg.levelVisibility.showAnyHud(), cfg.levelVisibility.showPc());
			cfg.ownerMode = DisplayMode.fromBooleans(cfg.ownerVisibility.showAnyHud(), cfg.ownerVisibility.showPc());
			// The flat booleans become true when any surface shows the item; they are not saved,
			// but keep in-memory readers consistent.
			cfg.showCaughtIcon = cfg.caughtIconVisibility.showAnyHud() || cfg.caughtIconVisibility.showPc();
			cfg.showPcDuplicateCount = cfg.pcDuplicatesVisibility.showAnyHud() || cfg.pcDuplicatesVisibility.showPc();
			cfg.showMarksIfNone = cfg.showMarksIfNoneVisibility.showAnyHud() || cfg.showMarksIfNoneVisibility.showPc();
			cfg.showAspectsIfNone = cfg.showAspectsIfNoneVisibility.showAnyHud() || cfg.showAspectsIfNoneVisibility.showPc();
			// The two version checks below run in order. The first forces moveWindows false, so a
			// file older than 1.6.2 also has its panel positions reset to centered by the second.
			boolean migrated = false;
			// A missing version is treated as oldest; see isVersionOlderThan for how suffixes such
			// as "1.6.1-beta" compare.
			if (loadedVersion == null || isVersionOlderThan(loadedVersion, "1.6.2")) {
				cfg.moveWindows = false;
				cfg.extendedEntityReach = 3.0D;
				migrated = true;
			}
			// For files before 1.6.3, positions are reset to -1 (centered) only while window
			// moving is off; saved positions survive when it is on.
			if (loadedVersion == null || isVersionOlderThan(loadedVersion, "1.6.3")) {
				if (!cfg.moveWindows) {
					cfg.panelX = -1;
					cfg.panelY = -1;
					cfg.worldPanelX = -1;
					cfg.worldPanelY = -1;
				}
				migrated = true;
			}
			if (migrated) {
				cfg.configVersion = CURRENT_MOD_CONFIG_VERSION;
			}

			INSTANCE = cfg;
			// Writes back the migrated form so the migrations don't run again on the next load;
			// save() reads INSTANCE, which is why the swap comes first.
			if (migrated) {
				save();
			}
		} catch (Exception e) {
			CobblemonDetailViewer.LOGGER.error("Cobblemon Detail Viewer - Log Code 2", e);
			CobblemonDetailViewerClient.logToChat("Cobblemon Detail Viewer - Log Code 2");
			// The file is left as it is, so a mistake made by hand can be put right.
			INSTANCE = new CobblemonDetailViewerConfig();
		}
	}

	/**
	 * Serializes the whole current INSTANCE, replacing the file's contents. Transient fields and
	 * the four skipped legacy booleans are left out. Failures are logged, not thrown.
	 */
	public static void save() {
		Path path = getPath();
		try {
			// A failure here is ignored; if the directory is really missing, opening the writer
			// fails next and that failure is logged.
			Files.createDirectories(path.getParent());
		} catch (IOException ignored) {
		}
		try (Writer writer = Files.newBufferedWriter(path)) {
			// Enums are written by their constant names, which the parse methods accept on the
			// next load.
			SAVE_GSON.toJson(INSTANCE, writer);
		} catch (Exception e) {
			CobblemonDetailViewer.LOGGER.error("Cobblemon Detail Viewer - Log Code 3: {}", path, e);
			CobblemonDetailViewerClient.logToChat("Cobblemon Detail Viewer - Log Code 3: " + path);
		}
	}

	/**
	 * Depends on the Fabric loader, so it is only usable once the loader is running.
	 */
	private static Path getPath() {
		return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
	}

	/**
	 * Getters return the default for a missing key and also when conversion fails, e.g. an object
	 * where a number is expected. A numeric string such as "12" still converts.
	 */
	private static int getInt(JsonObject o, String k, int def) {
		try { return o.has(k) ? o.get(k).getAsInt() : def; } catch (Exception ignored) { return def; }
	}

	private static double getDouble(JsonObject o, String k, double def) {
		try { return o.has(k) ? o.get(k).getAsDouble() : def; } catch (Exception ignored) { return def; }
	}

	private static boolean getBool(JsonObject o, String k, boolean def) {
		try { return o.has(k) ? o.get(k).getAsBoolean() : def; } catch (Exception ignored) { return def; }
	}

	/**
	 * Null signals "absent or unreadable", which fromLegacyBoolean turns into HUD_PC.
	 */
	private static Boolean getBoolObj(JsonObject o, String k) {
		try { return o.has(k) ? Boolean.valueOf(o.get(k).getAsBoolean()) : null; } catch (Exception ignored) { return null; }
	}

	private static String getString(JsonObject o, String k, String def) {
		try { return o.has(k) ? o.get(k).getAsString() : def; } catch (Exception ignored) { return def; }
	}

	/**
	 * Builds one visibility from three possible layouts, later ones winning. It starts from a copy
	 * of the fallback, so the caller's object is never changed. A nested object {"jade", "custom",
	 * "pc"} under baseKey comes next. Flat keys baseKey+"Jade", "Custom" and "PC" or "Pc" come
	 * last. E.g. "showSize": {"jade": false} plus "showSizePc": false gives (false, fallback
	 * custom, false).
	 */
	private static HudVisibility loadHudVisibility(JsonObject o, String baseKey, HudVisibility fallback) {
		HudVisibility v = fallback == null ? HudVisibility.all(true) : fallback.copy();
		// Skipped when the key holds a bare boolean; that form is handled by load() itself.
		if (o != null && o.has(baseKey) && o.get(baseKey).isJsonObject()) {
			JsonObject nested = o.getAsJsonObject(baseKey);
			v.jade = getBool(nested, "jade", v.jade);
			v.custom = getBool(nested, "custom", v.custom);
			v.pc = getBool(nested, "pc", v.pc);
		}
		// Flat keys override whatever the nested object set.
		v.jade = getBool(o, baseKey + "Jade", v.jade);
		v.custom = getBool(o, baseKey + "Custom", v.custom);
		// "PC" in upper case takes precedence over "Pc"; the lower form is read only when the
		// upper one is absent.
		if (o != null && o.has(baseKey + "PC")) {
			v.pc = getBool(o, baseKey + "PC", v.pc);
		} else {
			v.pc = getBool(o, baseKey + "Pc", v.pc);
		}
		return v;
	}

	/**
	 * A whitelist rather than a clamp: only these three tick counts are kept.
	 */
	private static int sanitizeCacheRefreshTicks(int v) {
		if (v == 5 || v == 10 || v == 20) return v;
		return 5;
	}

	private static int sanitizeOrderPriority(int v) {
		return Math.max(1, Math.min(100, v));
	}

	/**
	 * Out-of-range values are replaced with the fallback, not clamped to the nearest bound.
	 */
	private static int sanitizePanelSize(int v, int min, int max, int fallback) {
		if (v < min || v > max) return fallback;
		return v;
	}

	private static int sanitizeAlpha(int v) {
		return Math.max(64, Math.min(255, v));
	}

	/**
	 * NaN and infinity are checked first because Math.min would pass NaN through unchanged.
	 */
	private static double sanitizeReach(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v)) return 0.0D;
		if (v < 0.0D) return 0.0D;
		return Math.min(64.0D, v);
	}

	private static int sanitizePcScanSeconds(int v) {
		return Math.max(5, Math.min(180, v));
	}

	private static int sanitizeAutoSizeWidth(int v) {
		return Math.max(100, Math.min(800, v));
	}

	/**
	 * Keeps the low 24 bits, so 0xFF123456 becomes 0x123456 and a negative int also becomes a
	 * valid RGB value.
	 */
	private static int sanitizeRgb(int v) {
		return v & 0xFFFFFF;
	}

	private static int sanitizeIconSize(int v) {
		return Math.max(6, Math.min(32, v));
	}

	private static int sanitizeLeftColumnFields(int v) {
		return Math.max(1, Math.min(20, v));
	}

	private static int sanitizeBarCount(int v) {
		return Math.max(1, Math.min(20, v));
	}

	/**
	 * Compares dot-separated numbers part by part, padding the shorter version with zeros. E.g.
	 * "1.6" vs "1.6.2": 1=1, 6=6, then 0<2, so it is older. Equal versions are not older. Null or
	 * empty counts as older than anything.
	 */
	private static boolean isVersionOlderThan(String a, String b) {
		if (a == null || a.isEmpty()) return true;
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int len = Math.max(pa.length, pb.length);
		for (int i = 0; i < len; i++) {
			int va = i < pa.length ? parseVersionPart(pa[i]) : 0;
			int vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
			if (va < vb) return true;
			if (va > vb) return false;
		}
		return false;
	}

	/**
	 * A non-numeric part counts as 0, so "1.6.3-beta" reads as 1.6.0 and is older than 1.6.3.
	 */
	private static int parseVersionPart(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Accepts a JSON number, masked to 24 bits, or a string handled by parseRgbColorString.
	 * Booleans, objects, arrays and JSON null keep the default.
	 */
	private static int getColor(JsonObject o, String k, int def) {
		try {
			if (!o.has(k)) return def;
			JsonElement el = o.get(k);
			if (el == null || el.isJsonNull()) return def;
			if (el.isJsonPrimitive()) {
				JsonPrimitive p = el.getAsJsonPrimitive();
				if (p.isNumber()) {
					return sanitizeRgb(p.getAsInt());
				} else if (p.isString()) {
					return parseRgbColorString(p.getAsString(), def);
				}
			}
		} catch (Exception ignored) {
		}
		return def;
	}

	/**
	 * Reads a color string. After an optional # and/or 0x prefix, underscores and spaces are
	 * dropped. An unprefixed all-digit string is read as decimal, e.g. "16766720" gives 0xFFD700.
	 * Everything else must be 6 hex digits, or 8 with leading alpha. E.g. "#80FFD700" drops "80"
	 * and gives 0xFFD700. Other lengths return the fallback.
	 */
	static int parseRgbColorString(String s, int fallback) {
		if (s == null) return fallback;
		String v = s.trim();
		if (v.isEmpty()) return fallback;
		// A # or 0x prefix marks hex digits even where all of them are decimal ones.
		boolean hexPrefixed = v.startsWith("#") || v.startsWith("0x") || v.startsWith("0X");

		if (v.startsWith("#")) {
			v = v.substring(1);
		}
		if (v.startsWith("0x") || v.startsWith("0X")) {
			v = v.substring(2);
		}

		// Separators are removed after prefix stripping, so "#FF_D7_00" and "FF D7 00" both reduce
		// to six hex digits.
		v = v.replace("_", "").replace(" ", "");
		try {
			// Without a prefix, "123456" is read as decimal 123456 (0x01E240), not as hex. A
			// decimal too large for an int fails here and falls through to the hex length check.
			if (!hexPrefixed && v.chars().allMatch(Character::isDigit)) {
				return sanitizeRgb(Integer.parseInt(v));
			}
		} catch (Exception ignored) {
		}

		// 8-digit values carry a leading alpha byte, which is dropped
		if (v.length() == 8) {
			v = v.substring(2);
		}
		// Any length other than 6 at this point, including an empty string left after the prefix,
		// gives the fallback.
		if (v.length() != 6) return fallback;

		try {
			// Six hex digits always fit in an int, so a failure here means a non-hex character
			// such as "GG0000".
			return sanitizeRgb(Integer.parseInt(v, 16));
		} catch (Exception ignored) {
			return fallback;
		}
	}
}
