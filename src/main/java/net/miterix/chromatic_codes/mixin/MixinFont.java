package net.miterix.chromatic_codes.mixin;

import net.minecraft.client.gui.Font;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.compat.GuideMeCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Records each requested font as the font context that MixinFontSet reads (none while GuideME text is
 * drawn plainly), and hands the renderer the font whose glyphs a managed font draws.
 */
@Mixin(Font.class)
public abstract class MixinFont {
    @ModifyVariable(method = "getFontSet", at = @At("HEAD"), argsOnly = true)
    private ResourceLocation phoenix$resolveFont(ResourceLocation font) {
        ChromaticAPI.setCurrentFontContext(GuideMeCompat.shouldSkip() ? null : font);
        return ChromaticAPI.getGlyphFont(font);
    }
}
