package net.miterix.chromatic_codes.config;

import java.util.function.BiPredicate;

import dev.toma.configuration.Configuration;
import dev.toma.configuration.config.Config;
import dev.toma.configuration.config.Configurable;

import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.PhoenixChromaticCodes;
import net.miterix.chromatic_codes.api.ChromaticColors;
import net.miterix.chromatic_codes.api.InlineEffects;

/** The mod's config file, {@code config/phoenix_chromatic_codes.yaml}. */
@Config(id = PhoenixChromaticCodes.MOD_ID)
public final class ModConfig {
    /** The registered instance; null until the mod registers it. */
    public static ModConfig INSTANCE;

    @Configurable
    public Colors colors = new Colors();
    @Configurable
    public Fonts fonts = new Fonts();
    @Configurable
    public Compatibility compatibility = new Compatibility();

    public static final class Colors {
        /** Allows {@code &[~movement:colors]} codes in text. */
        @Configurable
        public boolean allowInlineCodes = true;
        /** {@code "q:#ff8800"}: {@code &q} draws in that colour. */
        @Configurable
        public String[] customColors = {};
        /** {@code "z:wave:ff0000,0000ff"}: {@code &z} draws with that inline effect. */
        @Configurable
        public String[] customGradients = {};
        /** {@code "gt_blue:#2a6bff"}: {@code &[gt_blue]} draws in that colour. */
        @Configurable
        public String[] namedColors = {};
        /** {@code "ember:0:1:none:ff9a3c,ff3c7a"}: {@code &[ember]} draws with that inline effect. */
        @Configurable
        public String[] namedGradients = {};
    }

    public static final class Fonts {
        /** Moves the bundled display fonts down (positive) or up, in glyph pixels. */
        @Configurable
        public float displayFontYOffset = 0f;
    }

    public static final class Compatibility {
        /** Draws text plainly while a GuideME screen is open. */
        @Configurable
        public boolean disableInGuideME = false;
        /** Logs the raw config file and its code lists around each read and write. */
        @Configurable
        public boolean verboseConfigDiagnostics = false;
    }

    /** Registers the config (reading its file) and turns its code lists into codes, the layer that scripts overwrite. */
    public static void register() {
        INSTANCE = Configuration.registerConfig(ModConfig.class).getConfigInstance();
        Colors c = INSTANCE.colors;
        load("customColors", c.customColors, true, (key, value) -> {
            Integer rgb = ChromaticColors.parseHex(value);
            if (rgb != null) ChromaticColors.CUSTOM_FORMATTING.put(Character.toLowerCase(key.charAt(0)), rgb);
            return rgb != null;
        });
        load("namedColors", c.namedColors, false, (key, value) -> {
            Integer rgb = ChromaticColors.parseHex(value);
            if (rgb != null) ChromaticColors.NAMED_CUSTOM_FORMATTING.put(ChromaticAPI.normalizeNamedKey(key), rgb);
            return rgb != null;
        });
        load("customGradients", c.customGradients, true, (key, value) -> {
            ResourceLocation font = InlineEffects.parseDefinition(value);
            if (font != null) ChromaticAPI.aliasCode(key.charAt(0), font);
            return font != null;
        });
        load("namedGradients", c.namedGradients, false, (key, value) -> {
            ResourceLocation font = InlineEffects.parseDefinition(value);
            if (font != null) ChromaticAPI.aliasNamed(key, font);
            return font != null;
        });
    }

    /** Applies each {@code KEY:VALUE} entry (split at the first ':'); a bad one is skipped with a warning. */
    private static void load(String list, String[] entries, boolean singleChar, BiPredicate<String, String> apply) {
        for (String entry : entries) {
            int colon = entry == null ? -1 : entry.indexOf(':');
            String key = colon < 0 ? "" : entry.substring(0, colon).trim();
            if (key.isEmpty() || singleChar && key.length() != 1 || !apply.test(key, entry.substring(colon + 1).trim())) {
                PhoenixChromaticCodes.LOGGER.warn("Phoenix Chromatic: skipping bad {} entry '{}'", list, entry);
            }
        }
    }
}
