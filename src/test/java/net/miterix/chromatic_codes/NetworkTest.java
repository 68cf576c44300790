/*
 * Tests how server script definitions reach the client over the network, plus the sync payload's
 * codec. The ordered tests share one game and follow a session: login sync, reload, logout, then a
 * login from a connection with no channels. Each step relies on the state the previous one left
 * behind. The two codec tests have no @Order and build their own definitions, so they do not
 * depend on that state.
 */
package net.miterix.chromatic_codes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.client.main.Main;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.miterix.chromatic_codes.api.ChromaticColors;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.ScriptedCodes;
import net.miterix.chromatic_codes.network.ChromaticNetwork;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkTest {
    static final String SERVER = "kubejs/server_scripts/codes.js";
    static Main game;

    @BeforeAll
    static void start() throws Exception {
        // Covers every kind of definition the payload carries: a named effect with a base font, a
        // char effect using 'rainbow', named and char colours, named and char outlines, and an
        // outline colour. The client script adds '[mine]' on the client side.
        game = TestGame.start(SERVER, """
                ChromaticEvents.register(e => {
                  e.effect('[ember]', { movement: 'bounce', colors: ['#ff5500', '#ffcc00'], colorSpeed: 2, moveSpeed: 3, font: 'display' })
                  e.effect('z', { movement: 'wave', colors: 'rainbow' })
                  e.color('[gt_blue]', '#2a6bff')
                  e.color('v', '#00aa11')
                  e.outline('[glow]')
                  e.outline('y')
                  e.outlineColor('#00ffff')
                })
                """, "kubejs/client_scripts/client.js", "ChromaticEvents.clientRegister(e => e.color('[mine]', '#222222'))");
    }

    @Test
    @Order(1)
    void loginSendsTheServerDefinitionsToTheClient() {
        // Because the effect names a font, '[ember]' arrives as the defined effect composed onto
        // the display base font.
        ResourceLocation ember = InlineEffects.define("bounce", 2f, 3f, List.of(0xFF5500, 0xFFCC00));
        assertEquals(ChromaticAPI.composeFont(ember, ChromaticAPI.getBaseFontByName("display")), ChromaticAPI.getNamedAlias("ember"));
        // 'rainbow' expands to seven colours from red back to red, with colour speed 1 when none
        // is given.
        assertEquals(InlineEffects.define("wave", 1f, null, List.of(0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0xFF0000)),
                ChromaticAPI.getCodeAlias('z'));
        // Bracketed names go to the named map and single characters to the char map.
        assertEquals(0x2A6BFF, ChromaticColors.NAMED_CUSTOM_FORMATTING.get("gt_blue"));
        assertEquals(0x00AA11, ChromaticColors.CUSTOM_FORMATTING.get('v'));
        assertTrue(ChromaticAPI.isNamedOutlineCode("glow") && ChromaticAPI.isOutlineCode('y'));
        assertEquals(0x00FFFF, ChromaticAPI.getOutlineColorValue());
    }

    @Test
    @Order(2)
    void reloadResendsTheChangedServerCodes() throws Exception {
        // The server script is replaced on disk. After /reload the old definitions are gone rather
        // than merged, the outline colour returns to its default, and the client's '[mine]' is
        // kept.
        TestGame.write(game.gameDir, SERVER, "ChromaticEvents.register(e => e.color('[fresh]', '#333333'))");
        assertEquals("Reloaded", game.run("/reload"));
        assertEquals(0x333333, ChromaticColors.NAMED_CUSTOM_FORMATTING.get("fresh"));
        assertNull(ChromaticAPI.getNamedAlias("ember"));
        assertNull(ChromaticColors.NAMED_CUSTOM_FORMATTING.get("gt_blue"));
        assertEquals(ChromaticAPI.DEFAULT_OUTLINE_COLOR, ChromaticAPI.getOutlineColorValue());
        assertEquals(0x222222, ChromaticColors.NAMED_CUSTOM_FORMATTING.get("mine"));
    }

    @Test
    @Order(3)
    void logoutClearsTheServerLayerOnly() {
        // Logout removes what the server sent, while client-registered codes stay.
        assertEquals("Logged out", game.run("/logout"));
        assertNull(ChromaticColors.NAMED_CUSTOM_FORMATTING.get("fresh"));
        assertEquals(0x222222, ChromaticColors.NAMED_CUSTOM_FORMATTING.get("mine"));
    }

    @Test
    @Order(4)
    void aClientWithoutTheChannelIsSkipped() {
        // A login event for a player whose connection is built with no channels. No definitions
        // are sent, so 'fresh', cleared by the logout, stays absent.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(new ServerPlayer(new ServerGamePacketListenerImpl(Set.of()))));
        assertNull(ChromaticColors.NAMED_CUSTOM_FORMATTING.get("fresh"));
    }

    @Test
    void payloadRoundTripsEveryField() {
        // Fx fields: name, named flag, movement, colour speed, move speed, colours and font. The
        // second Fx has a null move speed and font, and the second Definitions is empty with a
        // null outline colour, so the nullable and empty encodings are checked too.
        ScriptedCodes.Definitions defs = new ScriptedCodes.Definitions(
                List.of(new ScriptedCodes.Fx("ember", true, "wave", -1.5f, 3f, List.of(0xFF5500, 0x123456), "display"),
                        new ScriptedCodes.Fx("z", false, "none", 0f, null, List.of(0xABCDEF), null)),
                List.of(new ScriptedCodes.ColorDef("gt_blue", true, 0x2A6BFF), new ScriptedCodes.ColorDef("v", false, 0x00AA11)),
                List.of(new ScriptedCodes.OutlineDef("glow", true), new ScriptedCodes.OutlineDef("y", false)), 0x00FFFF);
        for (ScriptedCodes.Definitions d : List.of(defs, new ScriptedCodes.Definitions(List.of(), List.of(), List.of(), null))) {
            FriendlyByteBuf out = new FriendlyByteBuf();
            ChromaticNetwork.SyncPayload.STREAM_CODEC.encode(out, new ChromaticNetwork.SyncPayload(d));
            // Decodes from a copy of the written bytes and compares by record equality.
            assertEquals(d, ChromaticNetwork.SyncPayload.STREAM_CODEC.decode(new FriendlyByteBuf(out.toByteArray())).defs());
        }
    }

    @Test
    void colorsPastTheCapAreNotSentSoLaterFieldsStillDecode() {
        // 70 colours, more than the 64 the codec writes.
        List<Integer> many = java.util.stream.IntStream.range(0, 70).boxed().toList();
        ScriptedCodes.Definitions d = new ScriptedCodes.Definitions(
                List.of(new ScriptedCodes.Fx("many", true, "wave", 1f, null, many, "display")),
                List.of(new ScriptedCodes.ColorDef("v", false, 0x00AA11)), List.of(), 0x00FFFF);
        FriendlyByteBuf out = new FriendlyByteBuf();
        ChromaticNetwork.SyncPayload.STREAM_CODEC.encode(out, new ChromaticNetwork.SyncPayload(d));
        ScriptedCodes.Definitions back = ChromaticNetwork.SyncPayload.STREAM_CODEC.decode(new FriendlyByteBuf(out.toByteArray())).defs();
        // Only the first 64 colours come back. Because the written count matches the entries
        // written, the colours and outline colour that follow still decode in place.
        assertEquals(new ScriptedCodes.Fx("many", true, "wave", 1f, null, many.subList(0, 64), "display"), back.effects().get(0));
        assertEquals(d.colors(), back.colors());
        assertEquals(0x00FFFF, back.outlineColor());
    }
}
