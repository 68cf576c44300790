// Stand-in for Minecraft's SheetGlyphInfo: a glyph's bitmap size, handed to the glyph baker.
package com.mojang.blaze3d.font;

public interface SheetGlyphInfo {
    int getPixelWidth();

    int getPixelHeight();
}
