package com.velnozo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * JadeStyleBridge — bridges Jade's theme system for cross-mod visual integration.
 *
 * <p>If Jade is loaded and using a {@code GradientBorder} theme style, this class
 * reads Jade's {@code TooltipStyle} fields (background colour, border colours,
 * border width, padding, round-corner flag) and its overlay opacity so that
 * Cobblemon Detail Viewer tooltips visually match Jade's active theme.</p>
 *
 * <p>When Jade is not loaded or uses another style (e.g. {@code StaticBorder},
 * {@code None}), the bridge falls back to a self-contained dark grey gradient
 * theme whose {@code overlayAlpha} is the caller's fallback alpha.</p>
 *
 * <p>This is a <em>visual integration</em> layer only — it does not depend on the
 * Jade mod being present at compile-time. All reflective access is guarded so the
 * mod works identically when Jade is absent.</p>
 */
@Environment(EnvType.CLIENT)
final class JadeStyleBridge {

    private JadeStyleBridge() {
    }

    /**
     * Snapshot of the active tooltip style.
     *
     * <p>{@code overlayAlpha} (0..1) is Jade's overlay transparency setting when read
     * from Jade, otherwise the fallback alpha passed by the caller.</p>
     */
    @Environment(EnvType.CLIENT)
    record TooltipStyle(
            int bgColor,
            int[] borderColors,
            float borderWidth,
            int[] padding,
            boolean roundCorner,
            float overlayAlpha) {
    }

    /** Returns true if the Jade mod is loaded at runtime (no compile-time dependency). */
    static boolean isJadeLoaded() {
        try {
            return FabricLoader.getInstance().isModLoaded("jade");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns Jade's active tooltip style, or a self-contained fallback theme
     * if Jade is not loaded or not using a {@code GradientBorder} style.
     *
     * @param fallbackAlpha alpha to use as overlayAlpha in the fallback path.
     *        In the Jade path, the overlayAlpha from Jade's config is used
     *        instead.
     */
    static TooltipStyle getTooltipStyleOrDefault(float fallbackAlpha) {
        TooltipStyle s = tryReadJadeTooltipStyle();
        if (s != null) {
            return s;
        }
        // Jade not loaded or not using GradientBorder — return fallback with
        // the requested alpha applied to the overlayAlpha field.
        return new TooltipStyle(
                0xFF131313,
                new int[]{0xFF383838, 0xFF383838, 0xFF242424, 0xFF242424},
                1.0f,
                new int[]{4, 4, 4, 4},
                true,
                clamp01(fallbackAlpha)
        );
    }

    /**
     * Applies alpha to a packed ARGB int colour.
     */
    static int applyAlpha(int color, float alpha) {
        // Any alpha of 0 or below returns 0, which also drops the RGB bits.
        if (alpha <= 0.0f) {
            return 0;
        }
        // Multiply the desired alpha with any existing alpha in the colour.
        // This allows colors with partial transparency (e.g., 0x80RRGGBB) to
        // have their input alpha respected while still applying the tooltip alpha.
        int prevA = (color >> 24) & 0xFF;
        // A colour with alpha byte 0, such as plain 0xRRGGBB, is treated as opaque. Dividing by
        // 255 keeps 0xFF opaque. For example, 0x80RRGGBB at alpha 1.0 gives 128/255 and byte 128.
        if (prevA > 0) {
            alpha *= prevA / 255.0f;
        }
        // The floor of 4 keeps any positive alpha faintly visible. Alpha 0.01 computes to 2 and
        // becomes 4.
        int a = clampInt((int) (alpha * 255.0f), 4, 255);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static TooltipStyle tryReadJadeTooltipStyle() {
        if (!isJadeLoaded()) {
            return null;
        }

        try {
            Class<?> themeHelperClz = Class.forName("snownee.jade.api.theme.IThemeHelper");
            Object themeHelper = themeHelperClz.getMethod("get").invoke(null);
            Object theme = themeHelperClz.getMethod("theme").invoke(themeHelper);
            Object tooltipStyle = theme.getClass().getField("tooltipStyle").get(theme);

            // Read Jade's overlay opacity setting. Default to 1.0f if unreadable.
            float overlayAlpha = 1.0f;
            // The opacity is read before the style check. It is discarded when the style is not
            // GradientBorder, because the fallback uses the caller's alpha instead.
            try {
                Class<?> wailaCfgClz = Class.forName("snownee.jade.api.config.IWailaConfig");
                Object cfg = wailaCfgClz.getMethod("get").invoke(null);
                Object overlay = wailaCfgClz.getMethod("getOverlay").invoke(cfg);
                Object alphaObj = overlay.getClass().getMethod("getAlpha").invoke(overlay);
                if (alphaObj instanceof Float f) {
                    overlayAlpha = f;
                } else if (alphaObj instanceof Double d) {
                    overlayAlpha = d.floatValue();
                } else if (alphaObj instanceof Number n) {
                    overlayAlpha = n.floatValue();
                }
            } catch (Throwable ignored) {
                // If opacity can't be read, use default 1.0f — not a fatal error.
            }

            // Only extract style details when using Jade's GradientBorder renderer.
            // For other renderers (StaticBorder, Default, etc.) fall through to fallback.
            String cn = tooltipStyle.getClass().getName();
            // Any class name that contains GradientBorder passes. The endsWith test adds no
            // further case.
            if (!cn.endsWith("BoxStyle$GradientBorder") && !cn.contains("GradientBorder")) {
                return null;
            }

            // The (int) cast needs an Integer. Any other type throws, and the outer catch returns
            // the fallback theme.
            int bgColor = (int) tooltipStyle.getClass().getField("bgColor").get(tooltipStyle);
            int[] borderColor = (int[]) tooltipStyle.getClass().getField("borderColor").get(tooltipStyle);
            float borderWidth = ((Number) tooltipStyle.getClass().getField("borderWidth").get(tooltipStyle)).floatValue();
            int[] padding = (int[]) tooltipStyle.getClass().getField("padding").get(tooltipStyle);
            boolean roundCorner;
            try {
                Object rc = tooltipStyle.getClass().getMethod("hasRoundCorner").invoke(tooltipStyle);
                // A result that is not a Boolean counts as rounded.
                roundCorner = !(rc instanceof Boolean) || (boolean) rc;
            } catch (Throwable ignored) {
                roundCorner = true;
            }

            int[] bc = borderColor == null ? new int[]{0xFF383838, 0xFF383838, 0xFF242424, 0xFF242424} : borderColor.clone();
            int[] pd = padding == null ? new int[]{4, 4, 4, 4} : padding.clone();

            return new TooltipStyle(bgColor, bc, borderWidth, pd, roundCorner, clamp01(overlayAlpha));
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static float clamp01(float f) {
        if (f < 0.0f) return 0.0f;
        if (f > 1.0f) return 1.0f;
        return f;
    }
}
