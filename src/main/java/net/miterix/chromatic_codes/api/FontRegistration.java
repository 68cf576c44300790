package net.miterix.chromatic_codes.api;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.api.effects.GradientFontEffect;

/**
 * Fluent builder for a font's registration. Captures name + font id,
 * optional {@link IChromaticEffect} (e.g. {@link GradientFontEffect}),
 * optional Y offset, and optional plain-variant companion font — all applied
 * at {@link #register()} time.
 *
 * <p>{@code register()} routes through {@link ChromaticAPI#registerResourceFontNamed}.</p>
 */
public final class FontRegistration {
    private final String name;
    private final ResourceLocation fontId;
    private IChromaticEffect effect;
    /**
     * Null leaves the Y offset unset at register(), so setBaseFontYOffset is skipped.
     */
    private Supplier<Float> yOffset;
    private ResourceLocation plainVariant;

    public FontRegistration(String name, ResourceLocation fontId) {
        this.name = name;
        this.fontId = fontId;
    }

    /** Attach a font-bound {@link IChromaticEffect}. */
    public FontRegistration effect(IChromaticEffect effect) {
        this.effect = effect;
        return this;
    }

    /** Convenience for the common case: attach a {@link GradientFontEffect}. */
    public FontRegistration gradient(GlyphGradient gradient) {
        return effect(new GradientFontEffect(gradient));
    }

    /** Fixed Y offset in glyph pixels. */
    public FontRegistration yOffset(float px) {
        // The fixed value is wrapped as a constant supplier, so both overloads share one field.
        // The last yOffset call wins.
        return yOffset(() -> px);
    }

    /** Live (config-slider) Y offset variant. */
    public FontRegistration yOffset(Supplier<Float> px) {
        this.yOffset = px;
        return this;
    }

    /** Register a plain-render variant for this font. */
    public FontRegistration plainVariant(ResourceLocation plainFont) {
        this.plainVariant = plainFont;
        return this;
    }

    /** Materialize the registration. */
    public void register() {
        // The effect may be null when neither effect() nor gradient() was called. The name is
        // registered first, then the Y offset and plain variant are attached to the same fontId.
        ChromaticAPI.registerResourceFontNamed(name, fontId, effect);
        if (yOffset != null) {
            ChromaticAPI.setBaseFontYOffset(fontId, yOffset);
        }
        if (plainVariant != null) {
            ChromaticAPI.setPlainVariant(fontId, plainVariant);
        }
    }
}
