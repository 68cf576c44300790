// Stand-in for Minecraft's client singleton: the open screen and the font renderer.
package net.minecraft.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Map<ResourceLocation, FontSet> fontSets = new ConcurrentHashMap<>();

    public Screen screen;
    /**
     * Every font id gets its own FontSet here, where the game substitutes its missing-font set for
     * unknown ids.
     */
    public final Font font = new Font(id -> fontSets.computeIfAbsent(id, FontSet::new));

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
