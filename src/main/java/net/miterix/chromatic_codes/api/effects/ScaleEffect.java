/*
 * Uniform-scale effect. getScale returns the constructor value for every character and time, the
 * per-axis scales stay at 1, both offsets stay at 0, and isPassthrough reports true. The render
 * color is the constant 0xFFFFFF, and the original color is ignored.
 */
package net.miterix.chromatic_codes.api.effects;

import net.miterix.chromatic_codes.api.IChromaticEffect;

public class ScaleEffect implements IChromaticEffect {
    private final float scale;

    public ScaleEffect(float scale) {
        this.scale = scale;
    }

    @Override
    public int getRenderColor(int original, float charIndex, float totalLength) {
        return 0xFFFFFF;
    }

    @Override
    public boolean isPassthrough() {
        return true;
    }

    @Override
    public float getScale(float charIndex, float time) {
        // Example: new ScaleEffect(1.5f) yields 1.5 for any charIndex and time. getScaleX and
        // getScaleY still return 1.
        return scale;
    }

    @Override
    public float getScaleX(float charIndex, float time) {
        return 1.0f;
    }

    @Override
    public float getScaleY(float charIndex, float time) {
        return 1.0f;
    }

    @Override
    public float getXOffset(float charIndex, float time) {
        return 0f;
    }

    @Override
    public float getYOffset(float charIndex, float time) {
        return 0f;
    }
}
