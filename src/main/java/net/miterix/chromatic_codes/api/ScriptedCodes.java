package net.miterix.chromatic_codes.api;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.PhoenixChromaticCodes;

import org.jetbrains.annotations.Nullable;

/**
 * Scripted format codes, held in two layers (client and server). Every change
 * undoes the previous overwrites and re-applies both layers, client first, into
 * the same {@link ChromaticColors} / {@link ChromaticAPI} registries the gradient
 * and inline-effect systems already read, so the server layer wins on shared keys.
 */
public final class ScriptedCodes {
    // moveSpeed null => the movement's default; font null => no base font composed.
    public record Fx(String key, boolean named, String movement, float colorSpeed,
                     @Nullable Float moveSpeed, List<Integer> colors, @Nullable String font) {
        @Nullable
        public Float moveSpeed() {
            return moveSpeed;
        }

        @Nullable
        public String font() {
            return font;
        }
    }

    public record ColorDef(String key, boolean named, int rgb) {}

    public record OutlineDef(String key, boolean named) {}

    /** Complete definition set for one layer; {@link #EMPTY} clears it.
     *  {@code outlineColor} overrides the global outline RGB (null = unset). */
    public record Definitions(List<Fx> effects, List<ColorDef> colors, List<OutlineDef> outlines,
                              @Nullable Integer outlineColor) {
        @Nullable
        public Integer outlineColor() {
            return outlineColor;
        }

        public static final Definitions EMPTY = new Definitions(List.of(), List.of(), List.of(), null);
    }

    private ScriptedCodes() {}

    /** LIFO stack of overwrites; rebuild() pops it empty then re-applies. */
    private static final Deque<Runnable> UNDO = new ArrayDeque<>();
    private static Definitions clientDefs = Definitions.EMPTY;
    private static Definitions serverDefs = Definitions.EMPTY;

    /**
     * Replace the entire server-level definition set, applied on top of whatever
     * clientDefs currently holds. Null clears the server layer.
     */
    public static synchronized void apply(Definitions defs) {
        serverDefs = defs == null ? Definitions.EMPTY : defs;
        rebuild();
    }

    /**
     * Replace the client-level definition set. It survives {@link #apply} calls,
     * but the server layer wins on the same key. Null clears the client layer.
     */
    public static synchronized void applyClient(Definitions defs) {
        clientDefs = defs == null ? Definitions.EMPTY : defs;
        rebuild();
    }

    /** Clear server-level definitions only. */
    public static synchronized void clear() {
        serverDefs = Definitions.EMPTY;
        rebuild();
    }

    /** Clear client-level definitions only. */
    public static synchronized void clearClient() {
        clientDefs = Definitions.EMPTY;
        rebuild();
    }

    private static void rebuild() {
        while (!UNDO.isEmpty()) UNDO.pop().run();
        // The client layer is applied first, so the server layer's writes land last and win on
        // shared keys.
        applyLayer(clientDefs);
        applyLayer(serverDefs);
    }

    /** Apply one layer, pushing an undo step for each overwrite. */
    private static void applyLayer(Definitions defs) {
        for (Fx fx : defs.effects()) {
            ResourceLocation font = InlineEffects.define(fx.movement(), fx.colorSpeed(), fx.moveSpeed(), fx.colors());
            // An invalid effect is skipped with a warning, and the rest of the layer is still
            // applied.
            if (font == null) {
                PhoenixChromaticCodes.LOGGER.warn("Phoenix Chromatic: ignoring scripted effect '{}' (movement '{}')",
                        fx.key(), fx.movement());
                continue;
            }
            if (fx.font() != null) {
                ResourceLocation base = ChromaticAPI.getBaseFontByName(fx.font());
                if (base == null) {
                    PhoenixChromaticCodes.LOGGER.warn(
                            "Phoenix Chromatic: scripted effect '{}' names unknown font '{}'", fx.key(), fx.font());
                    continue;
                }
                font = ChromaticAPI.composeFont(font, base);
            }
            String key = fx.key(); // effectively-final local for the lambdas below
            if (fx.named()) {
                // The previous alias is kept so undo can restore it. A null prev is passed through
                // to restoreNamed.
                ResourceLocation prev = ChromaticAPI.aliasNamed(key, font);
                UNDO.push(() -> ChromaticAPI.restoreNamed(key, prev));
            } else {
                // An unnamed key uses only its first character and must be non-empty.
                char c = key.charAt(0);
                ResourceLocation prev = ChromaticAPI.aliasCode(c, font);
                UNDO.push(() -> ChromaticAPI.restoreCode(c, prev));
            }
        }
        for (ColorDef cd : defs.colors()) {
            String key = cd.key();
            int rgb = cd.rgb();
            if (cd.named()) {
                // The normalized key is captured so undo touches the same entry that was written.
                String nk = ChromaticAPI.normalizeNamedKey(key);
                Integer prev = ChromaticColors.NAMED_CUSTOM_FORMATTING.put(nk, rgb);
                UNDO.push(() -> restore(ChromaticColors.NAMED_CUSTOM_FORMATTING, nk, prev));
            } else {
                // The key is lowercased, so "A" and "a" set the same color code.
                char c = Character.toLowerCase(key.charAt(0));
                Integer prev = ChromaticColors.CUSTOM_FORMATTING.put(c, rgb);
                UNDO.push(() -> restore(ChromaticColors.CUSTOM_FORMATTING, c, prev));
            }
        }
        for (OutlineDef od : defs.outlines()) {
            String key = od.key();
            if (od.named()) {
                boolean had = ChromaticAPI.isNamedOutlineCode(key);
                ChromaticAPI.registerNamedOutlineCode(key);
                // Undo is pushed only when the code was newly added, so undo never removes an
                // outline code that existed before.
                if (!had) UNDO.push(() -> ChromaticAPI.unregisterNamedOutlineCode(key));
            } else {
                char c = key.charAt(0);
                boolean had = ChromaticAPI.isOutlineCode(c);
                ChromaticAPI.registerOutlineCode(c);
                if (!had) UNDO.push(() -> ChromaticAPI.unregisterOutlineCode(c));
            }
        }
        if (defs.outlineColor() != null) {
            // The current value is captured before overwriting, so a server-layer undo restores
            // the client's color.
            int prev = ChromaticAPI.getOutlineColorValue();
            ChromaticAPI.setOutlineColorValue(defs.outlineColor());
            UNDO.push(() -> ChromaticAPI.setOutlineColorValue(prev));
        }
    }

    private static <K> void restore(Map<K, Integer> map, K key, @Nullable Integer prev) {
        // A null prev means the key was absent, so it is removed rather than set to null.
        if (prev == null) map.remove(key); else map.put(key, prev);
    }
}
