/*
 * Merges two effects into one. Coloring (render color, passthrough, gradient, horizontal blending)
 * and the static flag come only from colorEffect. Geometry combines both sides: scales are
 * multiplied and offsets are added. The outline, volumetric and animated flags are true if either
 * side sets them, and the layer count is the larger of the two. The outline color comes from
 * colorEffect when it is outlined, otherwise from transform.
 */
package net.miterix.chromatic_codes.api.effects;

import net.miterix.chromatic_codes.api.GlyphGradient;
import net.miterix.chromatic_codes.api.IChromaticEffect;

/** Combines color painting with a geometric transform layer. */
public final class TransformLayerEffect implements IChromaticEffect {
  private final IChromaticEffect colorEffect;
  private final IChromaticEffect transform;

  public TransformLayerEffect(IChromaticEffect colorEffect, IChromaticEffect transform) {
    this.colorEffect = colorEffect;
    this.transform = transform;
  }

  public IChromaticEffect colorEffect() {
    return colorEffect;
  }

  public IChromaticEffect transform() {
    return transform;
  }

  @Override
  public int getRenderColor(int originalColor, float charIndex, float totalLength) {
    return colorEffect.getRenderColor(originalColor, charIndex, totalLength);
  }

  @Override
  public boolean isPassthrough() {
    return colorEffect.isPassthrough();
  }

  @Override
  public GlyphGradient getGlyphGradient() {
    return colorEffect.getGlyphGradient();
  }

  @Override
  public float getScale(float charIndex, float time) {
    // Multiplying lets both scales apply: 1.2 from colorEffect and 2.0 from transform give 2.4. A
    // factor of 1 from either side leaves the other unchanged.
    return colorEffect.getScale(charIndex, time) * transform.getScale(charIndex, time);
  }

  @Override
  public float getScaleX(float charIndex, float time) {
    return colorEffect.getScaleX(charIndex, time) * transform.getScaleX(charIndex, time);
  }

  @Override
  public float getScaleY(float charIndex, float time) {
    return colorEffect.getScaleY(charIndex, time) * transform.getScaleY(charIndex, time);
  }

  @Override
  public float getXOffset(float charIndex, float time) {
    // Offsets add, so 1.5 and -0.5 give 1.0, and a zero offset from either side is neutral.
    return colorEffect.getXOffset(charIndex, time) + transform.getXOffset(charIndex, time);
  }

  @Override
  public float getYOffset(float charIndex, float time) {
    return colorEffect.getYOffset(charIndex, time) + transform.getYOffset(charIndex, time);
  }

  @Override
  public boolean useHorizontalBlending() {
    return colorEffect.useHorizontalBlending();
  }

  @Override
  public boolean isOutline() {
    return colorEffect.isOutline() || transform.isOutline();
  }

  @Override
  public int getOutlineColor() {
    // When neither side is outlined, transform's color is still returned. The result therefore
    // only matters once isOutline is true.
    return colorEffect.isOutline()
        ? colorEffect.getOutlineColor()
        : transform.getOutlineColor();
  }

  @Override
  public boolean isVolumetric() {
    return colorEffect.isVolumetric() || transform.isVolumetric();
  }

  @Override
  public int getVolumetricLayers() {
    // Example: 3 layers from colorEffect and 5 from transform give 5.
    return Math.max(colorEffect.getVolumetricLayers(), transform.getVolumetricLayers());
  }

  @Override
  public boolean isStatic() {
    // Unlike isAnimated, this ignores transform. A static colorEffect combined with an animated
    // transform therefore reports both isStatic and isAnimated as true.
    return colorEffect.isStatic();
  }

  @Override
  public boolean isAnimated() {
    return colorEffect.isAnimated() || transform.isAnimated();
  }
}
