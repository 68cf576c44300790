package net.miterix.chromatic_codes;

import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.api.PhoenixFonts;
import net.miterix.chromatic_codes.config.ModConfig;
import net.miterix.chromatic_codes.network.ChromaticNetwork;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The mod's entry point, constructed by the loader with the mod event bus. */
@Mod(PhoenixChromaticCodes.MOD_ID)
public final class PhoenixChromaticCodes {
    public static final String MOD_ID = "phoenix_chromatic_codes";
    public static final Logger LOGGER = LogManager.getLogger("PhoenixChromaticCodes");

    public PhoenixChromaticCodes(IEventBus modBus) {
        // The fonts come first: config gradients may name them ("wave:f00@display").
        PhoenixFonts.init();
        ModConfig.register();
        modBus.addListener(ChromaticNetwork::register);
    }

    /** An id in the mod's namespace. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
