package net.miterix.chromatic_codes.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The plain colour codes: {@code &q} (character to RGB) and {@code &[name]} (normalized name to RGB). */
public final class ChromaticColors {
    public static final Map<Character, Integer> CUSTOM_FORMATTING = new ConcurrentHashMap<>();
    public static final Map<String, Integer> NAMED_CUSTOM_FORMATTING = new ConcurrentHashMap<>();

    private ChromaticColors() {
    }

    /** {@code #RRGGBB}, {@code RRGGBB} or {@code #RGB} to 0xRRGGBB; null when it is not one. */
    public static Integer parseHex(String s) {
        String h = s.trim();
        if (h.startsWith("#")) {
            h = h.substring(1);
        }
        if (h.length() == 3) {
            // Each digit is doubled, for example "f0a" becomes "ff00aa".
            h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
        }
        // Every character must be a hex digit. This matters because Integer.parseInt would also
        // accept a leading sign.
        if (h.length() != 6 || !h.chars().allMatch(c -> Character.digit(c, 16) >= 0)) {
            return null;
        }
        return Integer.parseInt(h, 16);
    }
}
