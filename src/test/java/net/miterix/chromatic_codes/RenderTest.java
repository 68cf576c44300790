/*
 * Renders text through the game font with the mod's render mixins in place and checks the vertices
 * produced. Each test inspects the quads drawn per glyph: position and colour for waves and the
 * display offset, gradient meshes and their shadow, size and spacing advances, outline and 3d
 * copies drawn before the glyph, and the GuideME screen setting. Settings changed on
 * ModConfig.INSTANCE or the current screen are set back within the same test.
 */
package net.miterix.chromatic_codes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer.Vertex;

import guideme.GuideScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.api.PhoenixFonts;
import net.miterix.chromatic_codes.config.ModConfig;
import net.miterix.chromatic_codes.kubejs.ChromaticJS;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Text drawn through the stand-in Font, with the mod's render mixins applied by the agent. */
class RenderTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
        // Registered before any test so that '&[glow:...]' is an outline code in the outline test.
        ChromaticAPI.registerNamedOutlineCode("glow");
    }

    static List<Vertex> draw(String raw) {
        // Draws without a shadow.
        return TestGame.draw(ChromaticJS.text(raw), false);
    }

    static Component inFont(ResourceLocation font, String text) {
        return Component.literal(text).withStyle(s -> s.withFont(font));
    }

    @Test
    void glyphsTakeTheEffectColourAndOffsetsWithoutPilingUp() {
        List<Vertex> v = draw("&[~wave:f00,00f]aaaaaaaaaa");
        // Ten glyphs of four vertices each give 40 vertices.
        assertEquals(40, v.size());
        for (int i = 0; i < 10; i++) {
            // Glyph i starts at i × 6 regardless of the wave, so one glyph's offset does not carry
            // into the next.
            assertEquals(i * 6f, v.get(i * 4).x, 1e-4);
            assertTrue(Math.abs(v.get(i * 4).y) <= 1.5f);
        }
        assertTrue(v.stream().map(p -> p.y).distinct().count() > 3);
        assertTrue(v.stream().map(Vertex::rgb).distinct().count() > 3);
        ModConfig.INSTANCE.fonts.displayFontYOffset = 3f;
        List<Vertex> display = TestGame.draw(inFont(PhoenixFonts.DISPLAY, "ab"), false);
        ModConfig.INSTANCE.fonts.displayFontYOffset = 0f;
        // With offset 3, each glyph's four vertices run top, bottom, bottom, top at y 3 and 3 + 8
        // = 11.
        assertEquals(List.of(3f, 11f, 11f, 3f, 3f, 11f, 11f, 3f), display.stream().map(p -> p.y).toList());
        assertEquals(0xFFFFFF, display.get(0).rgb());
    }

    @Test
    void gradientGlyphsAreMeshesAndTheirShadowIsAQuarterAsBright() {
        List<Vertex> v = TestGame.draw(inFont(PhoenixFonts.DISPLAY_COLOR, "ab"), true);
        // Two glyphs drawn twice (shadow first, then the glyph), with 64 vertices per glyph mesh:
        // 2 × 64 × 2 = 256.
        assertEquals(256, v.size());
        assertTrue(v.subList(128, 192).stream().map(Vertex::rgb).distinct().count() > 4);
        for (int i = 0; i < 128; i++) {
            // Each shadow vertex has a quarter of the main pass's red and blue and sits 1 pixel to
            // the right.
            assertEquals(v.get(128 + i).r * 0.25f, v.get(i).r, 0.01f);
            assertEquals(v.get(128 + i).b * 0.25f, v.get(i).b, 0.01f);
            assertEquals(v.get(128 + i).x + 1f, v.get(i).x, 1e-4);
        }
    }

    @Test
    void sizeAndSpacingGlyphsAdvanceByTheirWidth() {
        List<Vertex> size = draw("&[~size:f00]ab");
        // Size scales by 1.5: the first quad is 5 × 1.5 = 7.5 wide, and the next glyph starts at 6
        // × 1.5 = 9.
        assertEquals(7.5f, size.get(3).x - size.get(0).x, 1e-4);
        assertEquals(9f, size.get(4).x - size.get(0).x, 1e-4);
        List<Vertex> spacing = draw("&[~spacing:fff]ab");
        // Spacing adds its cushion of 2 to the normal advance of 6.
        assertEquals(8f, spacing.get(4).x - spacing.get(0).x, 1e-4);
    }

    @Test
    void outlineAndThreeDGlyphsDrawTheirCopiesBehind() {
        List<Vertex> outline = draw("&c&[glow:00ff00]a");
        // Eight outline copies of four vertices come first (32), then the glyph itself in the '&c'
        // colour.
        assertEquals(36, outline.size());
        assertTrue(outline.subList(0, 32).stream().allMatch(p -> p.rgb() == 0x00FF00));
        assertEquals(0xFF5555, outline.get(32).rgb());
        assertEquals(-1f, outline.get(0).x);
        List<Vertex> threeD = draw("&[~3d:00ff00]a");
        // Five back layers of four vertices (20), then the glyph in the code's green.
        assertEquals(24, threeD.size());
        assertEquals(0x00FF00, threeD.get(20).rgb());
        for (int q = 0; q < 20; q += 4) {
            assertEquals(0, threeD.get(q).rgb() & 0xFF00FF);
            // Layers are pure green and get brighter toward the front; the front layer, at vertex
            // 16, still stays under half brightness.
            assertTrue(threeD.get(q).g < (q == 16 ? 0.5f : threeD.get(q + 4).g));
        }
    }

    @Test
    void guideMeScreenDrawsPlainTextOnlyWithTheSettingOn() {
        // Makes a GuideME screen current. Effects still render there while disableInGuideME is
        // off.
        Minecraft.getInstance().screen = new GuideScreen();
        assertTrue(draw("&[~wave:f00,00f]aaaa").stream().map(Vertex::rgb).distinct().count() > 1);
        ModConfig.INSTANCE.compatibility.disableInGuideME = true;
        List<Vertex> plain = draw("&[~wave:f00,00f]aaaa");
        // With the setting on, every vertex is plain white at the unmoved y values 0 and 8.
        assertTrue(plain.stream().allMatch(p -> p.rgb() == 0xFFFFFF && (p.y == 0f || p.y == 8f)));
        Minecraft.getInstance().screen = null;
        assertTrue(draw("&[~wave:f00,00f]aaaa").stream().map(Vertex::rgb).distinct().count() > 1);
        ModConfig.INSTANCE.compatibility.disableInGuideME = false;
    }
}
