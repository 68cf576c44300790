// Stand-in for NeoForge's FMLEnvironment: the side the loader runs on, and (stand-in only) the game folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static Path gameDir = Path.of("run");

    private FMLEnvironment() {
    }
}
