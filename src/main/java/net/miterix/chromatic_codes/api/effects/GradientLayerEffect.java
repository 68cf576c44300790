/*
 * Wraps another effect and replaces only its coloring. getGlyphGradient returns the stored
 * gradient and getRenderColor returns the constant 0xFFFFFF. The scale, offset, outline,
 * volumetric, static and animated queries it overrides are all forwarded unchanged to the wrapped
 * movement effect. Both fields are set once in the constructor and never reassigned.
 */
package net.miterix.chromatic_codes.api.effects;

import net.miterix.chromatic_codes.api.GlyphGradient;
import net.miterix.chromatic_codes.api.IChromaticEffect;

/**
 * Layer decorator that paints movement effects with a given gradient.
 */
public final class GradientLayerEffect implements IChromaticEffect {
    /**
     * Source of all forwarded geometry and flags. There is no null check, so a null here throws
     * NullPointerException on the first forwarded call.
     */
    private final IChromaticEffect movement;
    private final GlyphGradient gradient;

    public GradientLayerEffect(IChromaticEffect movement, GlyphGradient gradient) {
        this.movement = movement;
        this.gradient = gradient;
    }

    /**
     * Returns the same instance that was passed to the constructor, so callers can reach the
     * wrapped parts of the layer.
     */
    public IChromaticEffect movement() {
        return movement;
    }

    public GlyphGradient gradient() {
        return gradient;
    }

    @Override
    public GlyphGradient getGlyphGradient() {
        return gradient;
    }

    @Override
    public int getRenderColor(int originalColor, float charIndex, float totalLength) {
        // The movement's own render color is never consulted. The constant is returned for any
        // input.
        return 0xFFFFFF;
    }

    @Override
    public float getScale(float charIndex, float time) {
        return movement.getScale(charIndex, time);
    }

    @Override
    public float getScaleX(float charIndex, float time) {
        return movement.getScaleX(charIndex, time);
    }

    @Override
    public float getScaleY(float charIndex, float time) {
        return movement.getScaleY(charIndex, time);
    }

    @Override
    public float getXOffset(float charIndex, float time) {
        return movement.getXOffset(charIndex, time);
    }

    @Override
    public float getYOffset(float charIndex, float time) {
        return movement.getYOffset(charIndex, time);
    }

    @Override
    public boolean isOutline() {
        return movement.isOutline();
    }

    @Override
    public int getOutlineColor() {
        return movement.getOutlineColor();
    }

    @Override
    public boolean isVolumetric() {
        return movement.isVolumetric();
    }

    @Override
    public int getVolumetricLayers() {
        return movement.getVolumetricLayers();
    }

    @Override
    public boolean isStatic() {
        return movement.isStatic();
    }

    @Override
    public boolean isAnimated() {
        return movement.isAnimated();
    }
}
