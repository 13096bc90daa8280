/*
 * Draws a movable Pokémon detail panel for one of two panel kinds, the PC screen or the world HUD,
 * and handles click-and-drag to move it. render is the per-frame entry point. It extracts the
 * details and builds DisplayLine rows with buildLines or buildOrderedColumns. It measures those
 * rows over up to two passes to settle the panel width, then places the panel, draws the box and
 * draws the rows. The click and release handlers set static drag fields that render reads each
 * frame while the left button stays down, and positions are written into the shared
 * CobblemonDetailViewerConfig.INSTANCE, which is saved when a drag ends. The size last drawn for
 * each kind is cached so that a click is hit-tested against the rectangle that was actually shown.
 */
package com.velnozo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_768;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * A static-only holder. All drag and size state sits in static fields shared by both panel kinds,
 * so only one drag can be in progress at a time, and draggingKind records which panel owns it.
 */
@Environment(EnvType.CLIENT)
final class DraggableDetailPanel {

    private DraggableDetailPanel() {
    }

    /**
     * Item ids looked up in drawItemIcon through the item registry; an id that does not resolve to
     * a registered item makes drawItemIcon return without drawing, so the badge simply disappears.
     */
    private static final class_2960 POKE_BALL_ID = class_2960.method_60655("cobblemon", "poke_ball");
    private static final class_2960 PC_BLOCK_ID = class_2960.method_60655("cobblemon", "pc");
    private static final class_2960 MASTER_BALL_ID = class_2960.method_60655("cobblemon", "master_ball");

    /**
     * Sprite ids drawn by drawHealthLine and drawArmorSprites; the container or empty sprite is
     * always drawn first and the full or half sprite is layered over it.
     */
    private static final class_2960 HEART_FULL = class_2960.method_60656("hud/heart/full");
    private static final class_2960 HEART_HALF = class_2960.method_60656("hud/heart/half");
    private static final class_2960 HEART_CONTAINER = class_2960.method_60656("hud/heart/container");
    private static final class_2960 ARMOR_FULL = class_2960.method_60656("hud/armor_full");
    private static final class_2960 ARMOR_HALF = class_2960.method_60656("hud/armor_half");
    private static final class_2960 ARMOR_EMPTY = class_2960.method_60656("hud/armor_empty");

    /**
     * Width bounds apply only through getPanelWidth, which serves as a fallback size for click hit
     * tests; the rendered height is clamped between MIN_PANEL_HEIGHT and MAX_PANEL_HEIGHT, while
     * the rendered width is clamped by the auto-size limits from config.
     */
    private static final int DEFAULT_PANEL_WIDTH = 210;
    private static final int DEFAULT_PANEL_HEIGHT = 96;
    private static final int MIN_PANEL_WIDTH = 140;
    private static final int MAX_PANEL_WIDTH = 420;
    private static final int MIN_PANEL_HEIGHT = 70;
    private static final int MAX_PANEL_HEIGHT = 320;
    /**
     * Scaled pixels the mouse must travel from the press point before a press turns into a move. A
     * press at (100,50) that is now at (102,51) gives deltas of 2 and 1, so the panel does not
     * move; at (103,50) the X delta reaches 3 and the move starts.
     */
    private static final int DRAG_START_THRESHOLD = 3;

    /**
     * Set by onMouseClicked and cleared by a release, by cancelWorldDrag, or by render when it
     * sees the left button up; render only updates the panel whose kind matches draggingKind.
     */
    private static boolean dragging = false;
    private static PanelKind draggingKind = PanelKind.PC;
    private static DragAction dragAction = DragAction.MOVE;
    /**
     * Mouse position minus panel origin at the moment of the press, in scaled units, so the panel
     * keeps the point where it was grabbed instead of jumping its corner to the cursor.
     */
    private static int dragOffsetX = 0;
    private static int dragOffsetY = 0;
    /**
     * The press point in scaled units, compared against the live mouse until DRAG_START_THRESHOLD
     * is crossed.
     */
    private static int dragStartMouseX = 0;
    private static int dragStartMouseY = 0;
    /**
     * Latches to true once the threshold is crossed and stays true until the drag ends, so a drag
     * that has started never stops moving when the mouse comes back near its start point.
     */
    private static boolean moveDragActivated = false;

    /**
     * Size of the panel as last drawn for each kind, written by render through setLastSize every
     * frame and read by onMouseClicked; the defaults apply only before the first frame.
     */
    private static int lastPcW = DEFAULT_PANEL_WIDTH;
    private static int lastPcH = DEFAULT_PANEL_HEIGHT;
    private static int lastWorldW = DEFAULT_PANEL_WIDTH;
    private static int lastWorldH = DEFAULT_PANEL_HEIGHT;

    /**
     * Shows up to three decimals with trailing zeros dropped: 1.0 becomes "1", 1.25 stays "1.25"
     * and 1.23456 becomes "1.235".
     */
    private static final DecimalFormat DF = new DecimalFormat("0.###");

    /**
     * Colour used to overdraw the "Label: " part of a row after the full row has been drawn in
     * white.
     */
    private static final int LABEL_GRAY = 0xAAAAAA;

    /**
     * Selects between the Pc and the Custom variant of each config field; every WORLD read uses
     * the Custom field.
     */
    @Environment(EnvType.CLIENT)
    enum PanelKind {
        PC, WORLD
    }

    /**
     * Reports only the moveWindows flag, which is the same flag that gates onMouseClicked and the
     * drag update in render.
     */
    static boolean isAnyDragInputEnabled() {
        CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
        return cfg.moveWindows;
    }

    /**
     * PC and world entry points differ only in the PanelKind they pass, which decides config
     * fields, masking and placement.
     */
    static void renderPc(class_332 gg, int mouseX, int mouseY, Object pokemon) {
        render(gg, mouseX, mouseY, pokemon, PanelKind.PC);
    }

    static void renderWorld(class_332 gg, int mouseX, int mouseY, Object pokemon) {
        render(gg, mouseX, mouseY, pokemon, PanelKind.WORLD);
    }

    /**
     * Forwards the real button; onMouseClicked ignores anything but button 0, so right or middle
     * clicks never start a drag.
     */
    static void onPcMouseClicked(double mouseX, double mouseY, int button) {
        onMouseClicked(mouseX, mouseY, button, PanelKind.PC);
    }

    /**
     * Release ignores coordinates, because ending a drag depends only on the button.
     */
    static void onPcMouseReleased(double mouseX, double mouseY, int button) {
        onMouseReleased(button);
    }

    /**
     * The world caller supplies no button, so the press is always treated as the left button.
     */
    static void onWorldMouseClicked(int mouseX, int mouseY) {
        onMouseClicked(mouseX, mouseY, 0, PanelKind.WORLD);
    }

    /**
     * Also passes button 0, so any world release ends whatever drag is active, including a PC
     * drag.
     */
    static void onWorldMouseReleased() {
        onMouseReleased(0);
    }

    /**
     * Ends only a world-panel drag and, unlike a release, does not save the config, so a position
     * reached during that drag stays in memory until a later save.
     */
    static void cancelWorldDrag() {
        if (dragging && draggingKind == PanelKind.WORLD) {
            dragging = false;
            moveDragActivated = false;
        }
    }

    /**
     * Runs every frame for one panel. It reads config, decides masking and mode, sizes the panel,
     * applies drag or auto placement, then draws the box and content inside a pushed and scaled
     * matrix that is popped at the end.
     */
    private static void render(class_332 gg, int mouseX, int mouseY, Object pokemon, PanelKind kind) {
        class_310 client = class_310.method_1551();
        // The only early return sits before the matrix push, so the push and the final pop always
        // stay paired.
        if (client == null || client.field_1772 == null) return;
        class_327 font = client.field_1772;

        CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
        // Everything drawn below is in scaled units; screen size, boss-bar rectangles and mouse
        // positions are all divided by this same factor so they line up with the panel.
        float fontScale = cfg.getFontScale();

        // Apply global font scale for all panel drawing.
        gg.method_51448().method_22903();
        // This scale stays in effect until the pop at the end of render, so all widths, paddings
        // and the 9-pixel row height below are in scaled units.
        gg.method_51448().method_22905(fontScale, fontScale, 1.0f);

        // Scale mouse coordinates into the panel's scaled coordinate space.
        mouseX = Math.round(mouseX / fontScale);
        // With fontScale 1.5, a mouse at 300 becomes 200, matching panel coordinates drawn under
        // the scale.
        mouseY = Math.round(mouseY / fontScale);

        // Drops any alpha from the configured colour so it is used as plain RGB text colour.
        int specialTextRgb = cfg.specialTextColor & 0xFFFFFF;
        // Forces full opacity on the highlight border regardless of the configured colour's own
        // alpha byte.
        int shalphaBorderArgb = 0xFF000000 | (cfg.shalphaBorderColor & 0xFFFFFF);

	// May be null; advancedMode, buildLines and the icon block each check for that before use.
	PokemonDetailsExtractor.PokemonDetails details = PokemonDetailsExtractor.extract(pokemon);

	boolean isPcPanel = kind == PanelKind.PC;
	// World panels read the Custom side of each visibility setting, PC panels the Pc side.
	boolean showCaughtIcon = isPcPanel ? cfg.caughtIconVisibility.showPc() : cfg.caughtIconVisibility.showCustom();
	boolean showPcDuplicates = isPcPanel ? cfg.pcDuplicatesVisibility.showPc() : cfg.pcDuplicatesVisibility.showCustom();
	boolean genderVisible = isPcPanel ? cfg.genderVisibility.showPc() : cfg.genderVisibility.showCustom();

	// Resolve owner display name for world panel.
	String ownerDisplay = null;
	// The owner name is looked up only for the world panel and only when the owner row is enabled,
	// so the PC panel never triggers the player lookups.
	if (kind == PanelKind.WORLD && cfg.ownerVisibility.showCustom()) {
		ownerDisplay = resolveOwnerDisplay(pokemon);
	}

	// Get entity health and armor for world panel display.
	float entityHealth = -1;
	// Values of -1 mean there is no living entity to show; health rows are added only when
	// entityMaxHealth is above 0, so the sentinels hide them.
	float entityMaxHealth = -1;
	int entityArmor = -1;
	// Only filled when the world panel's object is a class_1309; a PC panel never gets health or
	// armor rows.
	if (kind == PanelKind.WORLD && pokemon instanceof class_1309 living) {
		entityHealth = living.method_6032();
		entityMaxHealth = living.method_6063();
		entityArmor = living.method_6096();
	}

	// Nature is hidden for Pokémon owned by another player; Tera type is hidden in that case too,
	// and also for wild Pokémon on the world panel.
	boolean maskNature = PokemonOwnershipUtil.isOwnedByOtherPlayer(pokemon);
	boolean isWildForMasking = !isPcPanel && PokemonOwnershipUtil.isWild(pokemon);
	boolean maskTera = maskNature || isWildForMasking;

	// Config alpha runs 0..255 and is turned into 0..1 for the style fallback and for applyAlpha
	// further down.
	float fallbackAlpha = (kind == PanelKind.PC ? cfg.pcWindowAlpha : cfg.customWindowAlpha) / 255.0f;
	JadeStyleBridge.TooltipStyle style = JadeStyleBridge.getTooltipStyleOrDefault(fallbackAlpha);

	int[] pad = style.padding();
	// Padding entries are read as top, bottom, left, right; a missing array, a short array or a
	// negative entry falls back to 4 pixels.
	int padTop = safePad(pad, 0, 4);
	int padBottom = safePad(pad, 1, 4);
	int padLeft = safePad(pad, 2, 4);
	int padRight = safePad(pad, 3, 4);

	// Advanced mode: 2-column layout, used whenever a Pokémon name is available.
	boolean advancedMode = details != null && details.name() != null && !details.name().isBlank();

	// advancedMode needs a non-blank name. When that is false, buildLines takes its prompt branch,
	// so the single-column path below lays out the two prompt rows.
	int width, height;
	int innerWidth;
	// Only the single-column path fills this list; in advanced mode it stays empty and
	// renderAdvancedContent rebuilds its own rows.
	List<DisplayLine> lines = Collections.emptyList();

	// The minimum is at least 100 and the maximum never drops below the minimum: configured values
	// of 80 and 60 both become 100.
	int autoMinW = Math.max(100, isPcPanel ? cfg.autoSizeMinWidthPc : cfg.autoSizeMinWidthCustom);
	int autoMaxW = Math.max(autoMinW, isPcPanel ? cfg.autoSizeMaxWidthPc : cfg.autoSizeMaxWidthCustom);

	if (advancedMode) {
		// ===== ADVANCED MODE: 2-column layout =====

		// Auto-size: iterate to converge width based on actual rendered column content.
		width = DEFAULT_PANEL_WIDTH;
		// Icon sizes are clamped to 6..32; the larger one sets how much room each title badge
		// takes in the width estimate.
		int pokeBallSize = Math.max(6, Math.min(32, isPcPanel ? cfg.pokeBallIconSizePc : cfg.pokeBallIconSizeCustom));
		int pcIconSize = Math.max(6, Math.min(32, isPcPanel ? cfg.pcIconSizePc : cfg.pcIconSizeCustom));
		int iconSz = Math.max(pokeBallSize, pcIconSize);

		// Width settles in at most two passes. Pass 0 lays the columns out at the maximum width
		// and measures them; pass 1 lays them out again at that measured width, where wrapping can
		// change the result, and stops if nothing changes. Starting from 210, a first measure that
		// lands on 210 ends the loop at once.
		for (int pass = 0; pass < 2; pass++) {
			int probeMaxW = (pass == 0) ? autoMaxW : width;
			// With a probe width of 300 and paddings of 4 each, innerW is 292 and colWidth is
			// (292-6)/2 = 143; the 6 is the column gap used when drawing.
			int innerW = Math.max(40, probeMaxW - padLeft - padRight);
			int colWidth = Math.max(30, (innerW - 6) / 2);

			// Build column lines using the same logic as rendering
			List<DisplayLine>[] orderedCols = buildOrderedColumns(kind, details, colWidth, font,
				maskNature, maskTera, ownerDisplay, genderVisible, entityHealth, entityMaxHealth, entityArmor);
			List<DisplayLine> leftLines = orderedCols[0];
			List<DisplayLine> rightLines = orderedCols[1];

			int bodyW;
			// An empty right column means every field went left, so the rows are rebuilt at full
			// inner width to match the single-column body that renderAdvancedContent draws in that
			// case.
			if (rightLines.isEmpty()) {
				List<DisplayLine>[] singleCols = buildOrderedColumns(kind, details, innerW, font,
					maskNature, maskTera, ownerDisplay, genderVisible, entityHealth, entityMaxHealth, entityArmor);
				bodyW = measureMaxLineWidth(font, singleCols[0]);
			} else {
				int leftW = measureMaxLineWidth(font, leftLines);
				int rightW = measureMaxLineWidth(font, rightLines);
				// The 2+1+3 makes up the 6-pixel gap between columns that renderAdvancedContent
				// uses, with the vertical divider drawn inside it.
				bodyW = leftW + 2 + 1 + 3 + rightW;
				// Both columns get the width of the wider one.
				int minWidthForBothCols = Math.max(leftW, rightW) * 2 + 6;
				// Both columns are drawn at the same width, so the body must fit twice the wider
				// one: with left 80 and right 120, the sum 206 loses to 120*2+6 = 246.
				bodyW = Math.max(bodyW, minWidthForBothCols);
			}

			// Compute title bar minimum width: name + gender + icons + spacing
			String titleName = resolveDisplayName(details, isPcPanel);
			// The title row must fit the name, an optional gender symbol and the right-aligned
			// badges, or the badges would overlap the name.
			int titleTextW = font.method_1727(titleName);
			// In icon mode a gender symbol follows the name, so 10 pixels are reserved for it.
			if (genderVisible && (isPcPanel ? cfg.genderModePc : cfg.genderModeCustom) == CobblemonDetailViewerConfig.GenderMode.ICON) {
				titleTextW += 10;
			}
			// Badge widths mirror the spacing renderAdvancedContent uses when it steps right to
			// left; details is non-null here because advancedMode required a name.
			int titleIconsW = 0;
			if (details.researchCompleted()) { titleIconsW += iconSz + 2; }
			if (showCaughtIcon && details.caught()) { titleIconsW += iconSz + 4; }
			// The PC duplicate badge needs its icon plus the count text, and the count is never
			// below 0.
			if (showPcDuplicates) {
				titleIconsW += iconSz + 2 + font.method_1727(Integer.toString(Math.max(0, details.pcDuplicates())));
			}
			// The extra 2+8 keeps a gap between the name and the badge group.
			int titleW = titleTextW + 2 + 8 + titleIconsW;

			int desiredInner = Math.max(bodyW, titleW);
			// The wider of body and title, plus padding, is kept within the auto-size limits.
			int desiredWidth = clamp(desiredInner + padLeft + padRight, autoMinW, autoMaxW);

			// If the measured width already equals the current width, the layout has settled and
			// the second pass is skipped.
			if (desiredWidth == width) {
				break;
			}
			width = desiredWidth;
		}
		// The final inner width is floored at 40 and drives the height pass and the render.
		innerWidth = Math.max(40, width - padLeft - padRight);

		// Calculate height: padTop + titleBar + divider + maxColumnLines + padBottom
		// titleBar is max(fontHeight(9), iconSize) + 2
		int titleBarH = Math.max(9, iconSz) + 2;
		// The 5 pixels are the gap above the divider, its 1-pixel line and the extra row of space
		// before the body, matching dividerY and bodyY in renderAdvancedContent.
		int dividerTotalH = 3 + 1 + 1; // gaps and divider line between title bar and body
		// The rows are rebuilt at the final column width because wrapping at a probe width can
		// give a different row count.
		List<DisplayLine>[] orderedColsHeight = buildOrderedColumns(kind, details, Math.max(30, (innerWidth - 6) / 2), font,
			maskNature, maskTera, ownerDisplay, genderVisible, entityHealth, entityMaxHealth, entityArmor);
		List<DisplayLine> leftLinesH = orderedColsHeight[0];
		List<DisplayLine> rightLinesH = orderedColsHeight[1];
		// The same single-column rebuild as the width pass, so the height matches the rows that
		// will be drawn.
		if (rightLinesH.isEmpty()) {
			List<DisplayLine>[] singleCols = buildOrderedColumns(kind, details, innerWidth, font,
				maskNature, maskTera, ownerDisplay, genderVisible, entityHealth, entityMaxHealth, entityArmor);
			leftLinesH = singleCols[0];
		}
		// The taller column sets the body height; at least one row is counted even with no rows.
		int maxBodyLines = Math.max(leftLinesH.size(), rightLinesH.size());
		// Each row is 9 pixels of text plus 2 of spacing, the same step the row loops use.
		int bodyH = Math.max(1, maxBodyLines) * (9 + 2);
		int contentHeight = titleBarH + dividerTotalH + bodyH;
		// Worked example: icons of 16 give a title bar of 18; 5 left rows and 3 right rows give 55
		// body pixels; 18+5+55 is 78 and padding of 4+4 makes 86.
		int minHeight = padTop + contentHeight + padBottom;
		// The height is clamped to 70..320, so a small panel still gets the minimum height.
		height = clamp(minHeight, MIN_PANEL_HEIGHT, MAX_PANEL_HEIGHT);
	} else {
		// ===== NORMAL MODE: single-column layout =====
		int reservedRight = computeReservedRight(details, cfg, font, showCaughtIcon, showPcDuplicates, isPcPanel);
		// reservedRight, computed just above, keeps text clear of the top-right badges that the
		// single-column render draws over the rows.
		width = DEFAULT_PANEL_WIDTH;

		// The same two-pass width settling as the advanced branch, with the reserved badge column
		// added to the padding.
		for (int pass = 0; pass < 2; pass++) {
			int probeW = (pass == 0) ? autoMaxW : width;
			int probeInner = Math.max(40, probeW - padLeft - padRight - reservedRight);
			lines = buildLines(kind, details, probeInner, font, maskNature, maskTera, ownerDisplay, genderVisible);

			int desiredInner = measureMaxLineWidth(font, lines);
			int desiredWidth = clamp(desiredInner + padLeft + padRight + reservedRight, autoMinW, autoMaxW);

			if (desiredWidth == width) {
				break;
			}
			width = desiredWidth;
		}
		// After settling, the rows are built once more at the final inner width so wrapping
		// matches what is drawn.
		innerWidth = Math.max(40, width - padLeft - padRight - reservedRight);
		lines = buildLines(kind, details, innerWidth, font, maskNature, maskTera, ownerDisplay, genderVisible);
		// Each row takes 9 pixels of text and 2 of spacing.
		int contentHeight = lines.size() * (9 + 2);
		int minHeight = padTop + contentHeight + padBottom;
		height = clamp(minHeight, MIN_PANEL_HEIGHT, MAX_PANEL_HEIGHT);
	}

	// Read every frame, so turning moving off in config takes effect immediately, even during a
	// drag.
	boolean moveEnabled = cfg.moveWindows;

		// Only the panel that owns the drag updates; the other kind ignores the shared drag
		// fields.
		if (dragging && draggingKind == kind) {
			long handle = client.method_22683().method_4490();
			// The left button is polled directly through GLFW, so a drag also ends when the button
			// is found up at render time, whether or not a release handler ran.
			int down = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT);
			if (down == GLFW.GLFW_PRESS) {
				// Only Move remains.
				if (dragAction == DragAction.MOVE) {
					// If moving was switched off mid-drag, the drag is dropped and the config is
					// saved.
					if (!moveEnabled) {
						dragging = false;
						CobblemonDetailViewerConfig.save();
					} else {
						if (!moveDragActivated) {
							// Until the threshold is crossed, the press is treated as a click and
							// the panel stays put.
							int moveDeltaX = Math.abs(mouseX - dragStartMouseX);
							int moveDeltaY = Math.abs(mouseY - dragStartMouseY);
							moveDragActivated = moveDeltaX >= DRAG_START_THRESHOLD || moveDeltaY >= DRAG_START_THRESHOLD;
						}

						if (moveDragActivated) {
							// Screen size in scaled units, the same units as mouseX and the panel
							// size.
							int sw = Math.round(client.method_22683().method_4486() / fontScale);
							int sh = Math.round(client.method_22683().method_4502() / fontScale);
							// Keeps the panel fully on screen: with sw 400, width 210, mouse 390
							// and offset 20, the target 370 is clamped to 190; when the panel is
							// wider than the screen the upper bound becomes 0.
							int newX = clamp(mouseX - dragOffsetX, 0, Math.max(0, sw - width));
							int newY = clamp(mouseY - dragOffsetY, 0, Math.max(0, sh - height));
							setPanelX(kind, newX);
							setPanelY(kind, newY);
						}
					}
				}
			} else {
				// The button is up, so the drag ends and the new position is persisted.
				dragging = false;
				moveDragActivated = false;
				CobblemonDetailViewerConfig.save();
			}
		}

		// If moving is disabled but a position was previously set, snap back to auto placement.
		int rawX = getPanelX(kind);
		// A negative stored coordinate means auto placement; each axis is tracked on its own.
		int rawY = getPanelY(kind);
		// With moving disabled, any stored position is reset to auto so the panel returns to its
		// default spot.
		if (!moveEnabled && (rawX >= 0 || rawY >= 0)) {
			setPanelX(kind, -1);
			setPanelY(kind, -1);
			rawX = -1;
			rawY = -1;
		}

		// Clamp to current scaled screen bounds.

		int x = rawX;
		int y = rawY;
		// Computed after any drag update, so auto placement and edge clamping use the current
		// window size.
		int sw = Math.round(client.method_22683().method_4486() / fontScale);
		int sh = Math.round(client.method_22683().method_4502() / fontScale);
		// A 427-wide screen with a 210-wide panel centres at (427-210)/2 = 108; the panel is never
		// placed left of 0.
		if (rawX < 0) {
			// Auto: centered horizontally
			x = Math.max(0, (sw - width) / 2);
		}
		if (rawY < 0) {
			// Auto: 2px below the top edge
			y = 2;
		}
		// Only an auto-placed Y is pushed down; a position the user dragged is left where they put
		// it.
		if (cfg.pushDownForBossBars && rawY < 0) {
			// Avoid boss bars at the top of the screen
			class_768 boss = BossBarUtil.getBossBarRect();
			if (boss != null) {
				// Panel rect (ui coordinate space)
				int hx1 = x;
				int hy1 = y;
				int hx2 = x + width;
				int hy2 = y + height;

				// Boss bar rect (ui coordinate space)
				int bx1 = Math.round(boss.method_3321() / fontScale);
				// The boss-bar rectangle is divided by fontScale to bring it into the panel's
				// scaled space before the overlap test.
				int by1 = Math.round(boss.method_3322() / fontScale);
				int bx2 = Math.round((boss.method_3321() + boss.method_3319()) / fontScale);
				int by2 = Math.round((boss.method_3322() + boss.method_3320()) / fontScale);

				// A standard rectangle overlap test with strict comparisons, so touching edges do
				// not count; on overlap the panel moves to 2 pixels below the bar, for example a
				// bar ending at 31 puts the panel at 33.
				boolean overlap = hx1 < bx2 && hx2 > bx1 && hy1 < by2 && hy2 > by1;
				if (overlap) {
					y = by2 + 2;
				}
			}
		}
		// A last clamp to the right and bottom edges; a panel larger than the screen is pinned at
		// 0.
		if (x + width > sw) x = Math.max(0, sw - width);
		if (y + height > sh) y = Math.max(0, sh - height);
		// Preserve auto placement when user hasn't dragged this panel yet.
		if (rawX >= 0) {
			// Only user-placed coordinates are written back, so auto placement stays at -1 and
			// re-centres when the window size changes.
			setPanelX(kind, x);
		}
		if (rawY >= 0) {
			setPanelY(kind, y);
		}
		// Cached so the next click hit-tests against exactly the size drawn this frame.
		setLastSize(kind, width, height);

		// The same configured alpha as the style fallback, now applied to the style's own colours.
		float alpha = (kind == PanelKind.PC ? cfg.pcWindowAlpha : cfg.customWindowAlpha) / 255.0f;
		// A background of 0xFFFFFFFF is treated as unset and becomes 0, which drawJadeBox takes as
		// "skip the fill".
		int bg = style.bgColor() == 0xFFFFFFFF ? 0 : JadeStyleBridge.applyAlpha(style.bgColor(), alpha);
		int[] bc0 = style.borderColors();
		// Border colours in the order top-left, top-right, bottom-right, bottom-left; missing
		// entries or the 0xFFFFFFFF sentinel fall back to the grays.
		int[] borderColors = new int[] {
			JadeStyleBridge.applyAlpha(safeBorder(bc0, 0, 0xFF383838), alpha),
			JadeStyleBridge.applyAlpha(safeBorder(bc0, 1, 0xFF383838), alpha),
			JadeStyleBridge.applyAlpha(safeBorder(bc0, 2, 0xFF242424), alpha),
			JadeStyleBridge.applyAlpha(safeBorder(bc0, 3, 0xFF242424), alpha)
		};
		// The highlight border is used only when the aspects hold both shiny and alpha and the
		// option is on.
		boolean shinyAlpha = isShinyAlpha(details);
		boolean highlightBorder = shinyAlpha && cfg.showShinyAlphaBorder;
		// Border width is at least 1 pixel even if the style reports 0 or a fraction.
		int bw = Math.max(1, Math.round(style.borderWidth()));

		// The box is drawn before the content so text and icons sit on top of the fill and border.
		drawJadeBox(gg, x, y, width, height, bg, highlightBorder ? new int[]{shalphaBorderArgb, shalphaBorderArgb, shalphaBorderArgb, shalphaBorderArgb} : borderColors, bw);

		if (advancedMode) {
			// ===== ADVANCED RENDER: 2-column layout =====
			renderAdvancedContent(gg, font, cfg, x, y, width, height, padTop, padBottom, padLeft, padRight, innerWidth,
				details, kind, showCaughtIcon, showPcDuplicates, genderVisible,
				maskNature, maskTera, ownerDisplay, specialTextRgb, entityHealth, entityMaxHealth, entityArmor);
		} else {
			// ===== NORMAL RENDER: single-column layout =====
			int cy = y + padTop;
			// Every row advances by the same 11 pixels, including rows whose icons are taller than
			// the text.
			for (DisplayLine dl : lines) {
				String line = dl.text;
				int baseColor = 0xFFFFFF;
				// Type, marks and Tera type rows go through helpers that draw the label and the
				// inline icons, so they skip the generic text path.
				if (dl.type == LineType.TYPE) {
					drawTypeLine(gg, font, line, x + padLeft, cy, details, isPcPanel);
					cy += 9 + 2;
					continue;
				}
				if (dl.type == LineType.MARKS) {
					drawMarksLine(gg, font, line, x + padLeft, cy, details, isPcPanel);
					cy += 9 + 2;
					continue;
				}
				if (dl.type == LineType.TERA_TYPE) {
					drawTeraTypeLine(gg, font, line, x + padLeft, cy, details, isPcPanel);
					cy += 9 + 2;
					continue;
				}
				// A scale off 1.0 by more than 0.0001 counts as special: 1.25 is tinted, while
				// 1.00005 stays white.
				if (details != null && dl.type == LineType.SIZE && details.scaleModifier() != null && Math.abs(details.scaleModifier().doubleValue() - 1.0) > 0.0001) {
					baseColor = specialTextRgb;
				}
				// A hidden ability gets the special colour; the " (HA)" suffix itself is added
				// when the rows are built.
				if (details != null && dl.type == LineType.ABILITY && Boolean.TRUE.equals(details.hiddenAbility())) {
					baseColor = specialTextRgb;
				}
				// Only the title row can carry a gender symbol drawn after the name.
				if (dl.type == LineType.TITLE) {
					drawTitleLine(gg, font, line, x + padLeft, cy, details, baseColor, genderVisible, isPcPanel);
				} else {
					gg.method_51433(font, line, x + padLeft, cy, baseColor, true);
				}
				// Overlay labels (e.g., "Size") in gray on plain text lines.
				if (dl.type != LineType.TITLE && !isTaskContinuationLine(dl)) {
					// Redraws the label part in gray over the white text; wrapped task rows after
					// the first carry no label and are skipped.
					overlayLabelPrefix(gg, font, line, x + padLeft, cy, LABEL_GRAY);
				}
				// Matching aspect values are redrawn in their highlight colour over the row
				// already drawn.
				if (dl.type == LineType.ASPECTS) {
					// Overlay exact aspect tokens with their highlight color.
					if (cfg.deltaShinySymbol) {
						// With the delta option on, the escaped symbol string is matched exactly
						// and redrawn in white.
						overlayExactAspectValue(gg, font, line, x + padLeft, cy, "\u0E39", 0xFFFFFF);
					} else {
						// Otherwise the shiny token is matched case-insensitively and tinted with
						// the special colour.
						overlayExactAspectValueIgnoreCase(gg, font, line, x + padLeft, cy, "\u2728Shiny\u2728", specialTextRgb);
					}
					overlayExactAspectValueIgnoreCase(gg, font, line, x + padLeft, cy, "Alpha", specialTextRgb);
				}
				// Each row advances the cursor by 11 pixels.
				cy += 9 + 2;
			}

			// Draw caught icon and duplicate count (top-right)
			if (details != null) {
				// Badge sizes are clamped to 6..32 as everywhere else, and the larger one sets the
				// width of the badge column.
				int pokeBallSize = Math.max(6, Math.min(32, isPcPanel ? cfg.pokeBallIconSizePc : cfg.pokeBallIconSizeCustom));
				int pcIconSize = Math.max(6, Math.min(32, isPcPanel ? cfg.pcIconSizePc : cfg.pcIconSizeCustom));
				int maxIconSize = Math.max(pokeBallSize, pcIconSize);
				// With x=100, width=210 and a 16-pixel badge column, the badges start at x 292, 2
				// pixels in from the right edge.
				int iconX = x + width - (maxIconSize + 2);
				int iconY = y + 2;
				// The smaller badge is right-aligned inside the column; the PC badge moves below
				// the Poké Ball when both are shown.
				if (showCaughtIcon && details.caught()) {
					drawItemIcon(gg, POKE_BALL_ID, iconX + (maxIconSize - pokeBallSize), iconY, pokeBallSize);
					iconY += pokeBallSize + 2;
				}
				// The duplicate count follows the PC-duplicate visibility setting alone, even when
				// the count is 0.
				if (showPcDuplicates) {
					drawPcDuplicates(gg, font, details.pcDuplicates(), iconX + (maxIconSize - pcIconSize), iconY, isPcPanel);
				}
			}
		}

		// Pops the scaled matrix pushed at the start, restoring the caller's transform.
		gg.method_51448().method_22909();
	}

	/**
	 * Turns an owner UUID into a display name. It tries a player loaded in the world, then the
	 * connection's player list, then falls back to the UUID text. A null owner gives null, which
	 * hides the owner row.
	 */
	private static String resolveOwnerDisplay(Object pokemonOrEntity) {
		UUID owner = PokemonOwnershipUtil.getOwnerUuid(pokemonOrEntity);
		if (owner == null) return null;

		class_310 mc = class_310.method_1551();

		// Best-effort: if the owner is currently loaded in the world, use their name.
		if (mc != null && mc.field_1687 != null) {
			try {
				// Any throwable from the lookup is swallowed so that a failed step falls through
				// to the next source instead of breaking the frame.
				class_1657 p = mc.field_1687.method_18470(owner);
				if (p != null && p.method_7334() != null) {
					String name = p.method_7334().getName();
					if (name != null && !name.isBlank()) return name;
				}
			} catch (Throwable ignored) {
			}
		}

		// Try the connection player list as a fallback (may be unavailable in some states).
		if (mc != null) {
			try {
				// Used when the owner is not a loaded entity; a blank or missing name also falls
				// through.
				class_634 conn = mc.method_1562();
				if (conn != null) {
					class_640 info = conn.method_2871(owner);
					if (info != null && info.method_2966() != null) {
						String name = info.method_2966().getName();
						if (name != null && !name.isBlank()) return name;
					}
				}
			} catch (Throwable ignored) {
			}
		}

		// Otherwise, fall back to the UUID string.
		return owner.toString();
	}

	/**
	 * Fills the inside first, then draws four edge strips. The side strips cover only the height
	 * between the top and bottom strips, and the top and bottom strips span the full width, so the
	 * corners are drawn once.
	 */
	private static void drawJadeBox(class_332 gg, int x, int y, int w, int h, int bg, int[] borderColors, int bw) {
		// A bg of 0 means no fill, as set by render when the style's background is the sentinel.
		if (bg != 0) {
			UiDrawUtil.gradientRect(gg, x + bw, y + bw, w - bw - bw, h - bw - bw, bg, bg);
		}
		// Returns before any edge is drawn; render always passes at least 1.
		if (bw <= 0) return;
		int tl = safeBorder(borderColors, 0, 0xFF383838);
		int tr = safeBorder(borderColors, 1, 0xFF383838);
		int br = safeBorder(borderColors, 2, 0xFF242424);
		int bl = safeBorder(borderColors, 3, 0xFF242424);
		// The left and right strips blend top to bottom, using the top-left and top-right colours
		// at the top and the bottom-left and bottom-right colours at the bottom.
		UiDrawUtil.gradientRect(gg, x, y + bw, bw, h - bw - bw, tl, bl);
		UiDrawUtil.gradientRect(gg, x + w - bw, y + bw, bw, h - bw - bw, tr, br);
		// The top and bottom strips take their colour pairs from left to right, along with the
		// extra true argument.
		UiDrawUtil.gradientRect(gg, x, y, w, bw, tl, tr, true);
		UiDrawUtil.gradientRect(gg, x, y + h - bw, w, bw, bl, br, true);
	}

	/**
	 * Guards against a style with a missing, short or negative padding array, returning the
	 * default instead.
	 */
	private static int safePad(int[] pad, int idx, int def) {
		if (pad == null || idx < 0 || idx >= pad.length) return def;
		int v = pad[idx];
		return v < 0 ? def : v;
	}

	/**
	 * 0xFFFFFFFF counts as "not set", so a style entry of pure white falls back to the given
	 * default.
	 */
	private static int safeBorder(int[] bc, int idx, int def) {
		if (bc == null || idx < 0 || idx >= bc.length) return def;
		int v = bc[idx];
		return v == 0xFFFFFFFF ? def : v;
	}

	/**
	 * Widest row in pixels, counting each row's extraWidth for inline icons; null rows are skipped
	 * and an empty list gives 0.
	 */
	private static int measureMaxLineWidth(class_327 font, List<DisplayLine> lines) {
		int max = 0;
		for (DisplayLine dl : lines) {
			if (dl == null || dl.text == null) continue;
			// For example, a "Type: " row 30 wide with two 9-pixel icons carries extraWidth 2+19,
			// so it measures 51.
			int w = font.method_1727(dl.text) + Math.max(0, dl.extraWidth);
			max = Math.max(max, w);
		}
		return max;
	}

	/**
	 * Width kept free on the right in single-column mode for the Poké Ball and the PC-duplicate
	 * badge. It takes the wider of the two, since they are stacked vertically, then adds a 6-pixel
	 * buffer. It returns 0 when neither badge is shown.
	 */
	private static int computeReservedRight(PokemonDetailsExtractor.PokemonDetails details,
											CobblemonDetailViewerConfig cfg,
											class_327 font,
											boolean showCaughtIcon,
											boolean showPcDuplicates,
											boolean isPcPanel) {
		// Without details there are no badges to reserve room for.
		if (details == null || cfg == null || font == null) return 0;

		int reserve = 0;
		int pokeBallW = Math.max(6, Math.min(32, isPcPanel ? cfg.pokeBallIconSizePc : cfg.pokeBallIconSizeCustom)) + 2;
		if (showCaughtIcon && details.caught()) {
			reserve = Math.max(reserve, pokeBallW);
		}

		if (showPcDuplicates) {
			// Worked example: a 16-pixel PC icon takes 18, the count "12" about 12 wide plus a
			// 3-pixel gap makes 33, and with the buffer the reserve is 39.
			int pcIconW = Math.max(6, Math.min(32, isPcPanel ? cfg.pcIconSizePc : cfg.pcIconSizeCustom)) + 2;
			int numW = font.method_1727(Integer.toString(Math.max(0, details.pcDuplicates())));
			// number plus a 3px gap plus the icon
			reserve = Math.max(reserve, numW + 3 + pcIconW);
		}

		// Returns 0 rather than a bare 6-pixel buffer when nothing is shown.
		if (reserve <= 0) return 0;
		int buffer = 6;
		return reserve + buffer;
	}

	/**
	 * Draws an item's icon scaled from its 16-pixel base to sizePx inside its own matrix push and
	 * pop, so the scale does not leak into later drawing.
	 */
	private static void drawItemIcon(class_332 gg, class_2960 itemId, int x, int y, int sizePx) {
		// Skipped when the item is not registered.
		class_1792 item = class_7923.field_41178.method_10223(itemId);
		// Unregistered ids, and ids resolving to class_1802.field_8162, draw nothing.
		if (item == null || item == class_1802.field_8162) return;
		class_1799 stack = new class_1799(item);
		int size = Math.max(6, Math.min(32, sizePx));
		// A 24-pixel request gives a scale of 1.5; a request of 40 is first clamped to 32, giving
		// 2.0.
		float scale = size / 16.0f;
		gg.method_51448().method_22903();
		gg.method_51448().method_46416(x, y, 0.0f);
		gg.method_51448().method_22905(scale, scale, 1.0f);
		gg.method_51427(stack, 0, 0);
		gg.method_51448().method_22909();
	}

	/**
	 * Draws the PC icon with the duplicate count placed to its left and 6 pixels lower; negative
	 * counts show as 0.
	 */
	private static void drawPcDuplicates(class_332 gg, class_327 font, int duplicates, int iconX, int iconY, boolean isPcPanel) {
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		drawItemIcon(gg, PC_BLOCK_ID, iconX, iconY, isPcPanel ? cfg.pcIconSizePc : cfg.pcIconSizeCustom);
		String value = Integer.toString(Math.max(0, duplicates));
		int textX = iconX - 3 - font.method_1727(value);
		gg.method_51433(font, value, textX+2, iconY + 6, 0xFFFFFF, true);
	}

	/**
	 * Draws the name in the row colour, then, when the gender is shown as an icon and is male or
	 * female, its symbol 2 pixels after the name.
	 */
	private static void drawTitleLine(class_332 gg, class_327 font, String name, int x, int y, PokemonDetailsExtractor.PokemonDetails details, int baseColor, boolean genderVisible, boolean isPcPanel) {
		if (name == null) name = "";
		gg.method_51433(font, name, x, y, baseColor, true);

		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		// The name is drawn before these checks, so only the symbol depends on them.
		if (details == null) return;
		if (!genderVisible) return;
		if ((isPcPanel ? cfg.genderModePc : cfg.genderModeCustom) != CobblemonDetailViewerConfig.GenderMode.ICON) return;

		// A null gender counts as unknown, and unknown draws no symbol.
		PokemonGenderUtil.Gender g = details.gender() != null ? details.gender() : PokemonGenderUtil.Gender.UNKNOWN;
		if (g != PokemonGenderUtil.Gender.MALE && g != PokemonGenderUtil.Gender.FEMALE) return;
		String sym = PokemonGenderUtil.symbol(g);
		int col = PokemonGenderUtil.color(g);
		int sx = x + font.method_1727(name) + 2;
		gg.method_51433(font, sym, sx, y, col, true);
	}

	/**
	 * Width of a row of icons with a 1-pixel gap between them, matching the size+1 step the draw
	 * loops use: 3 icons of 12 give 36+2 = 38. A count of 0 or less gives 0.
	 */
	private static int iconsWidth(int size, int count) {
        if (count <= 0) return 0;
        // Matches the 1px gap between icons.
        int gap = 1;
        return count * size + Math.max(0, count - 1) * gap;
    }

    /**
     * Draws the label or text of a type row, grays its label, then draws the type icons after it
     * unless the mode is TEXT. In the mixed mode the type names arrive as separate INFO rows.
     */
    private static void drawTypeLine(class_332 gg, class_327 font, String line, int baseX, int y, PokemonDetailsExtractor.PokemonDetails details, boolean isPcPanel) {
		if (line == null) line = "";
		if (!line.isEmpty()) {
			gg.method_51433(font, line, baseX, y, 0xFFFFFF, true);
			overlayLabelPrefix(gg, font, line, baseX, y, LABEL_GRAY);
		}

		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		// In TEXT mode the text already holds the names, so no icons are added.
		if ((isPcPanel ? cfg.typeValueModePc : cfg.typeValueModeCustom) == CobblemonDetailViewerConfig.ValueMode.TEXT) {
			return;
		}

		if (details == null || details.typeIndices() == null || details.typeIndices().isEmpty()) {
			return;
		}

		int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
		// Icons start 2 pixels after non-empty text, the same gap counted in the row's extraWidth.
		int iconX = baseX + (line.isEmpty() ? 0 : font.method_1727(line) + 2);
		for (Integer idx : details.typeIndices()) {
			// Null indices are skipped without using up an icon slot.
			if (idx == null) continue;
			drawInlineTypeIcon(gg, iconX, y, size, idx);
			iconX += size + 1;
		}
	}

	/**
	 * Like drawTypeLine but with a single Tera icon, sized from the type icon settings.
	 */
	private static void drawTeraTypeLine(class_332 gg, class_327 font, String line, int baseX, int y, PokemonDetailsExtractor.PokemonDetails details, boolean isPcPanel) {
		if (line == null) line = "";
		if (!line.isEmpty()) {
			gg.method_51433(font, line, baseX, y, 0xFFFFFF, true);
			overlayLabelPrefix(gg, font, line, baseX, y, LABEL_GRAY);
		}

		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		if ((isPcPanel ? cfg.teraTypeValueModePc : cfg.teraTypeValueModeCustom) == CobblemonDetailViewerConfig.ValueMode.TEXT) {
			return;
		}

		// Without an index only the text is drawn.
		if (details == null || details.teraTypeIndex() == null) {
			return;
		}

		int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
		int iconX = baseX + (line.isEmpty() ? 0 : font.method_1727(line) + 2);
		drawInlineTypeIcon(gg, iconX, y, size, details.teraTypeIndex());
	}

	/**
	 * Like drawTypeLine, but the mark icons come from texture ids and start right after the text
	 * with no 2-pixel gap, which matches iconsWidth being used alone for a mark row's extraWidth.
	 */
	private static void drawMarksLine(class_332 gg, class_327 font, String line, int baseX, int y, PokemonDetailsExtractor.PokemonDetails details, boolean isPcPanel) {
		if (line == null) line = "";
		if (!line.isEmpty()) {
			gg.method_51433(font, line, baseX, y, 0xFFFFFF, true);
			overlayLabelPrefix(gg, font, line, baseX, y, LABEL_GRAY);
		}

		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		if ((isPcPanel ? cfg.marksValueModePc : cfg.marksValueModeCustom) == CobblemonDetailViewerConfig.ValueMode.TEXT) {
			return;
		}

		if (details == null || details.markIconTextures() == null || details.markIconTextures().isEmpty()) {
			return;
		}

		// Mark icons use their own size setting, separate from type icons.
		int size = Math.max(6, Math.min(32, isPcPanel ? cfg.markIconSizePc : cfg.markIconSizeCustom));
		int iconX = baseX + (line.isEmpty() ? 0 : font.method_1727(line));
		for (class_2960 texture : details.markIconTextures()) {
			if (texture == null) continue;
			drawInlineTexture(gg, texture, iconX, y, size);
			iconX += size + 1;
		}
	}

	/**
	 * Draws a whole texture at s by s pixels, centred on the 9-pixel text row when it is smaller
	 * than 9.
	 */
	private static void drawInlineTexture(class_332 gg, class_2960 texture, int x, int textY, int size) {
		if (texture == null) return;
		int s = Math.max(1, size);
		// A 6-pixel icon is offset by (9-6)/2 = 1; icons taller than 9 get a negative value that
		// is floored to 0, so they start at the text top and extend below it.
		int y = textY + Math.max(0, (9 - s) / 2);
		gg.method_25290(texture, x, y, 0.0f, 0.0f, s, s, s, s);
	}

	/**
	 * Draws one cell of the type sheet, scaled from 18 pixels to the requested size and centred on
	 * the text row.
	 */
	private static void drawInlineTypeIcon(class_332 gg, int x, int textY, int size, int typeIndex) {
		// The index is clamped to 0..17, matching a sheet 324 wide cut into 18-pixel cells, which
		// is 18 cells.
		int idx = Math.max(0, Math.min(17, typeIndex));
		int s = Math.max(1, size);
		int y = textY + Math.max(0, (9 - s) / 2);
		// A 12-pixel icon scales by 12/18, about 0.667.
		float scale = s / 18.0f;
		gg.method_51448().method_22903();
		gg.method_51448().method_46416(x, y, 0.0f);
		gg.method_51448().method_22905(scale, scale, 1.0f);
		gg.method_25290(TypeIconUtil.TYPE_SHEET, 0, 0, TypeIconUtil.uForIndex(idx), 0.0f, 18, 18, 324, 18);
		gg.method_51448().method_22909();
	}

	/**
	 * Redraws a row's label in the given colour over the row already drawn. "Size: 1.25" gets
	 * "Size: " gray. A row with no ": " but ending in ':', such as a label left alone by wrapping,
	 * is grayed entirely. Any other row is left as drawn.
	 */
	private static void overlayLabelPrefix(class_332 gg, class_327 font, String line, int baseX, int y, int color) {
		if (line == null || line.isEmpty()) return;
		// Only the first ": " counts, so a value that itself contains ": " keeps its own text
		// white.
		int idx = line.indexOf(": ");
		if (idx < 0) {
			// A line that is only a label ends with ':'.
			if (line.endsWith(":")) {
				gg.method_51433(font, line, baseX, y, color, true);
			}
			return;
		}
		int end = Math.min(line.length(), idx + 2);
		String prefix = line.substring(0, end);
		gg.method_51433(font, prefix, baseX, y, color, true);
	}

	/**
	 * Row kinds that choose the drawing path and the colour rules in both render loops.
	 */
	@Environment(EnvType.CLIENT)
	private enum LineType {
		TITLE,
		SIZE,
		ABILITY,
		NATURE,
		OWNER,
		TYPE,
		LEVEL,
		TERA_TYPE,
		ASPECTS,
		MARKS,
		HEALTH,
		ARMOR,
		GENDER,
		CATCH_TASK,
		DEFEAT_TASK,
		MOVES_SEEN_TASK,
		OTHER_TASKS,
		INFO
	}

	/**
	 * Move is the only drag action, so dragAction is always MOVE.
	 */
	@Environment(EnvType.CLIENT)
	private enum DragAction {
		MOVE

	}

	/**
	 * extraWidth adds pixels beyond the text for inline icons or health sprites; for HEALTH rows
	 * the text is a marker, "hearts" or "combined", that selects how the row is drawn instead of
	 * being printed.
	 */
	@Environment(EnvType.CLIENT)
	private record DisplayLine(LineType type, String text, int extraWidth) {
	}

	/**
	 * priority is the sort key and fieldName breaks ties, case-insensitively, when priorities are
	 * equal.
	 */
	@Environment(EnvType.CLIENT)
	private record FieldGroup(int priority, String fieldName, List<DisplayLine> lines) {
	}

	/**
	 * True for wrapped task rows after the first; only the first row starts with its prefix, so
	 * later rows get no gray label overlay.
	 */
	private static boolean isTaskContinuationLine(DisplayLine dl) {
		if (dl.type == LineType.MOVES_SEEN_TASK && !dl.text.startsWith("Moves Seen:")) {
			return true;
		}
		if (dl.type == LineType.OTHER_TASKS && !dl.text.startsWith("Other Tasks:")) {
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive match, used for the shiny and Alpha tokens.
	 */
	private static void overlayExactAspectValueIgnoreCase(class_332 gg, class_327 font, String line, int baseX, int y, String expectedValue, int color) {
		overlayExactAspectValueInternal(gg, font, line, baseX, y, expectedValue, true, color);
	}

	private static void overlayExactAspectValue(class_332 gg, class_327 font, String line, int baseX, int y, String expectedValue, int color) {
		overlayExactAspectValueInternal(gg, font, line, baseX, y, expectedValue, false, color);
	}

	/**
	 * Splits the row on commas and trims each part. If a colon falls inside a part, the text up to
	 * it is skipped as a label. A part that equals the expected value is redrawn in colour at the
	 * x offset of the text before it.
	 */
	private static void overlayExactAspectValueInternal(class_332 gg, class_327 font, String line, int baseX, int y, String expectedValue, boolean ignoreCase, int color) {
		if (line == null || line.isEmpty() || expectedValue == null || expectedValue.isEmpty()) return;

		// For "Aspects: Alpha, Foo" the first part skips "Aspects:" and yields "Alpha", drawn at
		// the width of "Aspects: "; the second part yields "Foo".
		int segmentStart = 0;
		while (segmentStart < line.length()) {
			int comma = line.indexOf(',', segmentStart);
			int segmentEnd = comma >= 0 ? comma : line.length();

			int valueStart = segmentStart;
			int valueEnd = segmentEnd;
			while (valueStart < valueEnd && Character.isWhitespace(line.charAt(valueStart))) valueStart++;
			while (valueEnd > valueStart && Character.isWhitespace(line.charAt(valueEnd - 1))) valueEnd--;

			// Skip leading label prefix like "Aspects:" if present.
			int colon = line.indexOf(':', valueStart);
			// The colon counts only if it lies inside the current part, so a colon in a later part
			// is not taken as this part's label.
			if (colon >= valueStart && colon < valueEnd) {
				valueStart = colon + 1;
				while (valueStart < valueEnd && Character.isWhitespace(line.charAt(valueStart))) valueStart++;
			}

			if (valueStart < valueEnd) {
				String value = line.substring(valueStart, valueEnd);
				boolean matches = ignoreCase ? value.equalsIgnoreCase(expectedValue) : value.equals(expectedValue);
				if (matches) {
					// The match is placed by measuring the whole row up to the value, so it lands
					// exactly over the white text.
					int px = baseX + font.method_1727(line.substring(0, valueStart));
					gg.method_51433(font, value, px, y, color, true);
				}
			}

			if (comma < 0) break;
			segmentStart = comma + 1;
		}
	}

	/**
	 * Starts a move when a left click lands inside the panel. It rebuilds the panel rectangle the
	 * way render places it, from the cached size, auto centring and boss-bar push-down, so a
	 * not-yet-moved panel is hit where it is actually shown.
	 */
	private static void onMouseClicked(double mouseX, double mouseY, int button, PanelKind kind) {
		if (button != 0) return;
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;

		boolean moveEnabled = cfg.moveWindows;

		// With moving disabled, a click never starts a drag.
		if (!moveEnabled) return;

		float fontScale = cfg.getFontScale();

		int rawX = getPanelX(kind);
		int rawY = getPanelY(kind);
		// Falls back to the configured size when no positive size has been cached for this kind.
		int baseW = getLastWidth(kind);
		if (baseW <= 0) baseW = getPanelWidth(kind);
		int baseH = getLastHeight(kind);
		if (baseH <= 0) baseH = getPanelHeight(kind);
		int w = baseW;
		int h = baseH;

		// If not yet moved, hit test should match auto placement.
		class_310 client = class_310.method_1551();
		int sw = Math.round(client.method_22683().method_4486() / fontScale);
		// Auto placement uses the same centring and the 2-pixel top offset as render.
		int x = rawX < 0 ? Math.max(0, (sw - w) / 2) : rawX;
		int y = rawY < 0 ? 2 : rawY;
		// The same boss-bar push-down as render, so an auto panel below a boss bar is hit at its
		// shifted spot.
		if (cfg.pushDownForBossBars && rawY < 0) {
			class_768 boss = BossBarUtil.getBossBarRect();
			if (boss != null) {
				// Panel rect (ui coordinate space)
				int hx1 = x;
				int hy1 = y;
				int hx2 = x + w;
				int hy2 = y + h;

				// Boss bar rect (ui coordinate space)
				int bx1 = Math.round(boss.method_3321() / fontScale);
				int by1 = Math.round(boss.method_3322() / fontScale);
				int bx2 = Math.round((boss.method_3321() + boss.method_3319()) / fontScale);
				int by2 = Math.round((boss.method_3322() + boss.method_3320()) / fontScale);

				boolean overlap = hx1 < bx2 && hx2 > bx1 && hy1 < by2 && hy2 > by1;
				if (overlap) {
					y = by2 + 2;
				}
			}
		}

		// The raw mouse position is converted to scaled units to compare against the panel
		// rectangle.
		int mx = Math.round((float) (mouseX / fontScale));
		int my = Math.round((float) (mouseY / fontScale));

		// Clicks outside the panel leave the drag state untouched.
		if (!isInBody(mx, my, x, y, w, h)) return;

		// Clicking anywhere in the panel starts a move.
		dragging = true;
		draggingKind = kind;
		dragAction = DragAction.MOVE;
		// The offset keeps the grabbed point under the cursor during the move.
		dragOffsetX = mx - x;
		dragOffsetY = my - y;
		dragStartMouseX = mx;
		dragStartMouseY = my;
		// The move stays inactive until render sees the threshold crossed.
		moveDragActivated = false;
	}

	/**
	 * Ends any active drag on a left release and saves the config; releases with no drag in
	 * progress save nothing.
	 */
	private static void onMouseReleased(int button) {
		if (button != 0) return;
		if (dragging) {
			dragging = false;
			moveDragActivated = false;
			CobblemonDetailViewerConfig.save();
		}
	}

	/**
	 * Edges are inclusive: a panel at x 100 and width 210 accepts clicks from 100 through 310.
	 */
	private static boolean isInBody(int mx, int my, int x, int y, int w, int h) {
		return mx >= x && mx <= x + w && my >= y && my <= y + h;
	}

	/**
	 * Picks the title text by mode: a NICKNAME mode with a nickname gives the nickname; BOTH gives
	 * "Sparky (Pikachu)" for nickname Sparky and species Pikachu; otherwise, or without a
	 * nickname, it gives the species. Null details give "".
	 */
	private static String resolveDisplayName(PokemonDetailsExtractor.PokemonDetails details, boolean isPcPanel) {
		if (details == null) return "";
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		CobblemonDetailViewerConfig.NameDisplay mode = isPcPanel ? cfg.nameDisplayPc : cfg.nameDisplayCustom;
		String species = details.name() != null ? details.name() : "";
		// A null nickname falls through to the species even in the nickname modes.
		if (mode == CobblemonDetailViewerConfig.NameDisplay.NICKNAME && details.nickname() != null) {
			return details.nickname();
		}
		if (mode == CobblemonDetailViewerConfig.NameDisplay.BOTH && details.nickname() != null) {
			return details.nickname() + " (" + species + ")";
		}
		return species;
	}

	/**
	 * Stored panel coordinates; -1 or any negative value means auto placement.
	 */
	private static int getPanelX(PanelKind kind) {
		return kind == PanelKind.PC ? CobblemonDetailViewerConfig.INSTANCE.panelX : CobblemonDetailViewerConfig.INSTANCE.worldPanelX;
	}

	private static int getPanelY(PanelKind kind) {
		return kind == PanelKind.PC ? CobblemonDetailViewerConfig.INSTANCE.panelY : CobblemonDetailViewerConfig.INSTANCE.worldPanelY;
	}

	/**
	 * Non-positive sizes mean unset and give the default; any other value is clamped to 140..420.
	 */
	private static int getPanelWidth(PanelKind kind) {
		int v = kind == PanelKind.PC ? CobblemonDetailViewerConfig.INSTANCE.panelWidth : CobblemonDetailViewerConfig.INSTANCE.worldPanelWidth;
		if (v <= 0) return DEFAULT_PANEL_WIDTH;
		return clamp(v, MIN_PANEL_WIDTH, MAX_PANEL_WIDTH);
	}

	private static int getPanelHeight(PanelKind kind) {
		int v = kind == PanelKind.PC ? CobblemonDetailViewerConfig.INSTANCE.panelHeight : CobblemonDetailViewerConfig.INSTANCE.worldPanelHeight;
		if (v <= 0) return DEFAULT_PANEL_HEIGHT;
		return clamp(v, MIN_PANEL_HEIGHT, MAX_PANEL_HEIGHT);
	}

	/**
	 * The cached size from the last render of this kind, used for hit tests.
	 */
	private static int getLastWidth(PanelKind kind) {
		return kind == PanelKind.PC ? lastPcW : lastWorldW;
	}

	private static int getLastHeight(PanelKind kind) {
		return kind == PanelKind.PC ? lastPcH : lastWorldH;
	}

	/**
	 * Called by render each frame after placement.
	 */
	private static void setLastSize(PanelKind kind, int w, int h) {
		if (kind == PanelKind.PC) {
			lastPcW = w;
			lastPcH = h;
		} else {
			lastWorldW = w;
			lastWorldH = h;
		}
	}

	/**
	 * Writes straight into the shared config instance; persistence happens on the save calls in
	 * the drag code.
	 */
	private static void setPanelX(PanelKind kind, int v) {
		if (kind == PanelKind.PC) {
			CobblemonDetailViewerConfig.INSTANCE.panelX = v;
		} else {
			CobblemonDetailViewerConfig.INSTANCE.worldPanelX = v;
		}
	}

	private static void setPanelY(PanelKind kind, int v) {
		if (kind == PanelKind.PC) {
			CobblemonDetailViewerConfig.INSTANCE.panelY = v;
		} else {
			CobblemonDetailViewerConfig.INSTANCE.worldPanelY = v;
		}
	}

	private static void setPanelWidth(PanelKind kind, int v) {
		if (kind == PanelKind.PC) {
			CobblemonDetailViewerConfig.INSTANCE.panelWidth = v;
		} else {
			CobblemonDetailViewerConfig.INSTANCE.worldPanelWidth = v;
		}
	}

	private static void setPanelHeight(PanelKind kind, int v) {
		if (kind == PanelKind.PC) {
			CobblemonDetailViewerConfig.INSTANCE.panelHeight = v;
		} else {
			CobblemonDetailViewerConfig.INSTANCE.worldPanelHeight = v;
		}
	}

	/**
	 * If min is larger than max, min wins.
	 */
	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Returns {leftColumnLines, rightColumnLines} for the 2-column layout.
	 * Fields are sorted by their configured order; the first leftColumnFields go to the left column.
	 */
	private static List<DisplayLine>[] buildOrderedColumns(PanelKind kind, PokemonDetailsExtractor.PokemonDetails details,
													 int colWidth, class_327 font,
													 boolean maskNature, boolean maskTera,
													 String ownerDisplay, boolean genderVisible,
													 float entityHealth, float entityMaxHealth, int entityArmor) {
		// Builds each enabled field as a FieldGroup with its configured order, sorts the groups,
		// then sends the first leftCount groups to the left column and the rest to the right.
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		boolean isPcPanel = kind == PanelKind.PC;

		// Collect all fields as groups so they can be sorted by priority before splitting into columns.
		List<FieldGroup> fields = new ArrayList<>();

		// Null details give two empty columns, which render treats as a single empty column.
		if (details == null) {
			return (List<DisplayLine>[]) new List[] { new ArrayList<>(), new ArrayList<>() };
		}

		// Health/Armor (world panel only)
		if (!isPcPanel && cfg.showHealthArmorCustom && entityMaxHealth > 0) {
			// Health needs the Custom toggle and a living entity with positive max health. If
			// hearts, text and armor together are wider than the column and there is armor, they
			// are split into a hearts row and an armor row.
			List<DisplayLine> healthLines = new ArrayList<>();
			int totalW = measureHealthArmorWidth(entityHealth, entityMaxHealth, entityArmor, isPcPanel, font);
			if (totalW > colWidth && entityArmor > 0) {
				int heartsW = measureHealthOnlyWidth(entityHealth, entityMaxHealth, isPcPanel, font);
				healthLines.add(new DisplayLine(LineType.HEALTH, "hearts", heartsW));
				int armorW = measureArmorOnlyWidth(entityArmor, isPcPanel);
				healthLines.add(new DisplayLine(LineType.ARMOR, "", armorW));
			} else {
				healthLines.add(new DisplayLine(LineType.HEALTH, "combined", totalW));
			}
			// The health and armor rows form one group, so they always stay together in the same
			// column.
			fields.add(new FieldGroup(cfg.healthArmorOrderCustom, "Health / Armor", healthLines));
		}

		// Resolve labels for all fields
		String sizeLabel = ClientTextUtil.resolve("velnozo.label.size");
		// Labels and the n/a and none words are resolved fresh each call.
		String abilityLabel = ClientTextUtil.resolve("velnozo.label.ability");
		String natureLabel = ClientTextUtil.resolve("velnozo.label.nature");
		String ownerLabel = ClientTextUtil.resolve("velnozo.label.owner");
		String typeLabel = ClientTextUtil.resolve("velnozo.label.type");
		String levelLabel = ClientTextUtil.resolve("velnozo.label.level");
		String teraTypeLabel = ClientTextUtil.resolve("velnozo.label.tera_type");
		String aspectsLabel = ClientTextUtil.resolve("velnozo.label.aspects");
		String marksLabel = ClientTextUtil.resolve("velnozo.label.marks");
		String na = ClientTextUtil.resolve("velnozo.value.na");
		String none = ClientTextUtil.resolve("velnozo.value.none");

		// Owner (world panel only)
		if (!isPcPanel && cfg.ownerVisibility.showCustom()) {
			// A missing owner resolves to the n/a word and then hides the owner row rather than
			// showing n/a.
			String value = ownerDisplay != null && !ownerDisplay.isBlank() ? ownerDisplay : na;
			if (!value.equals(na)) {
				List<DisplayLine> ownerLines = new ArrayList<>();
				// A hidden owner label leaves just the name.
				String line = cfg.hideOwnerLabelCustom ? value : ownerLabel + ": " + value;
				for (String s : wrap(font, line, colWidth)) {
					ownerLines.add(new DisplayLine(LineType.OWNER, s, 0));
				}
				fields.add(new FieldGroup(cfg.ownerOrderCustom, "Owner", ownerLines));
			}
		}

		// Level
		if (isPcPanel ? cfg.levelVisibility.showPc() : cfg.levelVisibility.showCustom()) {
			// A missing level shows the n/a word.
			List<DisplayLine> levelLines = new ArrayList<>();
			String value = details.level() != null ? Integer.toString(details.level()) : na;
			String line = (isPcPanel ? cfg.hideLevelLabelPc : cfg.hideLevelLabelCustom) ? value : levelLabel + ": " + value;
			levelLines.add(new DisplayLine(LineType.LEVEL, line, 0));
			fields.add(new FieldGroup(isPcPanel ? cfg.levelOrderPc : cfg.levelOrderCustom, "Level", levelLines));
		}

		// Type
		if (isPcPanel ? cfg.typeVisibility.showPc() : cfg.typeVisibility.showCustom()) {
			// Type rows depend on the value mode: ICONS makes one row carrying icon width, TEXT
			// makes wrapped name rows, and the mixed mode makes an icon row plus unlabeled INFO
			// name rows.
			List<DisplayLine> typeLines = new ArrayList<>();
			List<Integer> indices = details.typeIndices();
			List<String> names = details.typeDisplayNames();
			boolean hasIcons = indices != null && !indices.isEmpty();
			boolean hasNames = names != null && !names.isEmpty();
			CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.typeValueModePc : cfg.typeValueModeCustom;

			// In ICONS mode without indices it falls back to a text row so the field is not blank.
			if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
				if (hasIcons) {
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? "" : typeLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
					int gap = line.isEmpty() ? 0 : 2;
					int extra = gap + iconsWidth(size, indices.size());
					typeLines.add(new DisplayLine(LineType.TYPE, line, extra));
				} else {
					// With neither icons nor names, the row shows the n/a word.
					String value = hasNames ? String.join(", ", names) : na;
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? value : typeLabel + ": " + value;
					for (String s : wrap(font, line, colWidth)) {
						typeLines.add(new DisplayLine(LineType.TYPE, s, 0));
					}
				}
			} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
				String value = hasNames ? String.join(", ", names) : na;
				String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? value : typeLabel + ": " + value;
				for (String s : wrap(font, line, colWidth)) {
					typeLines.add(new DisplayLine(LineType.TYPE, s, 0));
				}
			} else { // icons and text
				// In the mixed mode the icon row is omitted when there are no indices, but the
				// names are still listed.
				if (hasIcons) {
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? "" : typeLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
					int gap = line.isEmpty() ? 0 : 2;
					int extra = gap + iconsWidth(size, indices.size());
					typeLines.add(new DisplayLine(LineType.TYPE, line, extra));
				}
				String value = hasNames ? String.join(", ", names) : na;
				for (String s : wrap(font, value, colWidth)) {
					typeLines.add(new DisplayLine(LineType.INFO, s, 0));
				}
			}
			fields.add(new FieldGroup(isPcPanel ? cfg.typeOrderPc : cfg.typeOrderCustom, "Type", typeLines));
		}

		// Tera Type
		if ((isPcPanel ? cfg.teraTypeVisibility.showPc() : cfg.teraTypeVisibility.showCustom())
			&& (!maskTera || (isPcPanel ? !cfg.hideUnknownFieldsPc : !cfg.hideUnknownFieldsCustom))) {
			// When masked, the row appears as "???" only if the hide-unknown option is off;
			// otherwise the whole field is skipped.
			List<DisplayLine> teraLines = new ArrayList<>();
			// Masked rows use INFO so they are drawn as plain text with no Tera icon.
			if (maskTera) {
				String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "???" : teraTypeLabel + ": ???";
				for (String s : wrap(font, line, colWidth)) {
					teraLines.add(new DisplayLine(LineType.INFO, s, 0));
				}
			} else {
				CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.teraTypeValueModePc : cfg.teraTypeValueModeCustom;
				String raw = details.teraTypeDisplay();
				String value = (raw != null && !raw.isBlank()) ? ClientTextUtil.resolve(raw) : na;
				// An icon can be drawn only when the Tera index is known; ICONS mode without one
				// falls back to text.
				boolean hasIcon = details.teraTypeIndex() != null;
				if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
					if (hasIcon) {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "" : teraTypeLabel + ": ";
						int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
						int gap = line.isEmpty() ? 0 : 2;
						// A single Tera icon needs its size plus a 2-pixel gap when a label
						// precedes it.
						int extra = gap + size;
						teraLines.add(new DisplayLine(LineType.TERA_TYPE, line, extra));
					} else {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? value : teraTypeLabel + ": " + value;
						for (String s : wrap(font, line, colWidth)) {
							teraLines.add(new DisplayLine(LineType.TERA_TYPE, s, 0));
						}
					}
				} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
					String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? value : teraTypeLabel + ": " + value;
					for (String s : wrap(font, line, colWidth)) {
						teraLines.add(new DisplayLine(LineType.TERA_TYPE, s, 0));
					}
				} else { // icons and text
					if (hasIcon) {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "" : teraTypeLabel + ": ";
						int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
						int gap = line.isEmpty() ? 0 : 2;
						int extra = gap + size;
						teraLines.add(new DisplayLine(LineType.TERA_TYPE, line, extra));
					}
					for (String s : wrap(font, value, colWidth)) {
						teraLines.add(new DisplayLine(LineType.INFO, s, 0));
					}
				}
			}
			fields.add(new FieldGroup(isPcPanel ? cfg.teraTypeOrderPc : cfg.teraTypeOrderCustom, "Tera Type", teraLines));
		}

		// Size (scale)
		if (isPcPanel ? cfg.sizeVisibility.showPc() : cfg.sizeVisibility.showCustom()) {
			// Size uses the DF format, so 1.0 shows as "1"; render tints it when it differs from
			// 1.
			List<DisplayLine> sizeLines = new ArrayList<>();
			String value = details.scaleModifier() != null ? DF.format(details.scaleModifier()) : na;
			String line = (isPcPanel ? cfg.hideSizeLabelPc : cfg.hideSizeLabelCustom) ? value : sizeLabel + ": " + value;
			sizeLines.add(new DisplayLine(LineType.SIZE, line, 0));
			fields.add(new FieldGroup(isPcPanel ? cfg.sizeOrderPc : cfg.sizeOrderCustom, "Size", sizeLines));
		}

		// Ability
		if (isPcPanel ? cfg.abilityVisibility.showPc() : cfg.abilityVisibility.showCustom()) {
			List<DisplayLine> abilityLines = new ArrayList<>();
			String a = details.abilityDisplay();
			boolean hidden = Boolean.TRUE.equals(details.hiddenAbility());
			String value;
			if (a == null || a.isBlank()) {
				value = na;
			} else {
				value = ClientTextUtil.resolve(a);
				// The " (HA)" suffix goes after resolving the ability text, so it is part of the
				// width used for wrapping.
				if (hidden) value = value + " (HA)";
			}
			String full = (isPcPanel ? cfg.hideAbilityLabelPc : cfg.hideAbilityLabelCustom) ? value : abilityLabel + ": " + value;
			// Rows that fit are kept whole; longer ones are word-wrapped.
			if (font.method_1727(full) <= colWidth) {
				abilityLines.add(new DisplayLine(LineType.ABILITY, full, 0));
			} else {
				for (String s : wrap(font, full, colWidth)) {
					abilityLines.add(new DisplayLine(LineType.ABILITY, s, 0));
				}
			}
			fields.add(new FieldGroup(isPcPanel ? cfg.abilityOrderPc : cfg.abilityOrderCustom, "Ability", abilityLines));
		}

		// Nature
		if ((isPcPanel ? cfg.natureVisibility.showPc() : cfg.natureVisibility.showCustom())
			&& (!maskNature || (isPcPanel ? !cfg.hideUnknownFieldsPc : !cfg.hideUnknownFieldsCustom))) {
			// Nature follows the same mask and hide-unknown gate as Tera type.
			List<DisplayLine> natureLines = new ArrayList<>();
			String value;
			if (maskNature) {
				value = "???";
			} else {
				String n = details.natureDisplay();
				value = (n != null && !n.isBlank()) ? ClientTextUtil.resolve(n) : na;
			}
			String line = (isPcPanel ? cfg.hideNatureLabelPc : cfg.hideNatureLabelCustom) ? value : natureLabel + ": " + value;
			for (String s : wrap(font, line, colWidth)) {
				natureLines.add(new DisplayLine(LineType.NATURE, s, 0));
			}
			fields.add(new FieldGroup(isPcPanel ? cfg.natureOrderPc : cfg.natureOrderCustom, "Nature", natureLines));
		}

		// Aspects
		if (isPcPanel ? cfg.aspectsVisibility.showPc() : cfg.aspectsVisibility.showCustom()) {
			List<DisplayLine> aspectLines = new ArrayList<>();
			// Aspects are filtered, ordered and formatted by collectDisplayAspects before
			// wrapping.
			List<String> displayAspects = collectDisplayAspects(details.aspects(), genderVisible, isPcPanel);
			if (!displayAspects.isEmpty()) {
				// A hidden label wraps the joined list as plain words; otherwise wrapAspects keeps
				// whole aspect tokens together behind the label.
				if (isPcPanel ? cfg.hideAspectsLabelPc : cfg.hideAspectsLabelCustom) {
					String joined = String.join(", ", displayAspects);
					for (String s : wrap(font, joined, colWidth)) {
						aspectLines.add(new DisplayLine(LineType.ASPECTS, s, 0));
					}
				} else {
					List<String> wrapped = wrapAspects(font, aspectsLabel, displayAspects, colWidth);
					for (String s : wrapped) {
						aspectLines.add(new DisplayLine(LineType.ASPECTS, s, 0));
					}
				}
			} else {
				// An empty aspect list shows the none word only when that option is on; otherwise
				// the field is dropped entirely.
				boolean showNone = isPcPanel ? cfg.showAspectsIfNoneVisibility.showPc() : cfg.showAspectsIfNoneVisibility.showCustom();
				if (showNone) {
					String line = (isPcPanel ? cfg.hideAspectsLabelPc : cfg.hideAspectsLabelCustom) ? none : aspectsLabel + ": " + none;
					aspectLines.add(new DisplayLine(LineType.ASPECTS, line, 0));
				}
			}
			// An Aspects group with no rows is never added, so it cannot take a left-column slot.
			if (!aspectLines.isEmpty()) {
				fields.add(new FieldGroup(isPcPanel ? cfg.aspectsOrderPc : cfg.aspectsOrderCustom, "Aspects", aspectLines));
			}
		}

		// Marks
		if (isPcPanel ? cfg.marksVisibility.showPc() : cfg.marksVisibility.showCustom()) {
			List<DisplayLine> markLines = new ArrayList<>();
			List<class_2960> icons = details.markIconTextures();
			List<String> names = details.markDisplayNames();
			int iconCount = icons == null ? 0 : icons.size();
			int nameCount = names == null ? 0 : names.size();
			// Marks count as present when there are icons or names, even if only one of the two
			// lists is filled.
			boolean hasMarks = iconCount > 0 || nameCount > 0;
			CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.marksValueModePc : cfg.marksValueModeCustom;

			if (hasMarks) {
				if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
					String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? "" : marksLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.markIconSizePc : cfg.markIconSizeCustom));
					// A mark row's extraWidth carries no label gap, matching drawMarksLine drawing
					// icons right after the text.
					int extra = iconsWidth(size, iconCount);
					markLines.add(new DisplayLine(LineType.MARKS, line, extra));
				} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
					String value = (names != null && !names.isEmpty()) ? String.join(", ", names) : na;
					String base = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? value : marksLabel + ": " + value;
					for (String s : wrap(font, base, colWidth)) {
						markLines.add(new DisplayLine(LineType.MARKS, s, 0));
					}
				} else { // icons and text
					String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? "" : marksLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.markIconSizePc : cfg.markIconSizeCustom));
					int extra = iconsWidth(size, iconCount);
					markLines.add(new DisplayLine(LineType.MARKS, line, extra));
					String value = (names != null && !names.isEmpty()) ? String.join(", ", names) : na;
					for (String s : wrap(font, value, colWidth)) {
						markLines.add(new DisplayLine(LineType.INFO, s, 0));
					}
				}
			} else {
				// With no marks, the none row appears only when that option is on.
				boolean showNone = isPcPanel ? cfg.showMarksIfNoneVisibility.showPc() : cfg.showMarksIfNoneVisibility.showCustom();
				if (showNone) {
					String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? none : marksLabel + ": " + none;
					markLines.add(new DisplayLine(LineType.MARKS, line, 0));
				}
			}
			if (!markLines.isEmpty()) {
				fields.add(new FieldGroup(isPcPanel ? cfg.marksOrderPc : cfg.marksOrderCustom, "Marks", markLines));
			}
		}

		// Catch Task (only when task data is present)
		if ((isPcPanel ? cfg.catchTaskVisibility.showPc() : cfg.catchTaskVisibility.showCustom())
			&& details.catchTask() != null) {
			// Task rows appear only when the task data is non-null.
			List<DisplayLine> catchLines = new ArrayList<>();
			// The "Catch: " prefix is fixed text, not a resolved label.
			String line = "Catch: " + details.catchTask();
			catchLines.add(new DisplayLine(LineType.CATCH_TASK, line, 0));
			fields.add(new FieldGroup(isPcPanel ? cfg.catchTaskOrderPc : cfg.catchTaskOrderCustom, "Catch Task", catchLines));
		}

		// Defeat Task (only when task data is present)
		if ((isPcPanel ? cfg.defeatTaskVisibility.showPc() : cfg.defeatTaskVisibility.showCustom())
			&& details.defeatTask() != null) {
			List<DisplayLine> defeatLines = new ArrayList<>();
			String line = "Defeat: " + details.defeatTask();
			defeatLines.add(new DisplayLine(LineType.DEFEAT_TASK, line, 0));
			fields.add(new FieldGroup(isPcPanel ? cfg.defeatTaskOrderPc : cfg.defeatTaskOrderCustom, "Defeat Task", defeatLines));
		}

		// Moves Seen Task (only when task data is present)
		if ((isPcPanel ? cfg.movesSeenTaskVisibility.showPc() : cfg.movesSeenTaskVisibility.showCustom())
			&& details.movesSeenTask() != null) {
			// Moves-seen rows are split and wrapped by buildMovesSeenLines, whose first row
			// carries the prefix.
			List<DisplayLine> movesLines = buildMovesSeenLines(font, details.movesSeenTask(), colWidth);
			fields.add(new FieldGroup(isPcPanel ? cfg.movesSeenTaskOrderPc : cfg.movesSeenTaskOrderCustom, "Moves Seen Task", movesLines));
		}

		// Other Tasks (only when at least one is present)
		if (isPcPanel ? cfg.otherTasksVisibility.showPc() : cfg.otherTasksVisibility.showCustom()) {
			List<String> others = details.otherTasks();
			if (others != null && !others.isEmpty()) {
				List<DisplayLine> otherLines = new ArrayList<>();
				// Other tasks are wrapped as whole entries behind their fixed prefix.
				List<String> wrapped = wrapTaskPairs(font, "Other Tasks: ", others, colWidth);
				for (String s : wrapped) {
					otherLines.add(new DisplayLine(LineType.OTHER_TASKS, s, 0));
				}
				fields.add(new FieldGroup(isPcPanel ? cfg.otherTasksOrderPc : cfg.otherTasksOrderCustom, "Other Tasks", otherLines));
			}
		}

		// Sort by priority → fieldName, then split: [0, leftColumnFields) → left col, [leftColumnFields) → right col
		fields.sort(Comparator.comparingInt(FieldGroup::priority).thenComparing(FieldGroup::fieldName, String.CASE_INSENSITIVE_ORDER));

		// Groups are sorted by priority and then by fieldName case-insensitively, so two fields at
		// priority 3 put Ability before Nature. With 6 groups and leftCount 3, the first three go
		// left. A leftCount at or above the group count leaves the right column empty, which the
		// callers turn into a single full-width column.
		int leftCount = isPcPanel ? cfg.leftColumnFieldsPc : cfg.leftColumnFieldsCustom;
		List<DisplayLine> leftLines = new ArrayList<>();
		List<DisplayLine> rightLines = new ArrayList<>();
		// Whole groups are assigned, so a field's wrapped rows never split across columns.
		for (int i = 0; i < fields.size(); i++) {
			if (i < leftCount) {
				leftLines.addAll(fields.get(i).lines);
			} else {
				rightLines.addAll(fields.get(i).lines);
			}
		}

		// The generic array is created raw and cast, so both slots must stay List<DisplayLine>.
		return (List<DisplayLine>[]) new List[] { leftLines, rightLines };
	}

	/**
	 * Fixed left column of a 2-column layout: health/armor, owner, level, type, tera type.
	 */
	private static List<DisplayLine> buildAdvancedLeftColumnLines(PanelKind kind, PokemonDetailsExtractor.PokemonDetails details,
			int colWidth, class_327 font, boolean maskNature, boolean maskTera,
			String ownerDisplay, boolean genderVisible, float entityHealth, float entityMaxHealth, int entityArmor) {
		// Builds a fixed-order column with health, owner, level, type and Tera type, using the
		// same row rules as buildOrderedColumns; health here does not check showHealthArmorCustom
		// and the owner label is always shown.
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		boolean isPcPanel = kind == PanelKind.PC;

		List<DisplayLine> out = new ArrayList<>();

		// Null details give an empty column.
		if (details == null) return out;

		// Resolve labels
		String ownerLabel = ClientTextUtil.resolve("velnozo.label.owner");
		String typeLabel = ClientTextUtil.resolve("velnozo.label.type");
		String levelLabel = ClientTextUtil.resolve("velnozo.label.level");
		String teraTypeLabel = ClientTextUtil.resolve("velnozo.label.tera_type");
		String na = ClientTextUtil.resolve("velnozo.value.na");

		// Health/Armor (world panel only)
		if (!isPcPanel && entityMaxHealth > 0) {
			// The same split rule as the ordered build: hearts and armor go on separate rows only
			// when the combined row is too wide and there is armor.
			int totalW = measureHealthArmorWidth(entityHealth, entityMaxHealth, entityArmor, isPcPanel, font);
			if (totalW > colWidth && entityArmor > 0) {
				int heartsW = measureHealthOnlyWidth(entityHealth, entityMaxHealth, isPcPanel, font);
				out.add(new DisplayLine(LineType.HEALTH, "hearts", heartsW));
				int armorW = measureArmorOnlyWidth(entityArmor, isPcPanel);
				out.add(new DisplayLine(LineType.ARMOR, "", armorW));
			} else {
				out.add(new DisplayLine(LineType.HEALTH, "combined", totalW));
			}
		}

		// Owner (world panel only)
		if (!isPcPanel && cfg.ownerVisibility.showCustom()) {
			String value = ownerDisplay != null && !ownerDisplay.isBlank() ? ownerDisplay : na;
			if (!value.equals(na)) {
				// The owner row here always carries its label.
				String line = ownerLabel + ": " + value;
				for (String s : wrap(font, line, colWidth)) {
					out.add(new DisplayLine(LineType.OWNER, s, 0));
				}
			}
		}

		// Level
		if (isPcPanel ? cfg.levelVisibility.showPc() : cfg.levelVisibility.showCustom()) {
			// Level, type and Tera rows follow the same value-mode rules as in
			// buildOrderedColumns.
			String value = details.level() != null ? Integer.toString(details.level()) : na;
			String line = (isPcPanel ? cfg.hideLevelLabelPc : cfg.hideLevelLabelCustom) ? value : levelLabel + ": " + value;
			out.add(new DisplayLine(LineType.LEVEL, line, 0));
		}

		// Type
		if (isPcPanel ? cfg.typeVisibility.showPc() : cfg.typeVisibility.showCustom()) {
			List<Integer> indices = details.typeIndices();
			List<String> names = details.typeDisplayNames();
			boolean hasIcons = indices != null && !indices.isEmpty();
			boolean hasNames = names != null && !names.isEmpty();
			CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.typeValueModePc : cfg.typeValueModeCustom;

			if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
				if (hasIcons) {
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? "" : typeLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
					int gap = line.isEmpty() ? 0 : 2;
					int extra = gap + iconsWidth(size, indices.size());
					out.add(new DisplayLine(LineType.TYPE, line, extra));
				} else {
					String value = hasNames ? String.join(", ", names) : na;
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? value : typeLabel + ": " + value;
					for (String s : wrap(font, line, colWidth)) {
						out.add(new DisplayLine(LineType.TYPE, s, 0));
					}
				}
			} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
				String value = hasNames ? String.join(", ", names) : na;
				String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? value : typeLabel + ": " + value;
				for (String s : wrap(font, line, colWidth)) {
					out.add(new DisplayLine(LineType.TYPE, s, 0));
				}
			} else { // icons and text
				if (hasIcons) {
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? "" : typeLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
					int gap = line.isEmpty() ? 0 : 2;
					int extra = gap + iconsWidth(size, indices.size());
					out.add(new DisplayLine(LineType.TYPE, line, extra));
				}
				String value = hasNames ? String.join(", ", names) : na;
				for (String s : wrap(font, value, colWidth)) {
					out.add(new DisplayLine(LineType.INFO, s, 0));
				}
			}
		}

		// Tera Type
		if ((isPcPanel ? cfg.teraTypeVisibility.showPc() : cfg.teraTypeVisibility.showCustom())
			&& (!maskTera || (isPcPanel ? !cfg.hideUnknownFieldsPc : !cfg.hideUnknownFieldsCustom))) {
			// A masked Tera type shows as "???" in an INFO row, so no icon is drawn.
			if (maskTera) {
				String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "???" : teraTypeLabel + ": ???";
				for (String s : wrap(font, line, colWidth)) {
					out.add(new DisplayLine(LineType.INFO, s, 0));
				}
			} else {
				CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.teraTypeValueModePc : cfg.teraTypeValueModeCustom;
				String raw = details.teraTypeDisplay();
				String value = (raw != null && !raw.isBlank()) ? ClientTextUtil.resolve(raw) : na;
				boolean hasIcon = details.teraTypeIndex() != null;
				if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
					if (hasIcon) {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "" : teraTypeLabel + ": ";
						int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
						int gap = line.isEmpty() ? 0 : 2;
						int extra = gap + size;
						out.add(new DisplayLine(LineType.TERA_TYPE, line, extra));
					} else {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? value : teraTypeLabel + ": " + value;
						for (String s : wrap(font, line, colWidth)) {
							out.add(new DisplayLine(LineType.TERA_TYPE, s, 0));
						}
					}
				} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
					String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? value : teraTypeLabel + ": " + value;
					for (String s : wrap(font, line, colWidth)) {
						out.add(new DisplayLine(LineType.TERA_TYPE, s, 0));
					}
				} else { // icons and text
					if (hasIcon) {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "" : teraTypeLabel + ": ";
						int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
						int gap = line.isEmpty() ? 0 : 2;
						int extra = gap + size;
						out.add(new DisplayLine(LineType.TERA_TYPE, line, extra));
					}
					for (String s : wrap(font, value, colWidth)) {
						out.add(new DisplayLine(LineType.INFO, s, 0));
					}
				}
			}
		}

		// Rows come out in fixed field order, with no sorting by configured priority.
		return out;
	}

	/**
	 * Fixed right column of a 2-column layout: size, ability, nature, aspects, marks.
	 */
	private static List<DisplayLine> buildAdvancedRightColumnLines(PanelKind kind, PokemonDetailsExtractor.PokemonDetails details, int colWidth, class_327 font, boolean maskNature, boolean genderVisible) {
		// Builds a fixed-order column with size, ability, nature, aspects and marks, using the
		// same row rules as buildOrderedColumns.
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		boolean isPcPanel = kind == PanelKind.PC;

		List<DisplayLine> out = new ArrayList<>();

		// Null details give an empty column.
		if (details == null) return out;

		// Resolve labels
		String sizeLabel = ClientTextUtil.resolve("velnozo.label.size");
		String abilityLabel = ClientTextUtil.resolve("velnozo.label.ability");
		String natureLabel = ClientTextUtil.resolve("velnozo.label.nature");
		String aspectsLabel = ClientTextUtil.resolve("velnozo.label.aspects");
		String marksLabel = ClientTextUtil.resolve("velnozo.label.marks");
		String na = ClientTextUtil.resolve("velnozo.value.na");
		String none = ClientTextUtil.resolve("velnozo.value.none");

		// Size
		if (isPcPanel ? cfg.sizeVisibility.showPc() : cfg.sizeVisibility.showCustom()) {
			// The same DF formatting as elsewhere, so render's size tint still applies to this
			// row.
			String value = details.scaleModifier() != null ? DF.format(details.scaleModifier()) : na;
			String line = (isPcPanel ? cfg.hideSizeLabelPc : cfg.hideSizeLabelCustom) ? value : sizeLabel + ": " + value;
			out.add(new DisplayLine(LineType.SIZE, line, 0));
		}

		// Ability
		if (isPcPanel ? cfg.abilityVisibility.showPc() : cfg.abilityVisibility.showCustom()) {
			// A blank ability shows the n/a word and never gets the " (HA)" suffix.
			String a = details.abilityDisplay();
			boolean hidden = Boolean.TRUE.equals(details.hiddenAbility());
			String value;
			if (a == null || a.isBlank()) {
				value = na;
			} else {
				value = ClientTextUtil.resolve(a);
				if (hidden) value = value + " (HA)";
			}
			String full = (isPcPanel ? cfg.hideAbilityLabelPc : cfg.hideAbilityLabelCustom) ? value : abilityLabel + ": " + value;
			if (font.method_1727(full) <= colWidth) {
				out.add(new DisplayLine(LineType.ABILITY, full, 0));
			} else {
				for (String s : wrap(font, full, colWidth)) {
					out.add(new DisplayLine(LineType.ABILITY, s, 0));
				}
			}
		}

		// Nature
		if ((isPcPanel ? cfg.natureVisibility.showPc() : cfg.natureVisibility.showCustom())
			&& (!maskNature || (isPcPanel ? !cfg.hideUnknownFieldsPc : !cfg.hideUnknownFieldsCustom))) {
			// Nature is masked to "???" or skipped under the same gate as the ordered build.
			String value;
			if (maskNature) {
				value = "???";
			} else {
				String n = details.natureDisplay();
				value = (n != null && !n.isBlank()) ? ClientTextUtil.resolve(n) : na;
			}
			String line = (isPcPanel ? cfg.hideNatureLabelPc : cfg.hideNatureLabelCustom) ? value : natureLabel + ": " + value;
			for (String s : wrap(font, line, colWidth)) {
				out.add(new DisplayLine(LineType.NATURE, s, 0));
			}
		}

		// Aspects
		if (isPcPanel ? cfg.aspectsVisibility.showPc() : cfg.aspectsVisibility.showCustom()) {
			// Gender aspects are stripped under the same rules as in the other builders.
			List<String> displayAspects = collectDisplayAspects(details.aspects(), genderVisible, isPcPanel);
			if (!displayAspects.isEmpty()) {
				if (isPcPanel ? cfg.hideAspectsLabelPc : cfg.hideAspectsLabelCustom) {
					String joined = String.join(", ", displayAspects);
					for (String s : wrap(font, joined, colWidth)) {
						out.add(new DisplayLine(LineType.ASPECTS, s, 0));
					}
				} else {
					List<String> wrapped = wrapAspects(font, aspectsLabel, displayAspects, colWidth);
					for (String s : wrapped) {
						out.add(new DisplayLine(LineType.ASPECTS, s, 0));
					}
				}
			} else {
				boolean showNone = isPcPanel ? cfg.showAspectsIfNoneVisibility.showPc() : cfg.showAspectsIfNoneVisibility.showCustom();
				if (showNone) {
					String line = (isPcPanel ? cfg.hideAspectsLabelPc : cfg.hideAspectsLabelCustom) ? none : aspectsLabel + ": " + none;
					out.add(new DisplayLine(LineType.ASPECTS, line, 0));
				}
			}
		}

		// Marks
		if (isPcPanel ? cfg.marksVisibility.showPc() : cfg.marksVisibility.showCustom()) {
			// Marks follow the same present, none and mode branches as in buildOrderedColumns.
			List<class_2960> icons = details.markIconTextures();
			List<String> names = details.markDisplayNames();
			int iconCount = icons == null ? 0 : icons.size();
			int nameCount = names == null ? 0 : names.size();
			boolean hasMarks = iconCount > 0 || nameCount > 0;
			CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.marksValueModePc : cfg.marksValueModeCustom;

			if (hasMarks) {
				if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
					String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? "" : marksLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.markIconSizePc : cfg.markIconSizeCustom));
					int extra = iconsWidth(size, iconCount);
					out.add(new DisplayLine(LineType.MARKS, line, extra));
				} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
					String value = (names != null && !names.isEmpty()) ? String.join(", ", names) : na;
					String base = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? value : marksLabel + ": " + value;
					for (String s : wrap(font, base, colWidth)) {
						out.add(new DisplayLine(LineType.MARKS, s, 0));
					}
				} else { // icons and text
					String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? "" : marksLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.markIconSizePc : cfg.markIconSizeCustom));
					int extra = iconsWidth(size, iconCount);
					out.add(new DisplayLine(LineType.MARKS, line, extra));
					// Wrap names if needed
					String value = (names != null && !names.isEmpty()) ? String.join(", ", names) : na;
					for (String s : wrap(font, value, colWidth)) {
						out.add(new DisplayLine(LineType.INFO, s, 0));
					}
				}
			} else {
				boolean showNone = isPcPanel ? cfg.showMarksIfNoneVisibility.showPc() : cfg.showMarksIfNoneVisibility.showCustom();
				if (showNone) {
					String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? none : marksLabel + ": " + none;
					out.add(new DisplayLine(LineType.MARKS, line, 0));
				}
			}
		}

		// The column holds only the fields enabled for this panel kind.
		return out;
	}

	/**
	 * Rounds to whole numbers, so 17.5 of 20 shows as "18/20"; the measure methods call this too,
	 * so measured and drawn widths agree.
	 */
	private static String formatHealthText(float health, float maxHealth) {
		return String.format("%.0f/%.0f", health, maxHealth);
	}

	/**
	 * Draws one row of heart sprites, then the numeric health text, then armor sprites on the same
	 * row unless heartsOnly is set. It uses the same counts and gaps as measureHealthArmorWidth so
	 * the row fits the width reserved for it.
	 */
	private static void drawHealthLine(class_332 gg, class_327 font, int x, int y, float health, float maxHealth, int armor, boolean heartsOnly, boolean isPcPanel) {
		// A non-positive max health draws nothing; the builders use the same test to skip the row.
		if (maxHealth <= 0) return;
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		int spriteSize = 9; // heart sprite size in pixels

		int cx = x;

		// One heart per 2 HP, capped at the configured number of hearts.
		int maxHearts = isPcPanel ? cfg.maxHealthBarsPc : cfg.maxHealthBarsCustom;
		// One heart per 2 HP, at least 1, capped by config: max 20 with a cap of 10 gives 10
		// hearts, and max 7 gives 4.
		int totalHearts = Math.min(maxHearts, Math.max(1, (int) Math.ceil(maxHealth / 2.0)));
                // When max health exceeds the heart cap, scale health proportionally onto the available hearts.
                float healthScale = (maxHealth > maxHearts * 2) ? (health / maxHealth) * (totalHearts * 2) : health;

		// Health 7 of max 20 fills hearts 1 to 3 (remainders 7, 5, 3), half-fills heart 4
		// (remainder 1) and leaves the rest as containers. With max 60 and a cap of 10, health 30
		// is first scaled to 30/60*20 = 10, giving 5 full hearts.
		for (int i = 0; i < totalHearts; i++) {
			// Always draw empty heart container first
			gg.method_52706(HEART_CONTAINER, cx, y, spriteSize, spriteSize);

			// Each heart covers 2 HP of the (scaled) health.
                        float hpForThisHeart = healthScale - (i * 2);
			// Remainders of 2 or more fill the heart and 1 to under 2 half-fill it; smaller or
			// negative remainders leave just the container.
			if (hpForThisHeart >= 2.0f) {
				// Full heart
				gg.method_52706(HEART_FULL, cx, y, spriteSize, spriteSize);
			} else if (hpForThisHeart >= 1.0f) {
				// Half heart
				gg.method_52706(HEART_HALF, cx, y, spriteSize, spriteSize);
			}
			// else: no fill, only container drawn above

			cx += spriteSize;
		}

		// Append numeric health value after hearts
		{
			// The text sits 3 pixels after the last heart and 1 pixel lower.
			String healthText = formatHealthText(health, maxHealth);
			int pad = 3;
			cx += pad;
			gg.method_51433(font, healthText, cx, y + 1, 0xFFFFFF, true);
			cx += font.method_1727(healthText);
		}

		// Armor on same line if present and not heartsOnly.
		if (!heartsOnly && armor > 0) {
			// Armor starts 3 pixels after the health text, matching the measured width.
			int pad = 3;
			cx += pad;
			drawArmorSprites(gg, cx, y, armor, isPcPanel);
		}
	}

	/**
	 * Used for the separate armor row created when health and armor do not fit together.
	 */
	private static void drawArmorLine(class_332 gg, int x, int y, int armor, boolean isPcPanel) {
		if (armor <= 0) return;
		drawArmorSprites(gg, x, y, armor, isPcPanel);
	}

	/**
	 * Draws armor icons at 2 points each, at least 1 icon, capped by config.
	 */
	private static void drawArmorSprites(class_332 gg, int cx, int y, int armor, boolean isPcPanel) {
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		int spriteSize = 9;
		int maxArmor = isPcPanel ? cfg.maxArmorBarsPc : cfg.maxArmorBarsCustom;
		// Armor 5 with a cap of 10 gives 3 icons: full, full, half.
		int totalArmorIcons = Math.min(maxArmor, Math.max(1, (int)Math.ceil(armor / 2.0)));

		for (int i = 0; i < totalArmorIcons; i++) {
			// Always draw empty armor background first
			gg.method_52706(ARMOR_EMPTY, cx, y, spriteSize, spriteSize);

			// When armor exceeds twice the cap, every capped icon is drawn full: armor 30 with a
			// cap of 10 gives 10 full icons.
			int armorForThisIcon = armor > maxArmor * 2 ? 2 : armor - (i * 2);
			// Remainders of 2 or more draw full, 1 draws half, and 0 or less leaves only the empty
			// background.
			if (armorForThisIcon >= 2) {
				// Full armor: 2+ points
				gg.method_52706(ARMOR_FULL, cx, y, spriteSize, spriteSize);
			} else if (armorForThisIcon >= 1) {
				// Half armor: 1 point
				gg.method_52706(ARMOR_HALF, cx, y, spriteSize, spriteSize);
			}
			// else: leave only the empty background drawn above

			cx += spriteSize;
		}
	}

	/**
	 * Mirrors drawHealthLine's layout. Max 20 with a cap of 10 gives 90 pixels of hearts; "20/20"
	 * text about 25 wide adds 3+25 for 118; armor 8 adds 3+36, giving 157.
	 */
	private static int measureHealthArmorWidth(float health, float maxHealth, int armor, boolean isPcPanel, class_327 font) {
		if (maxHealth <= 0) return 0;
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		int spriteSize = 9;
		int w = 0;

		// Hearts, capped at the configured number.
		int maxHearts = isPcPanel ? cfg.maxHealthBarsPc : cfg.maxHealthBarsCustom;
		// The same heart count as drawing, so measured and drawn widths match.
		int totalHearts = Math.min(maxHearts, Math.max(1, (int) Math.ceil(maxHealth / 2.0)));
		w += totalHearts * spriteSize;

		// Numeric text with padding
		{
			String healthText = formatHealthText(health, maxHealth);
			int pad = 3;
			w += pad + font.method_1727(healthText);
		}

		// The armor part, with its 3-pixel gap, is counted only when armor is above 0, the same
		// condition as drawing.
		if (armor > 0) {
			w += 3;
			// Armor icons, capped at the configured number.
			int maxArmorIcons = isPcPanel ? cfg.maxArmorBarsPc : cfg.maxArmorBarsCustom;
			int totalArmorIcons = Math.min(maxArmorIcons, Math.max(1, (int)Math.ceil(armor / 2.0)));
			w += totalArmorIcons * spriteSize;
		}
		return w;
	}

	/**
	 * The hearts row width when health and armor are split, the same as the combined measure
	 * without the armor part.
	 */
	private static int measureHealthOnlyWidth(float health, float maxHealth, boolean isPcPanel, class_327 font) {
		if (maxHealth <= 0) return 0;
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		int spriteSize = 9;
		int w = 0;
		int maxHearts = isPcPanel ? cfg.maxHealthBarsPc : cfg.maxHealthBarsCustom;
		int totalHearts = Math.min(maxHearts, Math.max(1, (int) Math.ceil(maxHealth / 2.0)));
		w += totalHearts * spriteSize;
		{
			String healthText = formatHealthText(health, maxHealth);
			int pad = 3;
			w += pad + font.method_1727(healthText);
		}
		return w;
	}

	/**
	 * The armor row width when split, with no leading gap because the row starts with the icons.
	 */
	private static int measureArmorOnlyWidth(int armor, boolean isPcPanel) {
		if (armor <= 0) return 0;
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		int spriteSize = 9;
		int maxArmorIcons = isPcPanel ? cfg.maxArmorBarsPc : cfg.maxArmorBarsCustom;
		int totalArmorIcons = Math.min(maxArmorIcons, Math.max(1, (int)Math.ceil(armor / 2.0)));
		return totalArmorIcons * spriteSize;
	}

	/**
	 * Builds single-column rows in a fixed order: title, size, ability, nature, owner, type,
	 * level, Tera type, aspects, marks, then tasks. Each row is wrapped to innerWidth.
	 */
	private static List<DisplayLine> buildLines(PanelKind kind, PokemonDetailsExtractor.PokemonDetails details, int innerWidth, class_327 font, boolean maskNature, boolean maskTera, String ownerDisplay, boolean genderVisible) {
	CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
	boolean isPcPanel = kind == PanelKind.PC;

		List<DisplayLine> out = new ArrayList<>();

		// With no usable name it returns only the two localized prompt rows for the panel kind.
		if (details == null || details.name() == null || details.name().isBlank()) {
			// Show a localized prompt when no Pokémon is selected.
			if (kind == PanelKind.PC) {
				out.add(new DisplayLine(LineType.INFO, ClientTextUtil.resolve("velnozo.panel.prompt.pc.line1"), 0));
				out.add(new DisplayLine(LineType.INFO, ClientTextUtil.resolve("velnozo.panel.prompt.pc.line2"), 0));
			} else {
				out.add(new DisplayLine(LineType.INFO, ClientTextUtil.resolve("velnozo.panel.prompt.world.line1"), 0));
				out.add(new DisplayLine(LineType.INFO, ClientTextUtil.resolve("velnozo.panel.prompt.world.line2"), 0));
			}
			return out;
		}

		// The title row is always first; render draws it with drawTitleLine so the gender symbol
		// can follow.
		out.add(new DisplayLine(LineType.TITLE, resolveDisplayName(details, isPcPanel), 0));

		// Resolve labels once per build.
		String sizeLabel = ClientTextUtil.resolve("velnozo.label.size");
		String abilityLabel = ClientTextUtil.resolve("velnozo.label.ability");
		String natureLabel = ClientTextUtil.resolve("velnozo.label.nature");
		String ownerLabel = ClientTextUtil.resolve("velnozo.label.owner");
		String typeLabel = ClientTextUtil.resolve("velnozo.label.type");
		String levelLabel = ClientTextUtil.resolve("velnozo.label.level");
		String teraTypeLabel = ClientTextUtil.resolve("velnozo.label.tera_type");
		String aspectsLabel = ClientTextUtil.resolve("velnozo.label.aspects");
		String marksLabel = ClientTextUtil.resolve("velnozo.label.marks");
		String na = ClientTextUtil.resolve("velnozo.value.na");
		String none = ClientTextUtil.resolve("velnozo.value.none");

	// Size, ability and the rest follow the same value and label rules as the column builders,
	// with innerWidth as the wrap width.
	if (isPcPanel ? cfg.sizeVisibility.showPc() : cfg.sizeVisibility.showCustom()) {
			String value = details.scaleModifier() != null ? DF.format(details.scaleModifier()) : na;
			String line = (isPcPanel ? cfg.hideSizeLabelPc : cfg.hideSizeLabelCustom) ? value : sizeLabel + ": " + value;
			out.add(new DisplayLine(LineType.SIZE, line, 0));
		}

	if (isPcPanel ? cfg.abilityVisibility.showPc() : cfg.abilityVisibility.showCustom()) {
			String a = details.abilityDisplay();
			boolean hidden = Boolean.TRUE.equals(details.hiddenAbility());
			String value;
			if (a == null || a.isBlank()) {
				value = na;
			} else {
				value = ClientTextUtil.resolve(a);
				if (hidden) value = value + " (HA)";
			}
			String full = (isPcPanel ? cfg.hideAbilityLabelPc : cfg.hideAbilityLabelCustom) ? value : abilityLabel + ": " + value;
			// An ability row that fits stays whole; otherwise it is word-wrapped.
			if (font.method_1727(full) <= innerWidth) {
				out.add(new DisplayLine(LineType.ABILITY, full, 0));
			} else {
				for (String s : wrap(font, full, innerWidth)) {
					out.add(new DisplayLine(LineType.ABILITY, s, 0));
				}
			}
	}

	// Nature is gated by the unknown-fields toggle when masked
	if ((isPcPanel ? cfg.natureVisibility.showPc() : cfg.natureVisibility.showCustom()) && (!maskNature || (isPcPanel ? !cfg.hideUnknownFieldsPc : !cfg.hideUnknownFieldsCustom))) {
			// In this layout nature is added as one row without wrapping.
			String value;
			if (maskNature) {
				value = "???";
			} else {
				String n = details.natureDisplay();
				value = (n == null || n.isBlank()) ? na : ClientTextUtil.resolve(n);
			}
			String line = (isPcPanel ? cfg.hideNatureLabelPc : cfg.hideNatureLabelCustom) ? value : natureLabel + ": " + value;
			// A hidden label leaves just the value.
			out.add(new DisplayLine(LineType.NATURE, line, 0));
	}

	// The owner row is world-only and is dropped when no name resolved.
	if (!isPcPanel && cfg.ownerVisibility.showCustom()) {
		String value = (ownerDisplay == null || ownerDisplay.isBlank()) ? na : ownerDisplay;
			// The owner row always carries its label here and wraps only when too wide.
			if (!value.equals(na)) {
					String line = ownerLabel + ": " + value;
					if (font.method_1727(line) <= innerWidth) {
						out.add(new DisplayLine(LineType.OWNER, line, 0));
					} else {
						for (String s : wrap(font, line, innerWidth)) {
							out.add(new DisplayLine(LineType.OWNER, s, 0));
						}
					}
				}
	}

	// The same three type modes as the column builders.
	if (isPcPanel ? cfg.typeVisibility.showPc() : cfg.typeVisibility.showCustom()) {
			List<Integer> indices = details.typeIndices();
			List<String> names = details.typeDisplayNames();
			boolean hasIcons = indices != null && !indices.isEmpty();
			boolean hasNames = names != null && !names.isEmpty();
			CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.typeValueModePc : cfg.typeValueModeCustom;

			if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
				if (hasIcons) {
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? "" : typeLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
					int gap = line.isEmpty() ? 0 : 2;
					int extra = gap + iconsWidth(size, indices.size());
					out.add(new DisplayLine(LineType.TYPE, line, extra));
				} else {
					// No valid indices: fall back to text values.
					String value = hasNames ? String.join(", ", names) : na;
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? value : typeLabel + ": " + value;
					for (String s : wrap(font, line, innerWidth)) {
						out.add(new DisplayLine(LineType.TYPE, s, 0));
					}
				}
			} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
				String value = hasNames ? String.join(", ", names) : na;
				String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? value : typeLabel + ": " + value;
				for (String s : wrap(font, line, innerWidth)) {
					out.add(new DisplayLine(LineType.TYPE, s, 0));
				}
			} else { // icons and text
				if (hasIcons) {
					String line = (isPcPanel ? cfg.hideTypeLabelPc : cfg.hideTypeLabelCustom) ? "" : typeLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
					int gap = line.isEmpty() ? 0 : 2;
					int extra = gap + iconsWidth(size, indices.size());
					out.add(new DisplayLine(LineType.TYPE, line, extra));
				}
				String value = hasNames ? String.join(", ", names) : na;
				for (String s : wrap(font, value, innerWidth)) {
					out.add(new DisplayLine(LineType.INFO, s, 0));
				}
			}
	}

	// Level is placed after type in this layout.
	if (isPcPanel ? cfg.levelVisibility.showPc() : cfg.levelVisibility.showCustom()) {
			String value = details.level() != null ? Integer.toString(details.level()) : na;
			String line = (isPcPanel ? cfg.hideLevelLabelPc : cfg.hideLevelLabelCustom) ? value : levelLabel + ": " + value;
			out.add(new DisplayLine(LineType.LEVEL, line, 0));
	}

	// Tera Type is gated by the unknown-fields toggle when masked
	if ((isPcPanel ? cfg.teraTypeVisibility.showPc() : cfg.teraTypeVisibility.showCustom())
		&& (!maskTera || (isPcPanel ? !cfg.hideUnknownFieldsPc : !cfg.hideUnknownFieldsCustom))) {
			// A masked Tera type shows "???" in INFO rows when the hide-unknown option is off.
			if (maskTera) {
				String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "???" : teraTypeLabel + ": ???";
				for (String s : wrap(font, line, innerWidth)) {
					out.add(new DisplayLine(LineType.INFO, s, 0));
				}
			} else {
				CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.teraTypeValueModePc : cfg.teraTypeValueModeCustom;
				String raw = details.teraTypeDisplay();
				String value = (raw == null || raw.isBlank()) ? na : ClientTextUtil.resolve(raw);
				boolean hasIcon = details.teraTypeIndex() != null;

				if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
					if (hasIcon) {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "" : teraTypeLabel + ": ";
						int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
						int gap = line.isEmpty() ? 0 : 2;
						int extra = gap + size;
						out.add(new DisplayLine(LineType.TERA_TYPE, line, extra));
					} else {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? value : teraTypeLabel + ": " + value;
						for (String s : wrap(font, line, innerWidth)) {
							out.add(new DisplayLine(LineType.TERA_TYPE, s, 0));
						}
					}
				} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
					String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? value : teraTypeLabel + ": " + value;
					for (String s : wrap(font, line, innerWidth)) {
						out.add(new DisplayLine(LineType.TERA_TYPE, s, 0));
					}
				} else { // icons and text
					if (hasIcon) {
						String line = (isPcPanel ? cfg.hideTeraTypeLabelPc : cfg.hideTeraTypeLabelCustom) ? "" : teraTypeLabel + ": ";
						int size = Math.max(6, Math.min(32, isPcPanel ? cfg.typeIconSizePc : cfg.typeIconSizeCustom));
						int gap = line.isEmpty() ? 0 : 2;
						int extra = gap + size;
						out.add(new DisplayLine(LineType.TERA_TYPE, line, extra));
					}
					for (String s : wrap(font, value, innerWidth)) {
						out.add(new DisplayLine(LineType.INFO, s, 0));
					}
				}
			}
	}

	// Aspects follow the same filtering and wrapping as the column builders.
	if (isPcPanel ? cfg.aspectsVisibility.showPc() : cfg.aspectsVisibility.showCustom()) {
			List<String> displayAspects = collectDisplayAspects(details.aspects(), genderVisible, isPcPanel);
			if (!displayAspects.isEmpty()) {
				if (isPcPanel ? cfg.hideAspectsLabelPc : cfg.hideAspectsLabelCustom) {
					String joined = String.join(", ", displayAspects);
					for (String s : wrap(font, joined, innerWidth)) {
						out.add(new DisplayLine(LineType.ASPECTS, s, 0));
					}
				} else {
					List<String> wrapped = wrapAspects(font, aspectsLabel, displayAspects, innerWidth);
					for (String s : wrapped) {
						out.add(new DisplayLine(LineType.ASPECTS, s, 0));
					}
				}
			} else {
				// Optionally show "None" when enabled.
				boolean showNone = isPcPanel ? cfg.showAspectsIfNoneVisibility.showPc() : cfg.showAspectsIfNoneVisibility.showCustom();
				if (showNone) {
					String line = (isPcPanel ? cfg.hideAspectsLabelPc : cfg.hideAspectsLabelCustom)
						? none
						: aspectsLabel + ": " + none;
					out.add(new DisplayLine(LineType.ASPECTS, line, 0));
				}
			}
	}

	// Marks follow the same present, none and mode branches.
	if (isPcPanel ? cfg.marksVisibility.showPc() : cfg.marksVisibility.showCustom()) {
			List<class_2960> icons = details.markIconTextures();
			List<String> names = details.markDisplayNames();
			int iconCount = icons == null ? 0 : icons.size();
			int nameCount = names == null ? 0 : names.size();
			boolean hasMarks = iconCount > 0 || nameCount > 0;
			CobblemonDetailViewerConfig.ValueMode mode = isPcPanel ? cfg.marksValueModePc : cfg.marksValueModeCustom;

			if (hasMarks) {
				if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
					String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? "" : marksLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.markIconSizePc : cfg.markIconSizeCustom));
					int extra = iconsWidth(size, iconCount);
					out.add(new DisplayLine(LineType.MARKS, line, extra));
				} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
					String value = (names != null && !names.isEmpty()) ? String.join(", ", names) : na;
					String base = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? value : marksLabel + ": " + value;
					for (String s : wrap(font, base, innerWidth)) {
						out.add(new DisplayLine(LineType.MARKS, s, 0));
					}
				} else { // icons and text
					String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? "" : marksLabel + ": ";
					int size = Math.max(6, Math.min(32, isPcPanel ? cfg.markIconSizePc : cfg.markIconSizeCustom));
					int extra = iconsWidth(size, iconCount);
					out.add(new DisplayLine(LineType.MARKS, line, extra));
					String value = (names != null && !names.isEmpty()) ? String.join(", ", names) : na;
					for (String s : wrap(font, value, innerWidth)) {
						out.add(new DisplayLine(LineType.INFO, s, 0));
					}
				}
				} else {
					boolean showNone = isPcPanel ? cfg.showMarksIfNoneVisibility.showPc() : cfg.showMarksIfNoneVisibility.showCustom();
					if (showNone) {
						String line = (isPcPanel ? cfg.hideMarksLabelPc : cfg.hideMarksLabelCustom) ? none : marksLabel + ": " + none;
						out.add(new DisplayLine(LineType.MARKS, line, 0));
					}
				}
			}

	// Tasks: each is shown only if visibility is enabled and task data is present
	if ((isPcPanel ? cfg.catchTaskVisibility.showPc() : cfg.catchTaskVisibility.showCustom()) && details.catchTask() != null) {
		// Task rows use fixed prefixes and appear only when their data is non-null.
		out.add(new DisplayLine(LineType.CATCH_TASK, "Catch: " + details.catchTask(), 0));
	}
	if ((isPcPanel ? cfg.defeatTaskVisibility.showPc() : cfg.defeatTaskVisibility.showCustom()) && details.defeatTask() != null) {
		out.add(new DisplayLine(LineType.DEFEAT_TASK, "Defeat: " + details.defeatTask(), 0));
	}
	// Moves-seen rows may wrap; only the first carries the prefix.
	if ((isPcPanel ? cfg.movesSeenTaskVisibility.showPc() : cfg.movesSeenTaskVisibility.showCustom()) && details.movesSeenTask() != null) {
		out.addAll(buildMovesSeenLines(font, details.movesSeenTask(), innerWidth));
	}
	// An empty other-tasks list adds nothing.
	if (isPcPanel ? cfg.otherTasksVisibility.showPc() : cfg.otherTasksVisibility.showCustom()) {
		List<String> others = details.otherTasks();
		if (others != null && !others.isEmpty()) {
			List<String> wrapped = wrapTaskPairs(font, "Other Tasks: ", others, innerWidth);
			for (String s : wrapped) {
				out.add(new DisplayLine(LineType.OTHER_TASKS, s, 0));
			}
		}
	}

		// Rows are in fixed order, with no configured priorities in this layout.
		return out;
	}

	/**
	 * Filters, orders and formats raw aspect strings for display. Null or empty input gives an
	 * empty list.
	 */
	private static List<String> collectDisplayAspects(Set<String> aspects, boolean genderVisible, boolean isPcPanel) {
		if (aspects == null || aspects.isEmpty()) return Collections.emptyList();
		CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
		CobblemonDetailViewerConfig.GenderMode genderMode = isPcPanel ? cfg.genderModePc : cfg.genderModeCustom;
		// Gender aspects are dropped when gender is hidden, or when it is already shown as the
		// title symbol in icon mode.
		boolean stripGender = !genderVisible || genderMode == CobblemonDetailViewerConfig.GenderMode.ICON;

		// Null or blank entries are skipped.
		ArrayList<String> list = new ArrayList<>(aspects.size());
		for (String a : aspects) {
			if (a == null || a.isBlank()) continue;
			if (stripGender && isGenderAspect(a)) continue;
			list.add(a);
		}

		// Sorting keeps the order and wrapping consistent.
		list.sort(String.CASE_INSENSITIVE_ORDER);

		// Shiny first, then alpha, if present.
		moveToFront(list, "alpha");
		// Alpha is moved first and then shiny, so shiny ends up first and alpha second: {shiny,
		// alpha, big} sorts to alpha, big, shiny and ends as shiny, alpha, big.
		moveToFront(list, "shiny");

			// An empty list after filtering returns an empty list before any formatting.
			if (list.isEmpty()) return Collections.emptyList();

			// Format aspect values for display.
			ArrayList<String> display = new ArrayList<>(list.size());
			for (String raw : list) {
				// Entries that format to null or blank are dropped, so the result can be shorter
				// than the filtered list.
				String disp = AspectFormatting.formatAspectValue(raw);
				if (disp == null || disp.isBlank()) continue;
				display.add(disp);
			}

			return display;
	}

	/**
	 * Greedy wrap of aspect tokens behind "Label: ", keeping each token whole. Every token but the
	 * last carries ", ", and trailing spaces are stripped from each row. With tokens Shiny and
	 * Alpha, if "Aspects: Shiny, Alpha" is too wide, the rows become "Aspects: Shiny," and
	 * "Alpha".
	 */
	private static List<String> wrapAspects(class_327 font, String aspectsLabel, List<String> displayAspects, int maxWidth) {
		List<String> out = new ArrayList<>();
		if (displayAspects == null || displayAspects.isEmpty()) {
			// An empty list gives a label-only row ending in ':', which overlayLabelPrefix grays
			// in full.
			out.add(aspectsLabel + ":");
			return out;
		}
		String prefix = aspectsLabel + ": ";
		StringBuilder line = new StringBuilder(prefix);
		for (int i = 0; i < displayAspects.size(); i++) {
			String aspect = displayAspects.get(i);
			if (aspect == null || aspect.isBlank()) continue;
			// Whether a token is last is decided by index, so if the last entry is blank the row
			// before it keeps a trailing comma.
			String token = i < displayAspects.size() - 1 ? aspect + ", " : aspect;
			String candidate = line + token;
			// Only break once the line holds more than the label; continuation rows carry none.
			if (font.method_1727(candidate) > maxWidth && line.length() != (out.isEmpty() ? prefix.length() : 0)) {
				// A break happens only when the row holds more than the prefix (first row) or is
				// not empty (later rows), so a token too wide on its own stays on its row without
				// being split.
				out.add(stripTrailingWhitespace(line.toString()));
				line.setLength(0);
				line.append(token);
			} else {
				line.append(token);
			}
		}
		// The last partial row is always emitted.
		if (!line.isEmpty()) {
			out.add(stripTrailingWhitespace(line.toString()));
		}
		return out;
	}

	/**
	 * Null or empty input gives "".
	 */
	private static String stripTrailingWhitespace(String s) {
		if (s == null || s.isEmpty()) return "";
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
		// The same string is returned when nothing was stripped.
		return end == s.length() ? s : s.substring(0, end);
	}

	/**
	 * Moves the first case-insensitive match to index 0; later duplicates stay in place and a
	 * missing value changes nothing.
	 */
	private static void moveToFront(List<String> list, String value) {
		for (int i = 0; i < list.size(); i++) {
			if (value.equalsIgnoreCase(list.get(i))) {
				String v = list.remove(i);
				list.add(0, v);
				return;
			}
		}
	}

	/**
	 * Greedy word wrap on single spaces. A word wider than maxWidth is never broken and sits alone
	 * on its row, and empty input gives one "" row. If "Ability: Swift" is too wide but "Ability:"
	 * fits, the rows are "Ability:" and "Swift".
	 */
	private static List<String> wrap(class_327 font, String text, int maxWidth) {
		List<String> out = new ArrayList<>();
		if (text == null || text.isEmpty()) {
			out.add("");
			return out;
		}
		// Words are split on single spaces only.
		String[] words = text.split(" ");
		StringBuilder line = new StringBuilder();
		for (String w : words) {
			String candidate = line.isEmpty() ? w : line + " " + w;
			// A break happens only when the row already holds text, so the first word always lands
			// on a row.
			if (font.method_1727(candidate) > maxWidth && !line.isEmpty()) {
				out.add(line.toString());
				line.setLength(0);
				line.append(w);
			} else {
				line.setLength(0);
				line.append(candidate);
			}
		}
		if (!line.isEmpty()) {
			out.add(line.toString());
		}
		// Text made only of spaces splits into no words, so the text itself is returned as the one
		// row.
		if (out.isEmpty()) {
			out.add(text);
		}
		return out;
	}

	/**
	 * Splits the moves text on commas, trims and drops empty pieces, then wraps the pieces behind
	 * the "Moves Seen: " prefix. Only the first row keeps the prefix, which isTaskContinuationLine
	 * relies on.
	 */
	private static List<DisplayLine> buildMovesSeenLines(class_327 font, String movesSeen, int maxWidth) {
		List<DisplayLine> lines = new ArrayList<>();
		// Splitting on a comma plus any whitespace means "a, b,c" gives a, b and c.
		String[] moveParts = movesSeen.split(",\\s*");
		List<String> movePairs = new ArrayList<>();
		for (String part : moveParts) {
			String trimmed = part.trim();
			if (!trimmed.isEmpty()) {
				movePairs.add(trimmed);
			}
		}
		// An input with no pieces gives one row holding only the prefix.
		List<String> wrapped = wrapTaskPairs(font, "Moves Seen: ", movePairs, maxWidth);
		for (String s : wrapped) {
			lines.add(new DisplayLine(LineType.MOVES_SEEN_TASK, s, 0));
		}
		return lines;
	}

	/**
	 * Greedy wrap of whole entries behind a prefix. An entry that fits goes on the current row. An
	 * entry that does not fit ends the current row and starts the next. An entry wider than the
	 * row on its own is word-wrapped with wrap. Null or empty input gives just the prefix.
	 */
	private static List<String> wrapTaskPairs(class_327 font, String prefix, List<String> pairs, int maxWidth) {
		List<String> out = new ArrayList<>();
		if (pairs == null || pairs.isEmpty()) {
			out.add(prefix);
			return out;
		}
		// The row starts with the prefix, so the first entry is measured together with it.
		StringBuilder line = new StringBuilder(prefix);
		for (int i = 0; i < pairs.size(); i++) {
			String pair = pairs.get(i);
			if (pair == null || pair.isBlank()) continue;
			String token = i < pairs.size() - 1 ? pair + ", " : pair;
			String candidate = line + token;
			// Every entry but the last carries ", ", so rows end with a comma;
			// stripTrailingWhitespace removes only the space.
			if (font.method_1727(candidate) <= maxWidth) {
				line.append(token);
			} else if (line.length() == 0) {
				// The row is empty only after an over-wide entry was word-wrapped, so the next
				// over-wide entry is wrapped at once without emitting an empty row.
				for (String s : wrap(font, token, maxWidth)) {
					out.add(stripTrailingWhitespace(s));
				}
			} else {
				// If the first entry does not fit beside the prefix, this emits the prefix alone,
				// for example "Moves Seen:", which the label overlay grays in full.
				out.add(stripTrailingWhitespace(line.toString()));
				line.setLength(0);
				// After a break, the entry starts the new row if it fits by itself; otherwise it
				// is word-wrapped and the row stays empty.
				if (font.method_1727(token) <= maxWidth) {
					line.append(token);
				} else {
					// Token alone is too wide: word-wrap it.
					for (String s : wrap(font, token, maxWidth)) {
						out.add(stripTrailingWhitespace(s));
					}
				}
			}
		}
		// The last row is emitted if anything remains.
		if (!line.isEmpty()) {
			out.add(stripTrailingWhitespace(line.toString()));
		}
		return out;
	}

	/**
	 * Null details count as not shiny-alpha.
	 */
	private static boolean isShinyAlpha(PokemonDetailsExtractor.PokemonDetails details) {
		if (details == null) return false;
		return isShinyAlpha(details.aspects());
	}

	/**
	 * True only when the aspects include both "shiny" and "alpha", compared case-insensitively;
	 * the loop returns as soon as both are seen.
	 */
	private static boolean isShinyAlpha(Set<String> aspects) {
		if (aspects == null || aspects.isEmpty()) return false;
		boolean shiny = false;
		boolean alpha = false;
		for (String s : aspects) {
			if (s == null) continue;
			if (!shiny && "shiny".equalsIgnoreCase(s)) {
				shiny = true;
			} else if (!alpha && "alpha".equalsIgnoreCase(s)) {
				alpha = true;
			}
			if (shiny && alpha) return true;
		}
		return false;
	}

	/**
	 * Delegates the gender test so collectDisplayAspects has one place to change.
	 */
	private static boolean isGenderAspect(String aspect) {
		return PokemonGenderUtil.isGenderAspect(aspect);
	}

	/**
	 * Renders the 2-column advanced mode content.
	 * Layout: title bar, horizontal divider, then left and right columns (or one full-width column).
	 */
	private static void renderAdvancedContent(class_332 gg, class_327 font, CobblemonDetailViewerConfig cfg,
			int x, int y, int width, int height, int padTop, int padBottom, int padLeft, int padRight, int innerWidth,
			PokemonDetailsExtractor.PokemonDetails details, PanelKind kind, boolean showCaughtIcon, boolean showPcDuplicates,
			boolean genderVisible, boolean maskNature, boolean maskTera, String ownerDisplay,
			int specialTextRgb, float entityHealth, float entityMaxHealth, int entityArmor) {
		// Null details draw nothing, leaving only the box drawn by render.
		if (details == null) return;

		// Layout numbers here must match render's advanced sizing: the title bar height, the 5
		// pixels for the divider, the 6-pixel column gap and the 11-pixel row step.
		boolean isPcPanel = kind == PanelKind.PC;

		// Compute icon sizes — the title bar height adapts to the tallest element.
		int pokeBallSz = Math.max(6, Math.min(32, isPcPanel ? cfg.pokeBallIconSizePc : cfg.pokeBallIconSizeCustom));
		// Icon sizes are clamped to 6..32 as in sizing, so the title bar height agrees with the
		// computed panel height.
		int pcIconSz = Math.max(6, Math.min(32, isPcPanel ? cfg.pcIconSizePc : cfg.pcIconSizeCustom));
		// Title bar content height = tallest of font height (9) and icons.
		int titleContentH = Math.max(9, Math.max(pokeBallSz, pcIconSz));
		// +2 reserves margin so icons don't overlap the divider line.
		int titleBarH = titleContentH + 2;

		// === TITLE BAR ===
		int titleY = y + padTop;

		// Text vertically centered within title bar.
		int textCenterY = titleY + (titleContentH - 9) / 2;

		// Name (left-aligned, vertically centered)
		String name = resolveDisplayName(details, isPcPanel);
		// The name is drawn in white, centred vertically against the tallest badge.
		gg.method_51433(font, name, x + padLeft, textCenterY, 0xFFFFFF, true);

		// Gender icon next to name (if gender active and icon mode)
		int nameEndX = x + padLeft + font.method_1727(name);
		// The gender symbol appears only in icon mode and only for male or female; gender aspects
		// were stripped from the body in this mode.
		if (genderVisible && (isPcPanel ? cfg.genderModePc : cfg.genderModeCustom) == CobblemonDetailViewerConfig.GenderMode.ICON) {
			PokemonGenderUtil.Gender g = details.gender() != null ? details.gender() : PokemonGenderUtil.Gender.UNKNOWN;
			if (g == PokemonGenderUtil.Gender.MALE || g == PokemonGenderUtil.Gender.FEMALE) {
				String sym = PokemonGenderUtil.symbol(g);
				int col = PokemonGenderUtil.color(g);
				gg.method_51433(font, sym, nameEndX + 2, textCenterY, col, true);
			}
		}

		// Title bar icons (right-aligned, vertically centered)
		int rightX = x + width - padRight;

		// Research completed → Master Ball icon
		if (details.researchCompleted()) {
			// Badges are placed from the right edge leftward. With a right edge of 306 and
			// 16-pixel balls, the master ball sits at 290, the Poké Ball at 272, and the PC icon
			// at 252 after the extra 2-pixel margin.
			rightX -= pokeBallSz;
			int masterBallCenterY = titleY + (titleContentH - pokeBallSz) / 2;
			drawItemIcon(gg, MASTER_BALL_ID, rightX, masterBallCenterY, pokeBallSz);
			// A 2-pixel gap follows each ball badge, matching the +2 in the title width estimate.
			rightX -= 2;
		}

		// Caught → Poke Ball icon
		if (showCaughtIcon && details.caught()) {
			// The Poké Ball sits left of the master ball when both are shown.
			rightX -= pokeBallSz;
			int pokeBallCenterY = titleY + (titleContentH - pokeBallSz) / 2;
			drawItemIcon(gg, POKE_BALL_ID, rightX, pokeBallCenterY, pokeBallSz);
			rightX -= 2;
		}

		// Add some margin between badges and PC duplicates
		if ((showCaughtIcon && details.caught()) || details.researchCompleted()) {
			// An extra 2 pixels separate the ball badges from the duplicate count.
			rightX -= 2;
		}

		// PC duplicates
		if (showPcDuplicates) {
			// The count text sits left of the PC icon, with a 2-pixel gap, at the name's text
			// baseline.
			rightX -= pcIconSz;
			int pcIconCenterY = titleY + (titleContentH - pcIconSz) / 2;
			drawItemIcon(gg, PC_BLOCK_ID, rightX, pcIconCenterY, pcIconSz);
			String dupStr = Integer.toString(Math.max(0, details.pcDuplicates()));
			// With the PC icon at 252 and a count of "3" about 6 wide, the text starts at 244.
			rightX -= 2 + font.method_1727(dupStr);
			gg.method_51433(font, dupStr, rightX, textCenterY, 0xFFFFFF, true);
		}

		// === HORIZONTAL DIVIDER ===
		int dividerY = titleY + titleBarH + 1;
		// The style is fetched again with alpha 1.0 just to read its border width, so the divider
		// runs between the inner edges of the border.
		int borderW = Math.max(1, Math.round(JadeStyleBridge.getTooltipStyleOrDefault(1.0f).borderWidth()));
		// The divider colour is forced opaque; it sits 1 pixel below the title bar.
		gg.method_25294(x + borderW, dividerY, x + width - borderW, dividerY + 1, 0xFF000000 | cfg.dividerColor);

		// === BODY COLUMNS ===
		int bodyY = dividerY + 3;
		// This is not floored at 40 like innerWidth, but uses the same (width-6)/2 formula with a
		// floor of 30, so the columns wrap as they did during sizing.
		int bodyInnerW = width - padLeft - padRight;
		int dividerGap = 6; // horizontal space between the two columns
		int colWidth = Math.max(30, (bodyInnerW - dividerGap) / 2);
		int leftColX = x + padLeft;
		// The right column starts after the left column plus the 6-pixel gap.
		int rightColX = leftColX + colWidth + dividerGap;

		// The columns are rebuilt at draw time with the same inputs as sizing, so row counts match
		// the computed height.
		List<DisplayLine>[] orderedColsRender = buildOrderedColumns(kind, details, colWidth, font,
			maskNature, maskTera, ownerDisplay, genderVisible, entityHealth, entityMaxHealth, entityArmor);
		List<DisplayLine> leftLines = orderedColsRender[0];
		List<DisplayLine> rightLines = orderedColsRender[1];

		// When the right column has no lines, collapse to a single full-width column.
		if (rightLines.isEmpty()) {
			// With no right-column rows, the fields are rebuilt at full body width and drawn as
			// one column with no vertical divider.
			List<DisplayLine>[] singleCols = buildOrderedColumns(kind, details, bodyInnerW, font,
				maskNature, maskTera, ownerDisplay, genderVisible, entityHealth, entityMaxHealth, entityArmor);
			renderColumnLines(gg, font, cfg, singleCols[0], leftColX, bodyY, details,
				specialTextRgb, genderVisible, entityHealth, entityMaxHealth, entityArmor, isPcPanel);
		} else {
			// Vertical divider between columns
			int vertDivX = leftColX + colWidth + 2;
			// The vertical divider runs from the body top to the bottom padding, 2 pixels into the
			// 6-pixel gap.
			int bodyBottom = y + height - padBottom;
			gg.method_25294(vertDivX, bodyY, vertDivX + 1, bodyBottom, 0xFF000000 | cfg.dividerColor);

			// Render left column
			renderColumnLines(gg, font, cfg, leftLines, leftColX, bodyY, details,
				specialTextRgb, genderVisible, entityHealth, entityMaxHealth, entityArmor, isPcPanel);

			// Render right column
			renderColumnLines(gg, font, cfg, rightLines, rightColX, bodyY, details,
				specialTextRgb, genderVisible, entityHealth, entityMaxHealth, entityArmor, isPcPanel);
		}
	}

	/**
	 * Renders a column of lines at the given x offset starting at startY.
	 */
	private static void renderColumnLines(class_332 gg, class_327 font, CobblemonDetailViewerConfig cfg,
			List<DisplayLine> colLines, int colX, int startY,
			PokemonDetailsExtractor.PokemonDetails details,
			int specialTextRgb, boolean genderVisible, float entityHealth, float entityMaxHealth, int entityArmor,
			boolean isPcPanel) {
		// Draws one column of rows, each 11 pixels tall; health, armor, type, marks and Tera rows
		// use their own helpers, while the rest are drawn as text with colour rules, label overlay
		// and aspect highlights.
		int cy = startY;
		for (DisplayLine dl : colLines) {
			String line = dl.text;
			int baseColor = 0xFFFFFF;
			if (dl.type == LineType.HEALTH) {
				// A "hearts" marker draws hearts without armor because the armor has its own row
				// below; "combined" includes armor.
				boolean heartsOnly = "hearts".equals(dl.text);
				drawHealthLine(gg, font, colX, cy, entityHealth, entityMaxHealth, entityArmor, heartsOnly, isPcPanel);
				cy += 9 + 2;
				continue;
			}
			// The armor-only row draws just the sprites, starting at the column's left edge.
			if (dl.type == LineType.ARMOR) {
				drawArmorLine(gg, colX, cy, entityArmor, isPcPanel);
				cy += 9 + 2;
				continue;
			}
			if (dl.type == LineType.TYPE) {
				drawTypeLine(gg, font, line, colX, cy, details, isPcPanel);
				cy += 9 + 2;
				continue;
			}
			if (dl.type == LineType.MARKS) {
				drawMarksLine(gg, font, line, colX, cy, details, isPcPanel);
				cy += 9 + 2;
				continue;
			}
			if (dl.type == LineType.TERA_TYPE) {
				drawTeraTypeLine(gg, font, line, colX, cy, details, isPcPanel);
				cy += 9 + 2;
				continue;
			}
			// The same special-colour rules as the single-column render, for scale off 1 and for
			// hidden abilities.
			if (details != null && dl.type == LineType.SIZE && details.scaleModifier() != null && Math.abs(details.scaleModifier().doubleValue() - 1.0) > 0.0001) {
				baseColor = specialTextRgb;
			}
			if (details != null && dl.type == LineType.ABILITY && Boolean.TRUE.equals(details.hiddenAbility())) {
				baseColor = specialTextRgb;
			}
			// Gender rows are coloured by the gender, with null treated as unknown.
			if (dl.type == LineType.GENDER && details != null) {
				PokemonGenderUtil.Gender g = details.gender() != null ? details.gender() : PokemonGenderUtil.Gender.UNKNOWN;
				baseColor = PokemonGenderUtil.color(g);
			}
			// The full row is drawn first and the label and aspect overlays are drawn on top of
			// it.
			gg.method_51433(font, line, colX, cy, baseColor, true);
			// Task continuation rows skip the gray overlay because they have no label.
			if (dl.type != LineType.TITLE && !isTaskContinuationLine(dl)) {
				overlayLabelPrefix(gg, font, line, colX, cy, LABEL_GRAY);
			}
			// The same aspect highlight choices as the single-column render, including the escaped
			// symbol when the delta option is on.
			if (dl.type == LineType.ASPECTS) {
				if (cfg.deltaShinySymbol) {
					overlayExactAspectValue(gg, font, line, colX, cy, "\u0E39", 0xFFFFFF);
				} else {
					overlayExactAspectValueIgnoreCase(gg, font, line, colX, cy, "\u2728Shiny\u2728", specialTextRgb);
				}
				overlayExactAspectValueIgnoreCase(gg, font, line, colX, cy, "Alpha", specialTextRgb);
			}
			// Rows advance by 11 pixels regardless of icon height, matching the 9+2 used for
			// height.
			cy += 9 + 2;
		}
	}

}
