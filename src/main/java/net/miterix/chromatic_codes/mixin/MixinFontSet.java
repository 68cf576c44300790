/*
 * Widens or narrows glyph advances when the font in ChromaticAPI's current font context is managed
 * and has an effect. The font is read from that context, not from the FontSet itself. A
 * letter-spacing effect adds its cushion to each advance, and any other effect multiplies the
 * advance by its scale. Each replacement glyph hands baking back to the original, so only spacing
 * changes while the drawn shape stays the same.
 */
package net.miterix.chromatic_codes.mixin;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;

import java.util.function.Function;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.api.IChromaticEffect;
import net.miterix.chromatic_codes.api.effects.LetterSpacingEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FontSet.class)
public class MixinFontSet {

    /**
     * Running at RETURN lets the original lookup finish first, and cancellable is what allows
     * setReturnValue to swap in the wrapper.
     */
    @Inject(method = "getGlyphInfo", at = @At("RETURN"), cancellable = true)
    private void phoenix$scaleGlyphWidth(int character, boolean filterFishyGlyphs, CallbackInfoReturnable<GlyphInfo> cir) {
        ResourceLocation currentFont = ChromaticAPI.getCurrentFontContext();
        
        if (ChromaticAPI.isManagedFont(currentFont)) {
            IChromaticEffect effect = ChromaticAPI.getByFont(currentFont);
            if (effect != null) {
                GlyphInfo orig = cir.getReturnValue();
                // A null lookup result is left as it is.
                if (orig == null) return;

                if (effect instanceof LetterSpacingEffect ls) {
                    float cushion = ls.getSpacingCushion();
                    cir.setReturnValue(new GlyphInfo() {
                        // For example, an advance of 6 with a cushion of 1 becomes 7.
                        @Override public float getAdvance() { return orig.getAdvance() + cushion; }
                        @Override public float getAdvance(boolean bold) { return orig.getAdvance(bold) + cushion; }
                        @Override public BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> provider) { return orig.bake(provider); }
                    });
                    // Returning here means letter-spacing effects are never also scaled.
                    return;
                }

                // Sampling at (0, 0) gives one factor for every glyph of the font, whatever its
                // position; an advance of 6 at scale 1.5 becomes 9.
                float scale = effect.getScale(0, 0);
                // A scale of 1 keeps the original glyph, and zero, negative or NaN scales are
                // ignored, so advances are never scaled to zero or below.
                if (scale != 1.0f && scale > 0) {
                    cir.setReturnValue(new GlyphInfo() {
                        @Override public float getAdvance() { return orig.getAdvance() * scale; }
                        @Override public float getAdvance(boolean bold) { return orig.getAdvance(bold) * scale; }
                        @Override public BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> provider) { return orig.bake(provider); }
                    });
                }
            }
        }
    }
}
