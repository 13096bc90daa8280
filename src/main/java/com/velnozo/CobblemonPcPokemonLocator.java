/*
 * Finds the Pokémon object under the cursor on the Cobblemon PC screen, using reflection only. It
 * tries the screen's own preview field and getter, then the storage widget's box and party slot
 * lists, then walks the screen's element tree for a hovered widget, and finally falls back to the
 * focused element. An element yields a Pokémon through a getPokemon method or a pokemon field.
 * Results are untyped Objects, and null means nothing was found.
 */
package com.velnozo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
final class CobblemonPcPokemonLocator {
    private static final String COBBLEMON_PC_GUI = "com.cobblemon.mod.common.client.gui.pc.PCGUI";

    private CobblemonPcPokemonLocator() {
    }

    /**
     * Hover takes priority over focus, so the focused element is used only when nothing under the
     * cursor resolves.
     */
    public static Object findHoveredOrFocusedPokemon(class_437 screen, int mouseX, int mouseY) {
        Object hovered = findHoveredPokemon(screen, mouseX, mouseY);
        if (hovered != null)
            return hovered;

        class_364 focused = screen.method_25399();
        return tryExtractPokemonFromElement(focused);
    }

    private static Object findHoveredPokemon(class_437 screen, int mouseX, int mouseY) {
        // The PC-specific lookups run only for the exact PCGUI class name; the element tree walk
        // below runs for any screen.
        if (screen != null && COBBLEMON_PC_GUI.equals(screen.getClass().getName())) {
            // Reflection-based lookups of Cobblemon's own preview/hover state.
            Optional<Object> preview = ReflectionUtil.tryGetField(screen, "previewPokemon");
            if (preview.isPresent() && preview.get() != null)
                return preview.get();
            preview = ReflectionUtil.tryInvokePrefixNoArgs(screen, "getPreviewPokemon");
            if (preview.isPresent() && preview.get() != null)
                return preview.get();
            Object fromStorage = tryFindFromStorageWidget(screen, mouseX, mouseY);
            if (fromStorage != null)
                return fromStorage;
        }

        // Depth-first walk with an explicit stack: only widgets reporting the point inside them
        // via method_25405 are asked for a Pokémon, and class_4069 containers push their children
        // so nested widgets are reached. The first match is returned.
        List<? extends class_364> children = screen.method_25396();
        Deque<class_364> stack = new ArrayDeque<>(children);
        while (!stack.isEmpty()) {
            class_364 el = stack.pop();

            if (el instanceof class_339 widget) {
                if (widget.method_25405(mouseX, mouseY)) {
                    Object pokemon = tryExtractPokemonFromElement(widget);
                    if (pokemon != null)
                        return pokemon;
                }
            } else {
                tryExtractPokemonFromElement(el);
            }

            if (el instanceof class_4069 container) {
                for (class_364 child : container.method_25396()) {
                    stack.push(child);
                }
            }
        }
        return null;
    }

    private static Object tryFindFromStorageWidget(class_437 screen, int mouseX, int mouseY) {
        // getStorage must exist and return non-null; box slots are scanned before party slots, so
        // a box hit wins.
        Optional<Object> storageOpt = ReflectionUtil.tryInvoke(screen, "getStorage");
        if (storageOpt.isEmpty() || storageOpt.get() == null)
            return null;

        Object storage = storageOpt.get();
        Object p = scanSlotList(storage, "boxSlots", mouseX, mouseY);
        if (p != null)
            return p;
        return scanSlotList(storage, "partySlots", mouseX, mouseY);
    }

    private static Object scanSlotList(Object storageWidget, String fieldName, int mouseX, int mouseY) {
        Optional<Object> listOpt = ReflectionUtil.tryGetField(storageWidget, fieldName);
        if (listOpt.isEmpty() || listOpt.get() == null)
            return null;

        Object list = listOpt.get();
        if (!(list instanceof Iterable<?>))
            return null;

        for (Object slot : (Iterable<?>) list) {
            if (slot == null)
                continue;
            // isHovered is called with the mouse position as doubles; a slot counts only when the
            // call succeeds and yields Boolean true, so a missing method or false skips it.
            Optional<Object> hovered = ReflectionUtil.tryInvoke(slot, "isHovered", (double) mouseX, (double) mouseY);
            if (hovered.isPresent() && hovered.get() instanceof Boolean isHovered && isHovered) {
                Object pokemon = tryExtractPokemonFromElement(slot);
                if (pokemon != null)
                    return pokemon;
            }
        }
        return null;
    }

    private static Object tryExtractPokemonFromElement(Object element) {
        if (element == null)
            return null;
        // A present result from getPokemon is returned without checking the pokemon field;
        // otherwise the field value is used, or null if it cannot be read.
        Optional<Object> byMethod = ReflectionUtil.tryInvoke(element, "getPokemon");
        if (byMethod.isPresent())
            return byMethod.get();
        Optional<Object> byField = ReflectionUtil.tryGetField(element, "pokemon");
        return byField.orElse(null);
    }
}
