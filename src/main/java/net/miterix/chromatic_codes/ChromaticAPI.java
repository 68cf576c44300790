package net.miterix.chromatic_codes;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.api.FontRegistration;
import net.miterix.chromatic_codes.api.GlyphGradient;
import net.miterix.chromatic_codes.api.IChromaticEffect;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.MovementRegistry;
import net.miterix.chromatic_codes.api.effects.GradientLayerEffect;
import net.miterix.chromatic_codes.api.effects.TransformLayerEffect;

/**
 * The registries every code and renderer reads: named fonts and their effects, composed and outline
 * fonts, code aliases, outline codes, and the per-glyph render state.
 */
public final class ChromaticAPI {
    /** Outline colour used when neither a script nor the code gives one. */
    public static final int DEFAULT_OUTLINE_COLOR = 0x000000;
    private static final String OUTLINE_PREFIX = "outline/";

    private static final Map<String, ResourceLocation> BASE_FONTS = new ConcurrentHashMap<>();
    private static final Set<ResourceLocation> REGISTERED_FONTS = ConcurrentHashMap.newKeySet();
    private static final Map<ResourceLocation, IChromaticEffect> FONT_EFFECTS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Supplier<Float>> Y_OFFSETS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, ResourceLocation> PLAIN_VARIANTS = new ConcurrentHashMap<>();
    /** Composed font id to (effect font, base font), and back. */
    private static final Map<ResourceLocation, List<ResourceLocation>> COMPOSED = new ConcurrentHashMap<>();
    private static final Map<List<ResourceLocation>, ResourceLocation> COMPOSED_IDS = new ConcurrentHashMap<>();
    private static final Map<Character, ResourceLocation> CODE_ALIASES = new ConcurrentHashMap<>();
    private static final Map<String, ResourceLocation> NAMED_ALIASES = new ConcurrentHashMap<>();
    private static final Set<Character> OUTLINE_CODES = ConcurrentHashMap.newKeySet();
    private static final Set<String> NAMED_OUTLINE_CODES = ConcurrentHashMap.newKeySet();
    private static volatile int outlineColor = DEFAULT_OUTLINE_COLOR;

    // Render state: rendering runs on one thread, glyph by glyph.
    private static IChromaticEffect currentEffect;
    private static ResourceLocation currentFontContext;

    private ChromaticAPI() {
    }

    // ---- named fonts ---------------------------------------------------------------------------

    public static FontRegistration registerFont(String name, ResourceLocation fontId) {
        return new FontRegistration(name, fontId);
    }

    public static void registerResourceFontNamed(String name, ResourceLocation fontId, IChromaticEffect effect) {
        BASE_FONTS.put(name, fontId);
        REGISTERED_FONTS.add(fontId);
        if (effect != null) {
            FONT_EFFECTS.put(fontId, effect);
        }
    }

    public static ResourceLocation getBaseFontByName(String name) {
        return BASE_FONTS.get(name);
    }

    public static Set<String> getBaseFontNames() {
        return Set.copyOf(BASE_FONTS.keySet());
    }

    public static void setBaseFontYOffset(ResourceLocation font, Supplier<Float> yOffset) {
        Y_OFFSETS.put(font, yOffset);
    }

    /** The font's Y offset in glyph pixels, read now; a composed font has its base font's, an outline font that of the font it outlines. */
    public static float getBaseFontYOffset(ResourceLocation font) {
        List<ResourceLocation> composed = COMPOSED.get(font);
        if (composed != null) {
            return getBaseFontYOffset(composed.get(1));
        }
        ResourceLocation outlined = outlinedFont(font);
        if (outlined != null) {
            return getBaseFontYOffset(outlined);
        }
        Supplier<Float> offset = Y_OFFSETS.get(font);
        Float value = offset == null ? null : offset.get();
        return value == null ? 0f : value;
    }

    public static void setPlainVariant(ResourceLocation font, ResourceLocation plainFont) {
        PLAIN_VARIANTS.put(font, plainFont);
    }

    /**
     * The font whose glyphs {@code font} draws: a composed font its base font's, a font with a plain
     * variant that variant, an inline or outline font the default font's, any other font its own.
     */
    public static ResourceLocation getGlyphFont(ResourceLocation font) {
        List<ResourceLocation> composed = COMPOSED.get(font);
        if (composed != null) {
            return getGlyphFont(composed.get(1));
        }
        ResourceLocation plain = PLAIN_VARIANTS.get(font);
        if (plain != null) {
            return plain;
        }
        return InlineEffects.isInlineFont(font) || isOutlineFont(font) ? InlineEffects.BASE_FONT : font;
    }

    // ---- managed fonts and their effects ------------------------------------------------------

    public static boolean isManagedFont(ResourceLocation font) {
        return font != null && (REGISTERED_FONTS.contains(font) || getByFont(font) != null);
    }

    /** The effect of a registered, inline, composed or outline font; null for any other font. */
    public static IChromaticEffect getByFont(ResourceLocation font) {
        if (font == null) {
            return null;
        }
        IChromaticEffect effect = FONT_EFFECTS.get(font);
        if (effect != null) {
            return effect;
        }
        if (InlineEffects.isInlineFont(font)) {
            return InlineEffects.effectFor(font);
        }
        List<ResourceLocation> composed = COMPOSED.get(font);
        if (composed != null) {
            IChromaticEffect movement = getByFont(composed.get(0));
            IChromaticEffect base = getByFont(composed.get(1));
            GlyphGradient gradient = base == null ? null : base.getGlyphGradient();
            return movement == null || gradient == null ? movement : new GradientLayerEffect(movement, gradient);
        }
        return isOutlineFont(font) ? outlineEffect(font) : null;
    }

    /** A font meaning "the effect of {@code effectFont} drawn with {@code baseFont}"; the same pair gives the same id. */
    public static ResourceLocation composeFont(ResourceLocation effectFont, ResourceLocation baseFont) {
        return COMPOSED_IDS.computeIfAbsent(List.of(effectFont, baseFont), pair -> {
            ResourceLocation id = PhoenixChromaticCodes.id("composed/" + COMPOSED.size());
            COMPOSED.put(id, pair);
            return id;
        });
    }

    // ---- outline fonts: outline/{rrggbb}[/{namespace}/{path} of the font they outline] -----------

    /** The font that outlines text in {@code color}, keeping the effect of {@code font} when it has one. */
    public static ResourceLocation outlineFont(int color, ResourceLocation font) {
        String path = OUTLINE_PREFIX + String.format(Locale.ROOT, "%06x", color & 0xFFFFFF);
        if (isOutlineFont(font)) {
            // A new outline replaces the one the text had.
            font = outlinedFont(font);
        }
        if (font != null && getByFont(font) != null) {
            path += "/" + font.getNamespace() + "/" + font.getPath();
        }
        return PhoenixChromaticCodes.id(path);
    }

    private static boolean isOutlineFont(ResourceLocation font) {
        return font.getNamespace().equals(PhoenixChromaticCodes.MOD_ID) && font.getPath().startsWith(OUTLINE_PREFIX);
    }

    private static ResourceLocation outlinedFont(ResourceLocation font) {
        String[] parts = isOutlineFont(font) ? font.getPath().substring(OUTLINE_PREFIX.length()).split("/", 3) : new String[0];
        return parts.length == 3 ? ResourceLocation.fromNamespaceAndPath(parts[1], parts[2]) : null;
    }

    private static IChromaticEffect outlineEffect(ResourceLocation font) {
        String hex = font.getPath().substring(OUTLINE_PREFIX.length()).split("/", 2)[0];
        IChromaticEffect outline;
        try {
            outline = MovementRegistry.create("outline", 0f, 1f, List.of(Integer.parseInt(hex, 16)));
        } catch (NumberFormatException e) {
            return null;
        }
        ResourceLocation outlined = outlinedFont(font);
        IChromaticEffect under = outlined == null ? null : getByFont(outlined);
        return under == null ? outline : new TransformLayerEffect(under, outline);
    }

    // ---- code aliases --------------------------------------------------------------------------

    public static String normalizeNamedKey(String key) {
        return key.trim().toLowerCase(Locale.ROOT);
    }

    /** Makes {@code &c} draw in {@code font}; returns the font it drew in before, or null. */
    public static ResourceLocation aliasCode(char c, ResourceLocation font) {
        return CODE_ALIASES.put(c, font);
    }

    /** Makes {@code &[key]} draw in {@code font}; returns the font it drew in before, or null. */
    public static ResourceLocation aliasNamed(String key, ResourceLocation font) {
        return NAMED_ALIASES.put(normalizeNamedKey(key), font);
    }

    /** Puts back what {@link #aliasCode} returned; null removes the alias. */
    public static void restoreCode(char c, ResourceLocation previous) {
        if (previous == null) CODE_ALIASES.remove(c); else CODE_ALIASES.put(c, previous);
    }

    public static void restoreNamed(String key, ResourceLocation previous) {
        if (previous == null) NAMED_ALIASES.remove(normalizeNamedKey(key)); else NAMED_ALIASES.put(normalizeNamedKey(key), previous);
    }

    public static ResourceLocation getCodeAlias(char c) {
        return CODE_ALIASES.get(c);
    }

    public static ResourceLocation getNamedAlias(String key) {
        return NAMED_ALIASES.get(normalizeNamedKey(key));
    }

    // ---- outline codes -------------------------------------------------------------------------

    public static void registerOutlineCode(char c) {
        OUTLINE_CODES.add(c);
    }

    public static void unregisterOutlineCode(char c) {
        OUTLINE_CODES.remove(c);
    }

    public static boolean isOutlineCode(char c) {
        return OUTLINE_CODES.contains(c);
    }

    public static void registerNamedOutlineCode(String key) {
        NAMED_OUTLINE_CODES.add(normalizeNamedKey(key));
    }

    public static void unregisterNamedOutlineCode(String key) {
        NAMED_OUTLINE_CODES.remove(normalizeNamedKey(key));
    }

    public static boolean isNamedOutlineCode(String key) {
        return NAMED_OUTLINE_CODES.contains(normalizeNamedKey(key));
    }

    public static int getOutlineColorValue() {
        return outlineColor;
    }

    public static void setOutlineColorValue(int rgb) {
        outlineColor = rgb & 0xFFFFFF;
    }

    // ---- render state --------------------------------------------------------------------------

    /** The effect of the glyph being drawn, or null. */
    public static IChromaticEffect getCurrentEffect() {
        return currentEffect;
    }

    public static void setCurrentEffect(IChromaticEffect effect) {
        currentEffect = effect;
    }

    /** The font last asked for by the font renderer, or null. */
    public static ResourceLocation getCurrentFontContext() {
        return currentFontContext;
    }

    public static void setCurrentFontContext(ResourceLocation font) {
        currentFontContext = font;
    }
}
