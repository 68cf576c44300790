package net.miterix.chromatic_codes.api;

/**
 * Internal API for storing per-glyph chromatic effects in layout instances.
 */
public interface IChromaticLayoutExtensions {
    /**
     * Returns the per-glyph effects array stored on this layout instance.
     */
    IChromaticEffect[] phoenix$getGlyphEffects();

    /**
     * Replaces the stored per-glyph effects array on this layout.
     */
    void phoenix$setGlyphEffects(IChromaticEffect[] effects);
}
