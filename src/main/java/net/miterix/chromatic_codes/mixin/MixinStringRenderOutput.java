package net.miterix.chromatic_codes.mixin;

import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.api.IChromaticEffect;
import net.miterix.chromatic_codes.compat.GuideMeCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Per glyph, swaps in the effect color, publishes the current effect for MixinBakedGlyph, and
 * shifts the fields below for that glyph only.
 */
@Mixin(targets = "net.minecraft.client.gui.Font$StringRenderOutput")
public abstract class MixinStringRenderOutput {

    @Shadow float x;
    @Shadow float y;
    
    // Offsets applied to the render position for the current glyph
    @Unique private float phoenix$currentOffsetX = 0;
    @Unique private float phoenix$currentOffsetY = 0;

    /**
     * Replaces the style color with the effect's color at the current position
     * before the glyph is rendered.
     */
    @ModifyVariable(
            method = "accept",
            at = @At("HEAD"),
            argsOnly = true
    )
    private Style phoenix$applyApiEffects(Style style) {
        // While GuideME text is drawn plainly, every font counts as unmanaged.
        ResourceLocation font = GuideMeCompat.shouldSkip() ? null : style.getFont();
        if (ChromaticAPI.isManagedFont(font)) {
            IChromaticEffect effect = ChromaticAPI.getByFont(font);
            if (effect != null && !effect.isPassthrough()) {
                int newColor = effect.getRenderColor(0, this.x, this.y);
                // The returned style replaces accept's argument. Passthrough effects keep the
                // original color.
                return style.withColor(newColor);
            }
        }
        return style;
    }

    /**
     * Shifts the render position by the effect's offsets for this glyph.
     */
    @Inject(
            method = "accept",
            at = @At("HEAD")
    )
    private void phoenix$applyOffsets(int glyphIndex, Style style, int codePoint, CallbackInfoReturnable<Boolean> cir) {
        // While GuideME text is drawn plainly, every font counts as unmanaged.
        ResourceLocation font = GuideMeCompat.shouldSkip() ? null : style.getFont();
        if (ChromaticAPI.isManagedFont(font)) {
            IChromaticEffect effect = ChromaticAPI.getByFont(font);
            if (effect != null) {
                // Set here so the glyph render during this call sees the effect. It is cleared
                // again at RETURN.
                ChromaticAPI.setCurrentEffect(effect);
                // Apply transient effect offsets
                phoenix$currentOffsetX = effect.getXOffset(x, y);
                phoenix$currentOffsetY = effect.getYOffset(x, y) + ChromaticAPI.getBaseFontYOffset(font);
                // Whatever is added here is subtracted at RETURN. With an offset of 2, the field
                // goes +2 then -2, so offsets never pile up across glyphs.
                x += phoenix$currentOffsetX;
                y += phoenix$currentOffsetY;
                return;
            }
        }
        
        ChromaticAPI.setCurrentEffect(null);
        phoenix$currentOffsetX = 0;
        // Managed fonts with no effect still get their base Y offset. X is left alone.
        phoenix$currentOffsetY = ChromaticAPI.isManagedFont(font) ? ChromaticAPI.getBaseFontYOffset(font) : 0;
        y += phoenix$currentOffsetY;
    }

    /**
     * Restores coordinates so that offsets are only temporary for rendering.
     */
    @Inject(
            method = "accept",
            at = @At("RETURN")
    )
    private void phoenix$resetOffsets(int glyphIndex, Style style, int codePoint, CallbackInfoReturnable<Boolean> cir) {
        // Both values are zeroed after the undo, so a second RETURN cannot subtract twice.
        if (phoenix$currentOffsetX != 0 || phoenix$currentOffsetY != 0) {
            x -= phoenix$currentOffsetX;
            y -= phoenix$currentOffsetY;
            phoenix$currentOffsetX = 0;
            phoenix$currentOffsetY = 0;
        }
        // Cleared on every return so later glyphs in other fonts are not drawn with this effect.
        ChromaticAPI.setCurrentEffect(null);
    }
}
