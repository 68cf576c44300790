/*
 * Tests the movement effects behind inline codes and MovementRegistry.create. It checks each
 * movement's geometry (offsets, scale, layers, outline), how colour is painted along x and
 * scrolled over time, which definitions are rejected, and the movement list the script binding
 * returns. The helpers turn an inline definition into its effect and read a red-to-blue gradient's
 * position from the colour at x = 0.
 */
package net.miterix.chromatic_codes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;
import net.miterix.chromatic_codes.api.IChromaticEffect;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.MovementRegistry;
import net.miterix.chromatic_codes.api.effects.GradientLayerEffect;
import net.miterix.chromatic_codes.api.effects.LetterSpacingEffect;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MovementsTest {
    static Main game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start();
    }

    static IChromaticEffect inline(String name) {
        // fontFor parses the definition into a registered font id; for definitions it rejects it
        // returns null.
        return ChromaticAPI.getByFont(InlineEffects.fontFor(name));
    }

    /** Where a red-to-blue gradient is, from its red channel (0 at red, 1 at blue). */
    static float position(IChromaticEffect e) {
        // Red 0xFF gives 0, red 0 gives 1. For example 0x800080 gives 1 - 128/255 ≈ 0.498. Reading
        // at x = 0 makes the result depend only on elapsed time.
        return 1f - (e.getRenderColor(0, 0f, 0f) >> 16) / 255f;
    }

    @Test
    void inlineCodesGiveFontsWhoseEffectsShowTheirMovement() {
        IChromaticEffect wave = inline("~wave:ff0000,0000ff");
        // Wave moves glyphs vertically by different amounts at different x.
        assertNotEquals(wave.getYOffset(0f, 0f), wave.getYOffset(6f, 0f));
        assertNotEquals(wave.getRenderColor(0, 0f, 0f), wave.getRenderColor(0, 40f, 0f));
        IChromaticEffect bounce = inline("~bounce");
        // A movement given without colours paints white.
        assertEquals(0xFFFFFF, bounce.getRenderColor(0, 0f, 0f));
        assertTrue(bounce.getYOffset(3f, 0f) <= 0f && bounce.isAnimated());
        // The leading numbers are colour speed 2 and move speed 3. For size, the move speed
        // becomes the scale, and a single colour gives that colour at any x.
        IChromaticEffect size = inline("~2:3:size:f00");
        assertEquals(3f, size.getScale(0f, 0f));
        assertEquals(0xFF0000, size.getRenderColor(0, 50f, 0f));
        IChromaticEffect rainbow = inline("~rainbow");
        assertNotEquals(rainbow.getRenderColor(0, 0f, 0f), rainbow.getRenderColor(0, 50f, 0f));
        assertEquals(2f, assertInstanceOf(LetterSpacingEffect.class, inline("~spacing:fff")).getSpacingCushion());
        IChromaticEffect threeD = inline("~3d:00ff00");
        assertTrue(threeD.isVolumetric());
        // With no move speed given, 3d draws 5 layers.
        assertEquals(5, threeD.getVolumetricLayers());
        assertEquals(0x00FF00, threeD.getRenderColor(0, 0f, 0f));
        // Rejected because outline is not allowed inline, the movement is unknown, the colour list
        // is empty, or the colour is not hex.
        for (String bad : List.of("~outline:fff", "~nosuch:fff", "~wave:", "~wave:ggg")) {
            assertNull(InlineEffects.fontFor(bad), bad);
        }
        assertInstanceOf(GradientLayerEffect.class, inline("~wave:f00@display_color"));
        assertEquals(ChromaticAPI.getBaseFontByName("display"), ChromaticAPI.getGlyphFont(InlineEffects.fontFor("~wave:f00@display")));
    }

    @Test
    void scriptsListTheMovementsSorted() {
        // Sorted as strings, so '3d' comes first because digits sort before letters.
        assertEquals("[3d, bounce, none, outline, shear, size, slant, spacing, wave]", game.run("Chromatic.movements()"));
    }

    @Test
    void paintingStandsStillAtColorSpeedZeroAndScrollsEitherWayOtherwise() throws Exception {
        // Arguments are movement, colour speed, move speed and colours. Colour speeds 0, 1 and -1
        // give a still gradient and two that scroll in opposite directions.
        IChromaticEffect still = MovementRegistry.create("none", 0f, 1f, List.of(0xFF0000, 0x0000FF));
        IChromaticEffect forward = MovementRegistry.create("none", 1f, 1f, List.of(0xFF0000, 0x0000FF));
        IChromaticEffect backward = MovementRegistry.create("none", -1f, 1f, List.of(0xFF0000, 0x0000FF));
        float s = position(still), f = position(forward), b = position(backward);
        // Lets the time-driven scroll move on, so the two moving gradients visibly shift.
        Thread.sleep(150);
        assertEquals(s, position(still));
        assertTrue(still.isStatic() && !still.isAnimated() && !forward.isStatic());
        float df = position(forward) - f, db = position(backward) - b;
        // The gradient wraps from blue back to red; a step across the seam counts the short way.
        df -= Math.round(df);
        db -= Math.round(db);
        // A positive speed lowers the position by more than 0.02 in 150 ms; a negative speed
        // raises it.
        assertTrue(df < -0.02f && db > 0.02f, df + " / " + db);
        // Evenly spaced stops along x: halfway through the period is halfway between the colours.
        assertEquals(0x800080, still.getRenderColor(0, 80f, 0f));
        // A single colour is returned unchanged whatever the movement, speed or x.
        assertEquals(0x00FF00, MovementRegistry.create("wave", 5f, 1f, List.of(0x00FF00)).getRenderColor(0, 33f, 0f));
        IChromaticEffect rainbow = inline("~0:1:none:rainbow");
        // The rainbow list starts and ends with red. Just under the 160-pixel period the colour is
        // almost back to red, so its red channel alone equals the pure red at x = 0.
        assertEquals(rainbow.getRenderColor(0, 0f, 0f), rainbow.getRenderColor(0, 159.99f, 0f) & 0xFF0000);
    }

    @Test
    void eachMovementHasItsGeometry() {
        List<Integer> white = List.of(0xFFFFFF);
        IChromaticEffect wave = MovementRegistry.create("wave", 1f, 1f, white);
        // Sampled every 7 pixels. Wave stays within ±1.5 at move speed 1, and bounce offsets are
        // never positive.
        for (float x = 0; x < 100; x += 7) {
            assertTrue(Math.abs(wave.getYOffset(x, 0f)) <= 1.5f);
            assertTrue(MovementRegistry.create("bounce", 1f, 1f, white).getYOffset(x, 0f) <= 0f);
        }
        // Slant offset is -x times the move speed: -10 × 0.25 = -2.5.
        assertEquals(-2.5f, MovementRegistry.create("slant", 1f, 0.25f, white).getYOffset(10f, 0f));
        // Shear widens glyphs by the move speed: 1 + 0.2 = 1.2.
        assertEquals(1.2f, MovementRegistry.create("shear", 1f, 0.2f, white).getScaleX(0f, 0f));
        // With no move speed given, size scales by 1.5.
        assertEquals(1.5f, inline("~size:fff").getScale(0f, 0f));
        IChromaticEffect none = MovementRegistry.create("none", 1f, 1f, white);
        assertEquals(0f, none.getYOffset(5f, 0f) + none.getXOffset(5f, 0f));
        assertFalse(none.isVolumetric() || none.isOutline() || none.isPassthrough());
        // Move speed 40 asks for more layers than allowed; the count stops at 16.
        assertEquals(16, inline("~1:40:3d:fff").getVolumetricLayers());
        IChromaticEffect outline = MovementRegistry.create("outline", 0f, 1f, List.of(0x00FFFF));
        assertTrue(outline.isOutline() && outline.isPassthrough());
        assertEquals(0x00FFFF, outline.getOutlineColor());
        // Outline can be made through create() but define() refuses it and returns null.
        assertNull(InlineEffects.define("outline", 1f, null, white));
        assertNull(MovementRegistry.create("nosuch", 1f, 1f, white));
    }
}
