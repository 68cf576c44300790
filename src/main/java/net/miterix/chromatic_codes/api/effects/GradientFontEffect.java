/*
 * Effect that only carries a fixed GlyphGradient and adds nothing per character. The render color
 * is the constant 0xFFFFFF whatever the original color, and both offsets are zero.
 */
package net.miterix.chromatic_codes.api.effects;

import net.miterix.chromatic_codes.api.GlyphGradient;
import net.miterix.chromatic_codes.api.IChromaticEffect;

public class GradientFontEffect implements IChromaticEffect {

    private final GlyphGradient gradient;

    public GradientFontEffect(GlyphGradient gradient) {
        this.gradient = gradient;
    }

    @Override
    public GlyphGradient getGlyphGradient() {
        return gradient;
    }

    @Override
    public int getRenderColor(int originalColor, float charIndex, float totalLength) {
        // originalColor, charIndex and totalLength are all ignored, so every character gets this
        // same value.
        return 0xFFFFFF;
    }

    @Override
    public float getXOffset(float charIndex, float totalLength) {
        return 0;
    }

    @Override
    public float getYOffset(float charIndex, float totalLength) {
        return 0;
    }
}
