// Stand-in for the game client and its loader: sets the client side, loads the mod as NeoForge does
// (the @Mod class with a mod event bus, the @EventBusSubscriber classes on the game bus, the payload
// registration), runs the KubeJS scripts, starts an integrated server and logs one player in. Then
// reads lines from standard input: /reload, /logout, /guide, /close, or a line of client script whose
// Component result is drawn with the stand-in Font and printed glyph by glyph.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import guideme.GuideScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.mozilla.javascript.RhinoException;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Main {
    public final Path gameDir;
    public final ScriptManager clientScripts;
    public final ServerPlayer player;

    private Main(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        FMLEnvironment.dist = Dist.CLIENT;
        FMLEnvironment.gameDir = gameDir;
        loadMods();
        new ScriptManager(ScriptType.STARTUP).load(gameDir);
        new ScriptManager(ScriptType.SERVER).load(gameDir);
        clientScripts = new ScriptManager(ScriptType.CLIENT);
        clientScripts.load(gameDir);
        player = new ServerPlayer(new ServerGamePacketListenerImpl(PayloadRegistrar.channels()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Starts the game on a game folder: loads the mod, runs the scripts and logs the player in. */
    public static Main start(Path gameDir) throws Exception {
        return new Main(gameDir);
    }

    public static void main(String[] args) throws Exception {
        int at = Arrays.asList(args).indexOf("--gameDir");
        Main game = start(Path.of(at >= 0 && at + 1 < args.length ? args[at + 1] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) System.out.println(game.run(line.trim()));
        }
    }

    /** Finds the mod's classes in the class-path entry that holds its mods.toml, constructs the mod and registers its subscribers. */
    private static void loadMods() throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<Class<?>> mods = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (a.desc.equals("Lnet/neoforged/fml/common/Mod;")) {
                        mods.add(Class.forName(node.name.replace('/', '.')));
                    } else if (a.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                        Class<?> c = Class.forName(node.name.replace('/', '.'));
                        Dist[] sides = c.getAnnotation(EventBusSubscriber.class).value();
                        if (sides.length == 0 || Arrays.asList(sides).contains(FMLEnvironment.dist)) NeoForge.EVENT_BUS.register(c);
                    }
                }
            }
        }
        for (Class<?> mod : mods) {
            IEventBus modBus = BusBuilder.builder().build();
            mod.getConstructor(IEventBus.class).newInstance(modBus);
            modBus.post(new RegisterPayloadHandlersEvent());
        }
    }

    /** Runs one typed line and returns what it prints. */
    public String run(String line) {
        try {
            switch (line) {
                case "/reload" -> {
                    new ScriptManager(ScriptType.SERVER).load(gameDir);
                    NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(player)));
                    return "Reloaded";
                }
                case "/logout" -> {
                    NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                    return "Logged out";
                }
                case "/guide" -> {
                    Minecraft.getInstance().screen = new GuideScreen();
                    return "GuideME screen open";
                }
                case "/close" -> {
                    Minecraft.getInstance().screen = null;
                    return "Screen closed";
                }
                default -> {
                    Object result = clientScripts.evaluate(line);
                    return result instanceof Component c ? draw(c) : String.valueOf(result);
                }
            }
        } catch (RhinoException e) {
            return "Error: " + e.details();
        } catch (RuntimeException e) {
            return "Error: " + e;
        }
    }

    /**
     * Draws the text at (0, 0) and prints its plain text, then per glyph its character, font, quad
     * (position and size) and colours, and the flat copies drawn behind it (outline or 3d) with their
     * offset and colour. A glyph's quad is the last one it drew, or its last 16 when that one is part
     * of a gradient mesh.
     */
    public static String draw(Component text) {
        VertexConsumer buffer = new VertexConsumer();
        List<Font.Drawn> drawn = Minecraft.getInstance().font.drawInBatch(text, 0, 0, 0xFFFFFF, false, buffer);
        StringBuilder out = new StringBuilder(text.getString());
        for (Font.Drawn d : drawn) {
            List<VertexConsumer.Vertex> v = buffer.vertices.subList(d.from(), d.to());
            if (v.isEmpty()) continue;
            // A mesh's sub-quads span less than the whole glyph texture.
            int glyphStart = Math.max(0, v.size() - (Math.abs(v.get(v.size() - 1).u - v.get(v.size() - 4).u) < 1 ? 64 : 4));
            List<VertexConsumer.Vertex> glyph = v.subList(glyphStart, v.size());
            float x0 = (float) glyph.stream().mapToDouble(p -> p.x).min().orElse(0);
            float y0 = (float) glyph.stream().mapToDouble(p -> p.y).min().orElse(0);
            float x1 = (float) glyph.stream().mapToDouble(p -> p.x).max().orElse(0);
            float y1 = (float) glyph.stream().mapToDouble(p -> p.y).max().orElse(0);
            out.append(String.format(Locale.ROOT, "%n'%s' font=%s at (%.2f,%.2f) %.2fx%.2f %s",
                    Character.toString(d.codepoint()), d.font(), x0, y0, x1 - x0, y1 - y0, colors(glyph)));
            for (int q = 0; q + 4 <= glyphStart; q += 4) {
                out.append(String.format(Locale.ROOT, " copy(%+.1f,%+.1f)%s", v.get(q).x - x0, v.get(q).y - y0, colors(v.subList(q, q + 4))));
            }
        }
        return out.toString();
    }

    private static String colors(List<VertexConsumer.Vertex> vertices) {
        return vertices.stream().map(p -> String.format("#%06x", p.rgb())).distinct().collect(Collectors.joining(","));
    }
}
