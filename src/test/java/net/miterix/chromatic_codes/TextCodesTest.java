/*
 * Loads a client script that registers gradient, colour and outline codes, some of them sharing a
 * key, then checks how ChromaticJS.text turns raw strings into styled runs. start must run before
 * the tests, because each test reads codes that the script registered. runs gives the sibling
 * components, one per run of text. The tests compare each run's string, style and colour, and the
 * effect behind its font through ChromaticAPI.getByFont.
 */
package net.miterix.chromatic_codes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.api.IChromaticEffect;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.effects.TransformLayerEffect;
import net.miterix.chromatic_codes.kubejs.ChromaticJS;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextCodesTest {
    @BeforeAll
    static void start() throws Exception {
        // The clientRegister handler defines the codes on purpose: 'w' is both a colour and an
        // outline, '[dup]' is all three kinds, and 'y' is only an outline, so the precedence test
        // can see which kind wins.
        TestGame.start("kubejs/client_scripts/codes.js", """
                ChromaticEvents.clientRegister(event => {
                  event.gradient('q', ['#ff9a3c', '#ff3c7a'])
                  event.color('[gt_blue]', '#2a6bff')
                  event.outline('[glow]')
                  event.color('w', '#123456')
                  event.outline('w')
                  event.outline('y')
                  event.gradient('[dup]', ['#ffffff'])
                  event.color('[dup]', '#ff0000')
                  event.outline('[dup]')
                })
                """);
    }

    /**
     * Takes the siblings of the parsed component, one per run of equal style. Codes leave no text
     * behind, and text that is not a valid code stays in the run it falls in.
     */
    static List<Component> runs(String raw) {
        return ChromaticJS.text(raw).getSiblings();
    }

    static IChromaticEffect outlineOf(Style style) {
        IChromaticEffect e = ChromaticAPI.getByFont(style.getFont());
        return e instanceof TransformLayerEffect t ? t.transform() : e;
    }

    @Test
    void textWithEveryKindOfCodeBecomesStyledRuns() {
        List<Component> runs = runs("&lBold &qSunset &[gt_blue]Blue &[~wave:f00,00f]Wave &[glow]Lit &[glow:00ff00]Green &zNope &rPlain");
        // Each code vanishes from the text and starts a new run. &z is no code, so it is kept and
        // joins the run before it, giving "Green &zNope ".
        assertEquals(List.of("Bold ", "Sunset ", "Blue ", "Wave ", "Lit ", "Green &zNope ", "Plain"),
                runs.stream().map(Component::getString).toList());
        assertTrue(runs.get(0).getStyle().bold());
        assertEquals(ChromaticAPI.getCodeAlias('q'), runs.get(1).getStyle().getFont());
        // The gradient lives only in the font aliased to code 'q', so the run has no plain colour.
        assertNull(runs.get(1).getStyle().getColor());
        assertEquals(0x2A6BFF, runs.get(2).getStyle().getColor().getValue());
        // A bracket name starting with ~ is an inline effect, and InlineEffects.fontFor derives
        // its font from the text between the brackets.
        assertEquals(InlineEffects.fontFor("~wave:f00,00f"), runs.get(3).getStyle().getFont());
        IChromaticEffect lit = ChromaticAPI.getByFont(runs.get(4).getStyle().getFont());
        assertTrue(lit.isOutline() && ChromaticAPI.isManagedFont(runs.get(4).getStyle().getFont()));
        // With no colour after the name, the outline uses the default colour; "[glow:00ff00]" in
        // the next run sets 0x00FF00 instead.
        assertEquals(ChromaticAPI.DEFAULT_OUTLINE_COLOR, lit.getOutlineColor());
        assertEquals(0x00FF00, ChromaticAPI.getByFont(runs.get(5).getStyle().getFont()).getOutlineColor());
        // &r resets to the empty style.
        assertEquals(Style.EMPTY, runs.get(6).getStyle());
    }

    @Test
    void aliasBeatsColourWhichBeatsOutline() {
        // '[dup]' is registered as gradient, colour and outline, and the gradient alias wins.
        assertEquals(ChromaticAPI.getNamedAlias("dup"), runs("&[dup]x").get(0).getStyle().getFont());
        Style w = runs("&wx").get(0).getStyle();
        assertEquals(0x123456, w.getColor().getValue());
        // 'w' is both colour and outline: the colour wins and the font stays the default.
        assertEquals(Style.DEFAULT_FONT, w.getFont());
        assertTrue(ChromaticAPI.getByFont(runs("&yx").get(0).getStyle().getFont()).isOutline());
        // The uppercase &W still finds 'w'. The &x after it has no six hex digit codes following,
        // so it stays as text in that coloured run.
        assertEquals(0x123456, runs("&W&x").get(0).getStyle().getColor().getValue());
    }

    @Test
    void vanillaColoursHexAndResetStartPlainStyles() {
        // Runs are "a" bold with the q gradient, "b" red, "c" the hex colour spelled by &x and six
        // digit codes, "d" that colour plus bold, "e" reset, and "f" blue, since § works like &.
        List<Component> runs = runs("&l&qa&cb&x&1&2&3&4&5&6c&ld&re§9f");
        // A vanilla colour starts a plain style and drops the bold and gradient set before it.
        assertEquals(Style.EMPTY.withColor(0xFF5555), runs.get(1).getStyle());
        assertEquals(Style.EMPTY.withColor(0x123456), runs.get(2).getStyle());
        assertEquals(Style.EMPTY.withColor(0x123456).withBold(true), runs.get(3).getStyle());
        assertEquals(Style.EMPTY, runs.get(4).getStyle());
        assertEquals(Style.EMPTY.withColor(0x5555FF), runs.get(5).getStyle());
        // Format codes stack within one run.
        Style flags = runs("&k&m&n&ox").get(0).getStyle();
        assertTrue(flags.obfuscated() && flags.strikethrough() && flags.underlined() && flags.italic());
    }

    @Test
    void outlineKeepsTheEffectItFollows() {
        // An outline that follows a gradient layers over it rather than replacing it.
        Style style = runs("&q&[glow]x").get(0).getStyle();
        TransformLayerEffect layered = assertInstanceOf(TransformLayerEffect.class, ChromaticAPI.getByFont(style.getFont()));
        // The layer's colour part has the same effect class as the effect that 'q' names.
        assertSame(ChromaticAPI.getByFont(ChromaticAPI.getCodeAlias('q')).getClass(), layered.colorEffect().getClass());
        assertTrue(layered.isOutline() && !layered.isPassthrough());
        // A second outline replaces the first and keeps the effect under it.
        ResourceLocation green = runs("&q&[glow]&[glow:0f0]x").get(0).getStyle().getFont();
        assertEquals(0x00FF00, ChromaticAPI.getByFont(green).getOutlineColor());
        assertInstanceOf(TransformLayerEffect.class, ChromaticAPI.getByFont(green));
    }

    @Test
    void unknownAndUnfinishedCodesStayAsWritten() {
        // Each case is a code that cannot be read: an unknown letter, an unknown name, a missing
        // ']', an unknown inline effect, a bad outline colour, &x without hex digit codes, and a
        // trailing &.
        for (String raw : List.of("&zNope", "&[nosuch]x", "&[unclosed", "&[~nosuch:fff]x", "&[glow:zzzzzz]x", "&xyz", "tail&")) {
            List<Component> runs = runs(raw);
            // Each is kept verbatim as one run with the empty style.
            assertEquals(1, runs.size(), raw);
            assertEquals(raw, runs.get(0).getString());
            assertEquals(Style.EMPTY, runs.get(0).getStyle());
        }
    }
}
