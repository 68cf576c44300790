package net.miterix.chromatic_codes.api;

/**
 * A chromatic effect, asked per glyph by the render mixins. {@code x} and {@code y} are the glyph's
 * render position in pixels; the effect takes the time from its own clock.
 */
public interface IChromaticEffect {
    /** The glyph's colour (0xRRGGBB) at this position. */
    int getRenderColor(int originalColor, float x, float y);

    float getXOffset(float x, float y);

    float getYOffset(float x, float y);

    /** Uniform scale; a value other than 1 overrides the per-axis scales. */
    default float getScale(float x, float y) {
        return 1f;
    }

    default float getScaleX(float x, float y) {
        return 1f;
    }

    default float getScaleY(float x, float y) {
        return 1f;
    }

    /** True when the glyph keeps its own colour and only its geometry changes. */
    default boolean isPassthrough() {
        return false;
    }

    /** A gradient painted over each glyph's shape, or null. */
    default GlyphGradient getGlyphGradient() {
        return null;
    }

    default boolean useHorizontalBlending() {
        return false;
    }

    default boolean isOutline() {
        return false;
    }

    default int getOutlineColor() {
        return 0;
    }

    /** True when the glyph is drawn over stacked, darkened copies of itself. */
    default boolean isVolumetric() {
        return false;
    }

    /** How many stacked copies a volumetric glyph has. */
    default int getVolumetricLayers() {
        return 0;
    }

    /** True when the colours do not change over time. */
    default boolean isStatic() {
        return true;
    }

    /** True when anything about the effect changes over time. */
    default boolean isAnimated() {
        return false;
    }
}
