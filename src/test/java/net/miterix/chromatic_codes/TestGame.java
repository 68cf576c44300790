package net.miterix.chromatic_codes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** Starts the game stand-in, as its start command does, on a new game folder holding the given files; keeps the log. */
public final class TestGame {
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    static {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LOG.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
    }

    private TestGame() {
    }

    /** {@code files} alternates paths in the game folder and their text. */
    public static Main start(String... files) throws Exception {
        Path dir = Files.createTempDirectory("game");
        for (int i = 0; i < files.length; i += 2) {
            write(dir, files[i], files[i + 1]);
        }
        return Main.start(dir);
    }

    public static void write(Path dir, String path, String text) throws Exception {
        Files.createDirectories(dir.resolve(path).getParent());
        Files.writeString(dir.resolve(path), text);
    }

    /** Draws the text at (0, 0) with the game's font and returns the vertices it drew. */
    public static List<VertexConsumer.Vertex> draw(Component text, boolean shadow) {
        VertexConsumer buffer = new VertexConsumer();
        Minecraft.getInstance().font.drawInBatch(text, 0, 0, 0xFFFFFF, shadow, buffer);
        return buffer.vertices;
    }

    public static long logged(String part) {
        return LOG.stream().filter(l -> l.contains(part)).count();
    }
}
