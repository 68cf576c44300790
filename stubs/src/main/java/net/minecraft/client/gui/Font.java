// Stand-in for Minecraft's Font renderer: draws a Component run by run, glyph by glyph, into a
// recording VertexConsumer (a dark shadow copy first when asked), as the game does.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class Font {
    /** One glyph drawn: its character, the font its style named, and its vertices {@code [from, to)} in the buffer. */
    public record Drawn(int codepoint, ResourceLocation font, boolean shadow, int from, int to) {
    }

    private final Function<ResourceLocation, FontSet> fonts;

    public Font(Function<ResourceLocation, FontSet> fonts) {
        this.fonts = fonts;
    }

    FontSet getFontSet(ResourceLocation font) {
        return fonts.apply(font);
    }

    /** Draws the text at (x, y) in {@code color} (0xRRGGBB) and returns each glyph drawn. */
    public List<Drawn> drawInBatch(Component text, float x, float y, int color, boolean dropShadow, VertexConsumer buffer) {
        List<Drawn> drawn = new ArrayList<>();
        if (dropShadow) {
            visit(text, new StringRenderOutput(buffer, x, y, color, true, drawn));
        }
        visit(text, new StringRenderOutput(buffer, x, y, color, false, drawn));
        return drawn;
    }

    private static void visit(Component text, StringRenderOutput out) {
        String s = text.text();
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            out.accept(i, text.getStyle(), s.codePointAt(i));
        }
        // Each sibling is drawn with only its own style here. In the game, a child inherits any
        // style its parent sets and the child does not.
        text.getSiblings().forEach(child -> visit(child, out));
    }

    class StringRenderOutput {
        private final VertexConsumer buffer;
        private final Matrix4f pose = new Matrix4f();
        private final boolean dropShadow;
        private final float dimFactor;
        private final float r;
        private final float g;
        private final float b;
        private final List<Drawn> drawn;
        float x;
        float y;

        StringRenderOutput(VertexConsumer buffer, float x, float y, int color, boolean dropShadow, List<Drawn> drawn) {
            this.buffer = buffer;
            this.x = x;
            this.y = y;
            this.dropShadow = dropShadow;
            this.dimFactor = dropShadow ? 0.25f : 1f;
            this.r = (color >> 16 & 0xFF) / 255f * dimFactor;
            this.g = (color >> 8 & 0xFF) / 255f * dimFactor;
            this.b = (color & 0xFF) / 255f * dimFactor;
            this.drawn = drawn;
        }

        public boolean accept(int index, Style style, int codepoint) {
            FontSet fontSet = getFontSet(style.getFont());
            GlyphInfo info = fontSet.getGlyphInfo(codepoint, false);
            BakedGlyph glyph = info.bake(FontSet::stitch);
            TextColor color = style.getColor();
            float red = r, green = g, blue = b;
            if (color != null) {
                red = (color.getValue() >> 16 & 0xFF) / 255f * dimFactor;
                green = (color.getValue() >> 8 & 0xFF) / 255f * dimFactor;
                blue = (color.getValue() & 0xFF) / 255f * dimFactor;
            }
            float offset = dropShadow ? 1f : 0f;
            int from = buffer.vertices.size();
            glyph.render(style.italic(), x + offset, y + offset, pose, buffer, red, green, blue, 1f, 0xF000F0);
            if (style.bold()) {
                glyph.render(style.italic(), x + offset + 1f, y + offset, pose, buffer, red, green, blue, 1f, 0xF000F0);
            }
            drawn.add(new Drawn(codepoint, style.getFont(), dropShadow, from, buffer.vertices.size()));
            x += info.getAdvance(style.bold());
            return true;
        }
    }
}
