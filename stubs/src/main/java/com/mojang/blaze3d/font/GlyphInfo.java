// Stand-in for Minecraft's GlyphInfo: a glyph's advance, and baking it into a drawable glyph.
package com.mojang.blaze3d.font;

import java.util.function.Function;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

public interface GlyphInfo {
    float getAdvance();

    /** Bold glyphs are drawn twice, one pixel apart, so they take one pixel more. */
    default float getAdvance(boolean bold) {
        return getAdvance() + (bold ? 1f : 0f);
    }

    BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker);
}
