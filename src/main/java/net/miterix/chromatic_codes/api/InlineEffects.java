package net.miterix.chromatic_codes.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.config.ModConfig;

/**
 * The {@code ~} inline-effect system: bracket names of the form {@code ~body}
 * map to synthesized font ids, and those font ids decode back to an
 * {@link IChromaticEffect}.
 *
 * <p>Body grammar after the {@code ~}:
 * <ul>
 *   <li>{@code token} — a registered movement name (see
 *       {@link MovementRegistry}) rendered white; any other token is
 *       treated as a color list with no movement.</li>
 *   <li>{@code movement:colors} — color speed {@code 1.0}, movement speed from
 *       the movement's default.</li>
 *   <li>{@code colorSpeed:moveSpeed:movement:colors} — explicit speeds, clamped
 *       to ±32 ({@code 3d} additionally capped at 16).</li>
 *   <li>{@code body@font} — the body's effect composed with a named base font.</li>
 * </ul>
 *
 * <p>Colors are 3- or 6-digit hex (optional leading {@code #}) joined by
 * {@code ,} ({@code ff0000,0000ff}, {@code f00,0f0}) or the keyword
 * {@code rainbow}, capped at {@value #MAX_COLORS}. {@code outline} is not an
 * allowed movement.</p>
 *
 * <p>The font id is self-describing:
 * <pre>
 *   phoenix_chromatic_codes:inline/{movement}.{colorSpeedBits}.{moveSpeedBits}.{rrggbb}-…
 * </pre>
 * where the speed bits are the hex of {@link Float#floatToIntBits}.</p>
 */
public final class InlineEffects {
    /** The marker character introducing a user-defined inline effect. */
    public static final char MARKER = '~';

    /** The canonical "no font override" font id. */
    public static final ResourceLocation BASE_FONT = Style.DEFAULT_FONT;

    private static final String PATH_PREFIX = "inline/";
    private static final int MAX_COLORS = 16;
    /** Hard cap on color/movement speed. */
    private static final float MAX_SPEED = 32f;
    /** Upper bound on the {@code 3d} movement speed. */
    private static final float MAX_3D_LAYERS = 16f;
    /** The caches are dropped once they grow past this size. */
    private static final int CACHE_LIMIT = 512;

    /**
     * The list ends on red again, so the cycle wraps seamlessly. Its 7 entries stay under
     * MAX_COLORS.
     */
    private static final List<Integer> RAINBOW = List.of(
            0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0xFF0000);

    /** Default movement speed when none is given: size 1.5, spacing 2, slant 0.25, shear 0.2, 3d 5, the rest 1. */
    private static final Map<String, Float> DEFAULT_MOVE_SPEED = Map.of(
            "size", 1.5f, "spacing", 2f, "slant", 0.25f, "shear", 0.2f, "3d", 5f);

    /**
     * Results are wrapped in Optional because ConcurrentHashMap cannot hold null. This also caches
     * invalid names, so they are not re-parsed.
     */
    private static final Map<String, Optional<ResourceLocation>> PARSE_CACHE = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Optional<IChromaticEffect>> EFFECT_CACHE = new ConcurrentHashMap<>();

    private InlineEffects() {
    }

    /** True when inline codes are enabled (default on). */
    public static boolean isEnabled() {
        ModConfig cfg = ModConfig.INSTANCE;
        // A null config (not yet loaded) counts as enabled.
        return cfg == null || cfg.colors.allowInlineCodes;
    }

    /** True when {@code bracketContent} is an inline-effect name ({@code ~…}). */
    public static boolean isInlineName(String bracketContent) {
        // Requires more than one character, so a bare "~" is not an inline name.
        return bracketContent != null
                && bracketContent.length() > 1
                && bracketContent.charAt(0) == MARKER;
    }

    /** True when {@code font} is one of our synthesized inline effect fonts. */
    public static boolean isInlineFont(ResourceLocation font) {
        return font != null
                && font.getNamespace().equals("phoenix_chromatic_codes")
                && font.getPath().startsWith(PATH_PREFIX);
    }

    /** True when {@code bracketContent} parses to an inline effect font. */
    public static boolean isValid(String bracketContent) {
        return fontFor(bracketContent) != null;
    }

    /** Raw-name → synthesized font id; {@code null} when not a valid inline name. */
    public static ResourceLocation fontFor(String bracketContent) {
        if (!isInlineName(bracketContent) || !isEnabled()) {
            return null;
        }
        // The whole cache is dropped instead of evicting entries. The size check and the clear are
        // not atomic, so the limit is approximate.
        if (PARSE_CACHE.size() > CACHE_LIMIT) {
            PARSE_CACHE.clear();
        }
        // substring(1) strips the marker before parsing.
        return PARSE_CACHE
                .computeIfAbsent(bracketContent, s -> Optional.ofNullable(parse(s.substring(1))))
                .orElse(null);
    }

    /** Font id → its decoded {@link IChromaticEffect}; {@code null} for anything else. */
    public static IChromaticEffect effectFor(ResourceLocation font) {
        if (!isInlineFont(font)) {
            return null;
        }
        if (EFFECT_CACHE.size() > CACHE_LIMIT) {
            EFFECT_CACHE.clear();
        }
        return EFFECT_CACHE.computeIfAbsent(font, f -> Optional.ofNullable(decode(f))).orElse(null);
    }

    /**
     * Canonical typed-form → font id: {@code define("bounce", 1.0f, null, List.of(0xff0000, 0x0000ff))}.
     * {@code moveSpeed} {@code null} = the movement's default. {@code null} when
     * the movement is unknown, the colors are empty/over-cap, or a speed is not finite.
     */
    public static ResourceLocation define(
            String movement,
            float colorSpeed,
            Float moveSpeed,
            List<Integer> colors
    ) {
        if (movement == null) {
            return null;
        }
        String m = norm(movement);
        if (!isAllowedMovement(m)) {
            return null;
        }
        if (colors == null || colors.isEmpty() || colors.size() > MAX_COLORS) {
            return null;
        }
        if (!Float.isFinite(colorSpeed)) {
            return null;
        }
        // Both speeds are clamped to ±32, and a 3d move speed is capped at 16.
        float ms = moveSpeed != null ? moveSpeed : DEFAULT_MOVE_SPEED.getOrDefault(m, 1f);
        if (!Float.isFinite(ms)) {
            return null;
        }
        return encode(m, clampSpeed(colorSpeed), clampMove(m, ms), colors);
    }

    /**
     * Body parser (no {@code ~}); {@code null} when invalid. Accepts the 1-, 2-,
     * and 4-token grammar shown on the class doc.
     *
     * <p>{@code @}-suffixed bodies split on the LAST {@code @} and compose the
     * body's effect with the named base font.</p>
     */
    public static ResourceLocation parseDefinition(String body) {
        return body == null ? null : parse(body);
    }

    private static ResourceLocation parse(String body) {
        // Splits on the last @, so "x@a@b" parses "x@a" recursively: x is composed with a, then
        // that result with b.
        int at = body.lastIndexOf('@');
        if (at >= 0) {
            // the body's effect composed with the named base font
            String familyKey = body.substring(at + 1);
            ResourceLocation base = ChromaticAPI.getBaseFontByName(familyKey);
            if (base == null) {
                return null;
            }
            ResourceLocation inline = parse(body.substring(0, at));
            return inline == null ? null : ChromaticAPI.composeFont(inline, base);
        }

        // The -1 limit keeps trailing empty tokens. "bounce:" therefore yields two tokens, and its
        // empty color token fails parseColors.
        String[] t = body.split(":", -1);
        float colorSpeed = 1f;
        Float moveSpeed = null;
        String movement = "none";
        String colorToken = null;

        switch (t.length) {
            case 1 -> {
                String s = norm(t[0]);
                // A single token that names a movement is treated as that movement rendered white,
                // never as a color list.
                if (MovementRegistry.has(s)) {
                    movement = s;
                } else {
                    colorToken = s;
                }
            }
            case 2 -> {
                movement = norm(t[0]);
                colorToken = norm(t[1]);
            }
            case 4 -> {
                Float cs = parseSpeed(t[0]);
                Float ms = parseSpeed(t[1]);
                if (cs == null || ms == null) {
                    return null;
                }
                colorSpeed = cs;
                moveSpeed = ms;
                movement = norm(t[2]);
                colorToken = norm(t[3]);
            }
            // Three tokens, or more than four, are rejected.
            default -> {
                return null;
            }
        }

        if (!isAllowedMovement(movement)) {
            return null;
        }
        List<Integer> colors = colorToken == null ? List.of(0xFFFFFF) : parseColors(colorToken);
        if (colors == null) {
            return null;
        }
        // Four-token speeds were already clamped by parseSpeed. clampMove still applies the 3d
        // cap.
        float ms = moveSpeed != null ? moveSpeed : DEFAULT_MOVE_SPEED.getOrDefault(movement, 1f);
        return encode(movement, colorSpeed, clampMove(movement, ms), colors);
    }

    private static boolean isAllowedMovement(String movement) {
        // outline is registered as a movement but is never accepted here.
        return !movement.equals("outline") && MovementRegistry.has(movement);
    }

    private static String norm(String s) {
        // Locale.ROOT keeps lowercasing independent of the default locale (for example, Turkish
        // dotless i).
        return s.trim().toLowerCase(Locale.ROOT);
    }

    private static Float parseSpeed(String s) {
        try {
            float f = Float.parseFloat(s.trim());
            // Float.parseFloat accepts "NaN" and "Infinity", so those values are rejected
            // explicitly.
            if (Float.isNaN(f) || Float.isInfinite(f)) {
                return null;
            }
            return clampSpeed(f);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static float clampSpeed(float f) {
        return Math.max(-MAX_SPEED, Math.min(MAX_SPEED, f));
    }

    private static float clampMove(String movement, float ms) {
        ms = clampSpeed(ms);
        // Only the upper end is capped for 3d. Negative speeds still go down to -32.
        return movement.equals("3d") ? Math.min(ms, MAX_3D_LAYERS) : ms;
    }

    private static List<Integer> parseColors(String token) {
        // "rainbow" is recognised only on its own, not as an item inside a comma list.
        if (token.equals("rainbow")) {
            return RAINBOW;
        }
        String[] parts = token.split(",", -1);
        // The part count is checked before any parsing. An empty item such as in "f00," fails the
        // length check below.
        if (parts.length > MAX_COLORS) {
            return null;
        }
        List<Integer> out = new ArrayList<>(parts.length);
        for (String part : parts) {
            Integer rgb = ChromaticColors.parseHex(part);
            if (rgb == null) {
                return null;
            }
            out.add(rgb);
        }
        return out;
    }

    private static ResourceLocation encode(String movement, float colorSpeed, float moveSpeed, List<Integer> colors) {
        // Speeds are stored as raw float bits so they round-trip exactly. For example, 1.0f is
        // 3f800000 and -1.0f is bf800000, which is why decode uses parseUnsignedInt.
        StringBuilder sb = new StringBuilder(PATH_PREFIX).append(movement).append('.')
                .append(Integer.toHexString(Float.floatToIntBits(colorSpeed))).append('.')
                .append(Integer.toHexString(Float.floatToIntBits(moveSpeed))).append('.');
        for (int i = 0; i < colors.size(); i++) {
            if (i > 0) {
                sb.append('-');
            }
            // Colors are masked to 24 bits and zero-padded to six digits, for example 0xff becomes
            // "0000ff".
            sb.append(String.format(Locale.ROOT, "%06x", colors.get(i) & 0xFFFFFF));
        }
        // Characters not allowed in a ResourceLocation path make construction throw. That case is
        // reported as an invalid name.
        try {
            return ResourceLocation.fromNamespaceAndPath("phoenix_chromatic_codes", sb.toString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static IChromaticEffect decode(ResourceLocation font) {
        try {
            // Expects exactly four dot-separated fields: movement, color-speed bits, move-speed
            // bits, and the color list.
            String[] a = font.getPath().substring(PATH_PREFIX.length()).split("\\.", -1);
            if (a.length != 4) {
                return null;
            }
            String movement = a[0];
            if (!isAllowedMovement(movement)) {
                return null;
            }
            float colorSpeed = Float.intBitsToFloat(Integer.parseUnsignedInt(a[1], 16));
            float moveSpeed = Float.intBitsToFloat(Integer.parseUnsignedInt(a[2], 16));
            // Any id in this namespace and prefix reaches decode, so speeds and color count are
            // re-validated and clamped here.
            if (!Float.isFinite(colorSpeed) || !Float.isFinite(moveSpeed)) {
                return null;
            }
            String[] hex = a[3].split("-", -1);
            if (hex.length == 0 || hex.length > MAX_COLORS) {
                return null;
            }
            List<Integer> colors = new ArrayList<>(hex.length);
            for (String h : hex) {
                colors.add(Integer.parseInt(h, 16) & 0xFFFFFF);
            }
            return MovementRegistry.create(movement, clampSpeed(colorSpeed), clampMove(movement, moveSpeed), colors);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
