/*
 * Tests the KubeJS scripting integration with one game loaded with four scripts. One server script
 * holds good, bad and colliding registrations; a second server script has a syntax error; a third
 * tries to load the API class. A client script registers a font and client-side codes. The tests
 * check which definitions become active, that each failure is logged once, that the server wins
 * over the client on the same key, the Chromatic bindings, and which scripts may load Java
 * classes. No test changes the shared state, so they need no order.
 */
package net.miterix.chromatic_codes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.effects.ScaleEffect;
import net.miterix.chromatic_codes.kubejs.ChromaticJS;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KubeJsTest {
    static Main game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("kubejs/server_scripts/a_codes.js", """
                ChromaticEvents.register(e => {
                  e.effect('[ember]', { movement: 'wave', colors: ['#ff5500', '#ffcc00'], colorSpeed: 2 })
                  e.gradient('q', ['#ff9a3c', '#ff3c7a'])
                  e.color('[gt_blue]', '#2a6bff')
                  e.outline('[glow]')
                  e.outlineColor('#00ffff')
                  e.effect('b', { colors: ['#fff'] })
                  e.color('[never]', '#ffffff')
                })
                ChromaticEvents.register(e => e.effect('[o]', { movement: 'outline', colors: ['#fff'] }))
                ChromaticEvents.register(e => e.effect('[many]', { colors: Array(17).fill('#fff') }))
                ChromaticEvents.register(e => e.effect('[f]', { colors: ['#fff'], font: 'nosuch' }))
                ChromaticEvents.register(e => e.color('[after]', '#010203'))
                """, "kubejs/server_scripts/b_broken.js", "let x = ;", "kubejs/server_scripts/c_api.js", """
                Java.loadClass('net.miterix.chromatic_codes.ChromaticAPI')
                """, "kubejs/client_scripts/client.js", """
                const API = Java.loadClass('net.miterix.chromatic_codes.ChromaticAPI')
                const ScaleEffect = Java.loadClass('net.miterix.chromatic_codes.api.effects.ScaleEffect')
                const RL = Java.loadClass('net.minecraft.resources.ResourceLocation')
                API.registerFont('wide', RL.fromNamespaceAndPath('test', 'wide')).effect(new ScaleEffect(2)).register()
                ChromaticEvents.clientRegister(e => {
                  e.color('[gt_blue]', '#111111')
                  e.color('[mine]', '#222222')
                })
                """);
    }

    static Component run(String raw) {
        // The first sibling of the parsed text carries the code's style, or the literal text if no
        // code matched.
        return ChromaticJS.text(raw).getSiblings().get(0);
    }

    @Test
    void serverScriptsBecomeTheServerDefinitionsAndBadCallsAreLogged() {
        // define takes the movement, colour speed, move speed and colours. The effect's colorSpeed
        // 2 becomes the second argument, and moveSpeed is null because it was not given.
        assertEquals(InlineEffects.define("wave", 2f, null, List.of(0xFF5500, 0xFFCC00)), ChromaticAPI.getNamedAlias("ember"));
        // gradient() builds a still gradient: movement 'none' at colour speed 0.
        assertEquals(InlineEffects.define("none", 0f, null, List.of(0xFF9A3C, 0xFF3C7A)), ChromaticAPI.getCodeAlias('q'));
        assertTrue(ChromaticAPI.isNamedOutlineCode("glow"));
        assertEquals(0x00FFFF, ChromaticAPI.getOutlineColorValue());
        assertEquals(0x010203, run("&[after]x").getStyle().getColor().getValue());
        // '[never]' comes after the failing line, so it stays literal text.
        assertEquals("&[never]x", run("&[never]x").getString());
        // Expected log entries: the script line of the failure, the 'b' collision, the outline
        // movement refused in effect(), 17 colours against the limit of 16, the unknown font, and
        // the syntax error in b_broken.js.
        for (String message : List.of("a_codes.js#7", "Chromatic code 'b' collides", "'outline' isn't an effect here",
                "colors must have 1-16 entries", "unknown font 'nosuch'", "b_broken.js#1")) {
            assertEquals(1, TestGame.logged(message), message);
        }
    }

    @Test
    void clientScriptCodesWorkAndTheServerWinsOnTheSameKey() {
        assertEquals(0x222222, run("&[mine]x").getStyle().getColor().getValue());
        // The client set '[gt_blue]' to '#111111', but the server value '#2a6bff' wins.
        assertEquals(0x2A6BFF, run("&[gt_blue]x").getStyle().getColor().getValue());
    }

    @Test
    void bindingsReachChromaticJs() {
        // game.run evaluates a script expression and returns its text. The font list includes
        // 'wide', added by the client script.
        assertTrue(game.run("Chromatic.fonts()").contains("display, display_color, wide"));
        assertTrue(game.run("Chromatic.text('&[mine]x')").contains("#222222"));
        // inline wraps the text in the font that fontFor gives for the definition.
        MutableComponent hello = (MutableComponent) game.clientScripts.evaluate("Chromatic.inline('~wave:16ffff,ff6bd6', 'hello')");
        assertEquals(InlineEffects.fontFor("~wave:16ffff,ff6bd6"), hello.getStyle().getFont());
        assertEquals("hello", hello.getString());
        // A bad definition is reported together with the list of valid movements.
        assertTrue(game.run("Chromatic.inline('nope', 'x')").contains(
                "Invalid chromatic inline definition 'nope'. Movements: [3d, bounce, none, outline, shear, size, slant, spacing, wave]"));
    }

    @Test
    void onlyClientAndStartupScriptsMayLoadTheApiClasses() {
        // The client script could load the API and register its font. The server script's load of
        // the same class was refused and logged.
        assertTrue(ChromaticAPI.getByFont(ResourceLocation.fromNamespaceAndPath("test", "wide")) instanceof ScaleEffect);
        assertEquals(1, TestGame.logged("Class 'net.miterix.chromatic_codes.ChromaticAPI' is not allowed in SERVER scripts"));
        assertTrue(game.run("Java.loadClass('java.io.File')").startsWith("Error: Class 'java.io.File' is not allowed"));
    }
}
