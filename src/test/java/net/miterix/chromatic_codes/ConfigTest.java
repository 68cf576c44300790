/*
 * Tests how the config file and server scripts feed the chromatic codes, all against one game
 * started with a tab-indented YAML config and one server script. The tests share that game and the
 * log kept by TestGame, and several assertions count log lines. @Order fixes the run order because
 * later tests depend on earlier steps: test 2 registers the config again and test 3 logs out,
 * which drops the script layer.
 */
package net.miterix.chromatic_codes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import dev.toma.configuration.Configuration;
import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.io.ConfigIO;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.PhoenixFonts;
import net.miterix.chromatic_codes.config.ModConfig;
import net.miterix.chromatic_codes.kubejs.ChromaticJS;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    /**
     * Path relative to the game folder. The file is written before start, read back by the first
     * test and overwritten by the second.
     */
    static final String CONFIG = "config/phoenix_chromatic_codes.yaml";
    static Main game;

    @BeforeAll
    static void start() throws Exception {
        // Indentation uses tabs. 'q' with no colour and 'w' with the unknown movement 'nosuch' are
        // bad entries that should be skipped and logged. The script redefines 'q' and '[ember]',
        // so the server layer covers the config values until logout.
        game = TestGame.start(CONFIG, """
                colors:
                \tallowInlineCodes: false
                \tcustomColors: ["q:#ff8800", "q"]
                \tnamedColors: ["gt_blue:#2a6bff"]
                \tcustomGradients: ["z:wave:ff0000,0000ff", "w:nosuch:fff"]
                \tnamedGradients: ["ember:0:1:none:ff9a3c,ff3c7a"]
                fonts:
                \tdisplayFontYOffset: 2.5
                compatibility:
                \tverboseConfigDiagnostics: true
                """, "kubejs/server_scripts/codes.js", """
                ChromaticEvents.register(e => {
                  e.color('q', '#010101')
                  e.gradient('[ember]', ['#000000'])
                })
                """);
    }

    /**
     * Returns the style of the first sibling of the parsed component. It assumes the text yields
     * at least one sibling; get(0) throws if there is none.
     */
    static Style style(String raw) {
        return ChromaticJS.text(raw).getSiblings().get(0).getStyle();
    }

    @Test
    @Order(1)
    void tabIndentedFileLoadsEveryValue() throws Exception {
        // One tab warning, and no tab left in the file on disk, shows that the loader rewrote the
        // file after converting its indentation.
        assertEquals(1, TestGame.logged("Found tab-indented line(s)"));
        assertFalse(Files.readString(game.gameDir.resolve(CONFIG)).contains("\t"));
        ModConfig cfg = ModConfig.INSTANCE;
        assertFalse(cfg.colors.allowInlineCodes);
        // The array still holds both raw strings, including the bad 'q'. Entries are only skipped
        // when codes are built from them, as the logs in test 3 show.
        assertEquals(2, cfg.colors.customColors.length);
        assertEquals("ember:0:1:none:ff9a3c,ff3c7a", cfg.colors.namedGradients[0]);
        assertEquals(2.5f, cfg.fonts.displayFontYOffset);
        assertTrue(cfg.compatibility.verboseConfigDiagnostics && !cfg.compatibility.disableInGuideME);
    }

    @Test
    @Order(2)
    void verboseDiagnosticsLogTheFileAndListsAroundReadAndWrite() throws Exception {
        // The first read logs no raw file: until it has read the file, the config does not know it is verbose.
        for (String label : new String[]{"[AFTER readConfig] IN-MEMORY", "[BEFORE writeConfig] IN-MEMORY",
                "[AFTER writeConfig] RAW FILE"}) {
            assertEquals(1, TestGame.logged(label), label);
        }
        // Two matches, one from each in-memory dump (after the read and before the write), each
        // listing the two gradient entries.
        assertEquals(2, TestGame.logged("customGradients [2 entries]"));
        // A fresh holder with verbose already on logs the raw file before reading it, which the
        // startup read could not do.
        ConfigHolder<ModConfig> holder = new ConfigHolder<>(ModConfig.class);
        holder.getConfigInstance().compatibility.verboseConfigDiagnostics = true;
        ConfigIO.readConfig(holder);
        assertEquals(1, TestGame.logged("[BEFORE readConfig] RAW FILE"));
        // One checksum comes from the startup raw dump after writeConfig and one from the read
        // just above.
        assertEquals(2, TestGame.logged("crc32="));
        TestGame.write(game.gameDir, CONFIG, "compatibility:\n  verboseConfigDiagnostics: false\n");
        // Marks where new log lines begin, so dumps from earlier runs are not counted.
        int before = TestGame.LOG.size();
        Configuration.registerConfig(ModConfig.class);
        // Once the file turns diagnostics off, registering again writes no "====" dump lines.
        assertTrue(TestGame.LOG.subList(before, TestGame.LOG.size()).stream().noneMatch(l -> l.contains("====")));
    }

    @Test
    @Order(3)
    void configCodesWorkAndScriptCodesOverrideThenRestoreThem() {
        assertEquals(1, TestGame.logged("skipping bad customColors entry 'q'"));
        assertEquals(1, TestGame.logged("skipping bad customGradients entry 'w:nosuch:fff'"));
        ResourceLocation ember = InlineEffects.parseDefinition("0:1:none:ff9a3c,ff3c7a");
        // The script's '#010101' wins over the config's '#ff8800' for 'q'. The script's '[ember]'
        // gradient also replaces the config font.
        assertEquals(0x010101, style("&qx").getColor().getValue());
        assertEquals(0x2A6BFF, style("&[gt_blue]x").getColor().getValue());
        assertEquals(InlineEffects.parseDefinition("wave:ff0000,0000ff"), style("&zx").getFont());
        assertNotEquals(ember, style("&[ember]x").getFont());
        // Logging out drops the server script layer, so the config values for 'q' and '[ember]'
        // come back.
        game.run("/logout");
        assertEquals(0xFF8800, style("&qx").getColor().getValue());
        assertEquals(ember, style("&[ember]x").getFont());
    }

    @Test
    @Order(4)
    void inlineCodesCanBeTurnedOffAndTheDisplayOffsetIsRead() {
        // With allowInlineCodes false, the inline code is left in the text as literal characters.
        assertEquals("&[~wave:f00]x", ChromaticJS.text("&[~wave:f00]x").getString());
        // The coloured display font uses the display offset from the config, 2.5.
        assertEquals(2.5f, ChromaticAPI.getBaseFontYOffset(PhoenixFonts.DISPLAY_COLOR));
    }
}
