// Stand-in for Minecraft's FontSet: the glyphs of one font, here with fixed plain metrics
// (5x8 pixel glyphs, advance 6, space 4) for every font.
package net.minecraft.client.gui.font;

import java.util.function.Function;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

public class FontSet {
    public final ResourceLocation name;

    public FontSet(ResourceLocation name) {
        this.name = name;
    }

    public GlyphInfo getGlyphInfo(int codepoint, boolean filterFishyGlyphs) {
        float advance = codepoint == ' ' ? 4f : 6f;
        SheetGlyphInfo sheet = new SheetGlyphInfo() {
            @Override
            public int getPixelWidth() {
                return codepoint == ' ' ? 0 : 5;
            }

            @Override
            public int getPixelHeight() {
                return 8;
            }
        };
        return new GlyphInfo() {
            @Override
            public float getAdvance() {
                return advance;
            }

            @Override
            public BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker) {
                return baker.apply(sheet);
            }
        };
    }

    /** The glyph atlas: each glyph gets the whole unit square of the texture. */
    public static BakedGlyph stitch(SheetGlyphInfo sheet) {
        return new BakedGlyph(0f, 1f, 0f, 1f, 0f, sheet.getPixelWidth(), 0f, sheet.getPixelHeight());
    }
}
