// Stand-in for Minecraft's Style: the colour, formatting flags and font of a text run.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

/**
 * Flags here are plain booleans, so a style cannot leave one unset. The game keeps them nullable
 * so that an unset flag is inherited from the enclosing style.
 */
public record Style(TextColor color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                    boolean obfuscated, ResourceLocation font) {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null, false, false, false, false, false, DEFAULT_FONT);

    public TextColor getColor() {
        return color;
    }

    public ResourceLocation getFont() {
        return font;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(boolean bold) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withItalic(boolean italic) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withStrikethrough(boolean strikethrough) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withObfuscated(boolean obfuscated) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withFont(ResourceLocation font) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font == null ? DEFAULT_FONT : font);
    }
}
