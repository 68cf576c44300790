package net.miterix.chromatic_codes.api;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;

/**
 * Turns text with {@code &}- (or {@code §}-) codes into styled text: the vanilla codes, the code
 * aliases, colours and outline codes registered in {@link ChromaticAPI} and {@link ChromaticColors},
 * and inline effects ({@code &[~wave:f00,00f]}). An unknown code stays in the text as written.
 */
public final class ChromaticEffectsRegistry {
    private static final String VANILLA_CODES = "0123456789abcdef";
    private static final int[] VANILLA_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    private ChromaticEffectsRegistry() {
    }

    /** The text as literal runs, each with the style that the codes before it set. */
    public static Component parseCustomEffects(String raw) {
        MutableComponent root = Component.empty();
        StringBuilder run = new StringBuilder();
        Style style = Style.EMPTY;
        int i = 0;
        while (i < raw.length()) {
            char ch = raw.charAt(i);
            Style next = null;
            int end = i + 2;
            if ((ch == '&' || ch == '§') && i + 1 < raw.length()) {
                char c = raw.charAt(i + 1);
                if (c == '[') {
                    int close = raw.indexOf(']', i + 2);
                    next = close < 0 ? null : named(style, raw.substring(i + 2, close));
                    end = close + 1;
                } else if (Character.toLowerCase(c) == 'x') {
                    next = hex(raw, i);
                    end = i + 14;
                } else {
                    next = code(style, c);
                }
            }
            if (next == null) {
                run.append(ch);
                i++;
                continue;
            }
            flush(root, run, style);
            style = next;
            i = end;
        }
        flush(root, run, style);
        return root;
    }

    private static void flush(MutableComponent root, StringBuilder run, Style style) {
        if (run.length() > 0) {
            root.append(Component.literal(run.toString()).withStyle(s -> style));
            run.setLength(0);
        }
    }

    /** A colour code starts a new plain style in that colour, as vanilla colour codes do. */
    private static Style color(int rgb) {
        return Style.EMPTY.withColor(rgb);
    }

    /** An effect or gradient code draws in its font, which paints the colour. */
    private static Style effect(Style style, ResourceLocation font) {
        return style.withFont(font).withColor((TextColor) null);
    }

    /** Outlines what follows in {@code rgb}, keeping its colour or effect. */
    private static Style outline(Style style, int rgb) {
        return style.withFont(ChromaticAPI.outlineFont(rgb, style.getFont()));
    }

    private static Style code(Style style, char c) {
        char lower = Character.toLowerCase(c);
        int vanilla = VANILLA_CODES.indexOf(lower);
        if (vanilla >= 0) {
            return color(VANILLA_COLORS[vanilla]);
        }
        switch (lower) {
            case 'k': return style.withObfuscated(true);
            case 'l': return style.withBold(true);
            case 'm': return style.withStrikethrough(true);
            case 'n': return style.withUnderlined(true);
            case 'o': return style.withItalic(true);
            case 'r': return Style.EMPTY;
            default: break;
        }
        ResourceLocation alias = ChromaticAPI.getCodeAlias(c);
        if (alias != null) {
            return effect(style, alias);
        }
        Integer rgb = ChromaticColors.CUSTOM_FORMATTING.get(lower);
        if (rgb != null) {
            return color(rgb);
        }
        return ChromaticAPI.isOutlineCode(c) ? outline(style, ChromaticAPI.getOutlineColorValue()) : null;
    }

    /** {@code &[~inline]}, then a named alias, a named colour, a named outline code, {@code &[outline:RRGGBB]}. */
    private static Style named(Style style, String name) {
        if (InlineEffects.isInlineName(name)) {
            ResourceLocation font = InlineEffects.fontFor(name);
            return font == null ? null : effect(style, font);
        }
        ResourceLocation alias = ChromaticAPI.getNamedAlias(name);
        if (alias != null) {
            return effect(style, alias);
        }
        Integer rgb = ChromaticColors.NAMED_CUSTOM_FORMATTING.get(ChromaticAPI.normalizeNamedKey(name));
        if (rgb != null) {
            return color(rgb);
        }
        if (ChromaticAPI.isNamedOutlineCode(name)) {
            return outline(style, ChromaticAPI.getOutlineColorValue());
        }
        int colon = name.lastIndexOf(':');
        Integer own = colon < 0 ? null : ChromaticColors.parseHex(name.substring(colon + 1));
        return own != null && ChromaticAPI.isNamedOutlineCode(name.substring(0, colon)) ? outline(style, own) : null;
    }

    /** {@code &x&R&R&G&G&B&B}, starting at {@code i}. */
    private static Style hex(String raw, int i) {
        if (i + 14 > raw.length()) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (int j = i + 2; j < i + 14; j += 2) {
            char marker = raw.charAt(j);
            if (marker != '&' && marker != '§') {
                return null;
            }
            digits.append(raw.charAt(j + 1));
        }
        Integer rgb = ChromaticColors.parseHex(digits.toString());
        return rgb == null ? null : color(rgb);
    }
}
