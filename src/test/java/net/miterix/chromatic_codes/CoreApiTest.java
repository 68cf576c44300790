/*
 * Checks the font registry behind ChromaticAPI: the two bundled display fonts, fonts added through
 * the registerFont builder, and fonts composed from an inline definition with an '@base' suffix.
 * Each font maps to an effect, a name, a plain glyph variant and a Y offset. The offset is read
 * from ModConfig.INSTANCE on every call, so tests that change it see the change at once and set it
 * back to 0 afterwards.
 */
package net.miterix.chromatic_codes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.api.GlyphGradient;
import net.miterix.chromatic_codes.api.IChromaticEffect;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.PhoenixFonts;
import net.miterix.chromatic_codes.api.effects.GradientLayerEffect;
import net.miterix.chromatic_codes.api.effects.ScaleEffect;
import net.miterix.chromatic_codes.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CoreApiTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    @Test
    void bundledFontsAreNamedWithTheirGradientPlainVariantAndLiveOffset() {
        assertEquals(PhoenixFonts.DISPLAY, ChromaticAPI.getBaseFontByName("display"));
        assertEquals(PhoenixFonts.DISPLAY_COLOR, ChromaticAPI.getBaseFontByName("display_color"));
        GlyphGradient gradient = ChromaticAPI.getByFont(PhoenixFonts.DISPLAY_COLOR).getGlyphGradient();
        // colorAt samples the bundled gradient at glyph-local coordinates. These are its values at
        // (0, 0) and (10, 10).
        assertEquals(0x2B006F, gradient.colorAt(0f, 0f));
        assertEquals(0xDF0FE8, gradient.colorAt(10f, 10f));
        // The coloured font draws its glyph shapes from the plain display font.
        assertEquals(PhoenixFonts.DISPLAY, ChromaticAPI.getGlyphFont(PhoenixFonts.DISPLAY_COLOR));
        assertTrue(ChromaticAPI.isManagedFont(PhoenixFonts.DISPLAY));
        assertEquals(0f, ChromaticAPI.getBaseFontYOffset(PhoenixFonts.DISPLAY));
        ModConfig.INSTANCE.fonts.displayFontYOffset = 2.5f;
        // No re-registration is needed: the new config value shows up on the next call, for both
        // display fonts.
        assertEquals(2.5f, ChromaticAPI.getBaseFontYOffset(PhoenixFonts.DISPLAY));
        assertEquals(2.5f, ChromaticAPI.getBaseFontYOffset(PhoenixFonts.DISPLAY_COLOR));
        ModConfig.INSTANCE.fonts.displayFontYOffset = 0f;
    }

    @Test
    void registeredFontIsManagedWithItsEffectNameOffsetGradientAndPlainVariant() {
        ResourceLocation wide = PhoenixChromaticCodes.id("wide");
        ScaleEffect scale = new ScaleEffect(2f);
        // registerFont starts a builder. effect, yOffset, gradient and plainVariant are optional
        // settings, and register() commits the font.
        ChromaticAPI.registerFont("wide", wide).effect(scale).yOffset(1f).register();
        assertTrue(ChromaticAPI.isManagedFont(wide));
        assertSame(scale, ChromaticAPI.getByFont(wide));
        assertEquals(wide, ChromaticAPI.getBaseFontByName("wide"));
        assertEquals(1f, ChromaticAPI.getBaseFontYOffset(wide));

        ResourceLocation fancy = PhoenixChromaticCodes.id("fancy");
        // A gradient with a single stop at 0 in one colour, enough to check that the exact
        // instance is returned.
        GlyphGradient gradient = new GlyphGradient(0, 0, 1, 0, 1, 1, new float[]{0}, new int[]{0x123456});
        ChromaticAPI.registerFont("fancy", fancy).gradient(gradient).plainVariant(wide).register();
        assertSame(gradient, ChromaticAPI.getByFont(fancy).getGlyphGradient());
        assertEquals(wide, ChromaticAPI.getGlyphFont(fancy));

        ResourceLocation plain = ResourceLocation.fromNamespaceAndPath("other", "font");
        assertFalse(ChromaticAPI.isManagedFont(plain));
        // A font that was never registered is unmanaged and has no effect.
        assertEquals(null, ChromaticAPI.getByFont(plain));
    }

    @Test
    void composedFontKeepsTheMovementAndPaintsWithTheBaseGradient() {
        // Inline definition with the wave movement and one colour, applied on top of the
        // display_color base font.
        ResourceLocation font = InlineEffects.fontFor("~wave:ff0000@display_color");
        assertTrue(ChromaticAPI.isManagedFont(font));
        IChromaticEffect effect = ChromaticAPI.getByFont(font);
        GradientLayerEffect layer = assertInstanceOf(GradientLayerEffect.class, effect);
        // The composed effect keeps the wave motion but paints with the base font's own gradient
        // instance.
        assertSame(ChromaticAPI.getByFont(PhoenixFonts.DISPLAY_COLOR).getGlyphGradient(), layer.gradient());
        assertNotEquals(effect.getYOffset(0f, 0f), effect.getYOffset(6f, 0f));
        assertEquals(PhoenixFonts.DISPLAY, ChromaticAPI.getGlyphFont(font));
        // Building the same definition again returns the same font id.
        assertEquals(font, InlineEffects.fontFor("~wave:ff0000@display_color"));
        ModConfig.INSTANCE.fonts.displayFontYOffset = 3f;
        // A composed font takes its offset from its base font, so the display setting carries
        // through.
        assertEquals(3f, ChromaticAPI.getBaseFontYOffset(font));
        ModConfig.INSTANCE.fonts.displayFontYOffset = 0f;
    }
}
