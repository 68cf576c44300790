package net.miterix.chromatic_codes.api;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.PhoenixChromaticCodes;
import net.miterix.chromatic_codes.config.ModConfig;

/**
 * Registry of the mod-owned stand-alone fonts.
 */
public final class PhoenixFonts {
    public static final ResourceLocation DISPLAY = PhoenixChromaticCodes.id("phoenix_display");
    public static final ResourceLocation DISPLAY_COLOR = PhoenixChromaticCodes.id("phoenix_display_color");

    public static final String DISPLAY_NAME = "display";
    public static final String DISPLAY_COLOR_NAME = "display_color";

    // Gradient line and stops in font units (1000 per em), at 10.5 px per em.
    private static final float EM_PX = 10.5f;
    /**
     * The gradient line runs from (100,45) to (720,750) in font units at 1000 units per em. Four
     * stops blend from dark to light purple.
     */
    private static final GlyphGradient COLOR_GRADIENT = new GlyphGradient(
            100f, 45f, 720f, 750f,
            EM_PX, 1000f,
            new float[]{0f, 0.48999023f, 0.789978f, 1f},
            new int[]{0x2B006F, 0x7200C2, 0xA900D8, 0xDF0FE8},
            // live Y offset from the config
            () -> ModConfig.INSTANCE == null ? 0f : ModConfig.INSTANCE.fonts.displayFontYOffset);

    private PhoenixFonts() {
    }

    public static void init() {
        // Y offset for the display fonts, read live from the config.
        Supplier<Float> yOffset = () -> ModConfig.INSTANCE == null
                ? 0f
                : ModConfig.INSTANCE.fonts.displayFontYOffset;

        // display_color carries the gradient and uses display as its plain variant.
        ChromaticAPI.registerFont(DISPLAY_NAME, DISPLAY)
                .yOffset(yOffset)
                .register();
        // The gradient variant names DISPLAY as its plain variant and is registered after it.
        ChromaticAPI.registerFont(DISPLAY_COLOR_NAME, DISPLAY_COLOR)
                .gradient(COLOR_GRADIENT)
                .yOffset(yOffset)
                .plainVariant(DISPLAY)
                .register();
    }
}
