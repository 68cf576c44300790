package net.miterix.chromatic_codes.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.miterix.chromatic_codes.config.ModConfig;

/**
 * Compatibility helper for screens of the GuideME mod.
 */
public final class GuideMeCompat {

    private GuideMeCompat() {
    }

    /**
     * @return {@code true} when the config disables Chromatic in GuideME and a GuideME screen is open.
     */
    public static boolean shouldSkip() {
        ModConfig config = ModConfig.INSTANCE;
        // A null INSTANCE counts as not disabled, so nothing is skipped.
        if (config == null || !config.compatibility.disableInGuideME) {
            return false;
        }

        // Returning here keeps a dedicated server from ever loading ClientCheck and its client
        // classes.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            return false;
        }

        return ClientCheck.isGuideMeScreenOpen();
    }

    /**
     * Load client-only helpers lazily to avoid pulling GUI classes when on a dedicated server.
     */
    private static final class ClientCheck {
        static boolean isGuideMeScreenOpen() {
            Screen screen = Minecraft.getInstance().screen;
            if (screen == null) {
                return false;
            }
            // Matches on the class name prefix, so no compile-time dependency on GuideME is
            // needed.
            return screen.getClass().getName().startsWith("guideme.");
        }
    }
}
