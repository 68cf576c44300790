/*
 * Collects chromatic-code definitions from KubeJS scripts and validates each one as soon as it is
 * made, so a bad definition throws IllegalArgumentException from the script call itself. Every
 * definer first turns the key into a Key with parseKey, then parses colors with parseColors or
 * parseColor. It then appends to one of three lists or sets the default outline color. effect and
 * gradient use the null result of InlineEffects.define to reject a spec. build copies the current
 * state into a ScriptedCodes.Definitions, so definitions added after a build call are not part of
 * that result.
 */
package net.miterix.chromatic_codes.kubejs;

import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.typings.Info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.MovementRegistry;
import net.miterix.chromatic_codes.api.ScriptedCodes;

import org.jetbrains.annotations.Nullable;

/**
 Collects effect definitions from scripts and validates them at definition time
 (colors capped at 16, movements restricted to {@link MovementRegistry} minus {@code outline}).
 Invalid definitions throw a descriptive error.
 */
public class ChromaticRegisterEventJS extends EventJS implements KubeEvent {

    /**
     * Holds entries from both effect and gradient, in call order; this class does not check for
     * duplicate keys.
     */
    private final List<ScriptedCodes.Fx> effects = new ArrayList<>();
    private final List<ScriptedCodes.ColorDef> colors = new ArrayList<>();
    private final List<ScriptedCodes.OutlineDef> outlines = new ArrayList<>();
    /**
     * Stays null until outlineColor is called, and the last call wins; build passes it on as null
     * in that case.
     */
    private Integer outlineColor;

    @Info("""
            Defines a gradient/effect code.
            `key` is a single character (`'q'`, used as `&q`) or a bracketed name (`'[ember]'`, used as `&[ember]`).
            `spec` is an object: `{ movement, colors, colorSpeed, moveSpeed }`.
            - `colors`: array of '#RRGGBB' / 'RRGGBB' / '#RGB' strings or numbers (1-16), or the string 'rainbow'
            - `movement`: see `Chromatic.movements()` (default 'none'; 'outline' isn't allowed, use `outline()`)
            - `colorSpeed` (default 1) and `moveSpeed` (default depends on the movement, e.g. size 1.5)
            - `font` (optional): a bundled font to draw with, see `Chromatic.fonts()` (e.g. 'display')
            Same meanings as the config's gradient lists.
            """)
    public void effect(String key, Object spec) {
        Key k = parseKey(key);
        if (!(spec instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("effect('" + key + "', spec): spec must be an object like { movement: 'wave', colors: ['#ff0000', '#0000ff'] }");
        }
        // Non-string values are turned into strings with String.valueOf and lowercased, so 'Wave'
        // and 'wave' match the same movement.
        String movement = map.get("movement") == null ? "none" : String.valueOf(map.get("movement")).toLowerCase();
        List<Integer> cols = parseColors(map.get("colors"));
        float colorSpeed = map.get("colorSpeed") == null ? 1f : number(map.get("colorSpeed"), "colorSpeed");
        // When absent, moveSpeed stays null rather than getting a default here, unlike colorSpeed,
        // which becomes 1.
        Float moveSpeed = map.get("moveSpeed") == null ? null : number(map.get("moveSpeed"), "moveSpeed");
        // define is used here only as a check. On a null result the reason is worked out again in
        // order: outline first, then an unknown movement, otherwise a bad color count or speed. A
        // 17-color array is rejected here, not in parseColors.
        if (InlineEffects.define(movement, colorSpeed, moveSpeed, cols) == null) {
            String why = movement.equals("outline") ? "'outline' isn't an effect here, use event.outline(key)"
                    : !MovementRegistry.has(movement) ? "unknown movement '" + movement + "' (valid: " + sorted()+ ")"
                    : "colors must have 1-16 entries and speeds must be finite numbers";
            throw new IllegalArgumentException("Invalid chromatic effect '" + key + "': " + why);
        }
        // The font is checked only after define succeeds, so a spec with both a bad movement and a
        // bad font reports the movement.
        String font = map.get("font") == null ? null : String.valueOf(map.get("font")).trim();
        if (font != null && ChromaticAPI.getBaseFontByName(font) == null)
            throw new IllegalArgumentException("Invalid chromatic effect '" + key + "': unknown font '" + font + "' (valid: " + ChromaticAPI.getBaseFontNames() + ")");
        // List.copyOf keeps the stored colors from changing if the list that parseColors returned
        // changes later.
        effects.add(new ScriptedCodes.Fx(k.name, k.named, movement, colorSpeed, moveSpeed, List.copyOf(cols), font));
    }

    @Info("""
            Shorthand for a static (non-scrolling) color gradient: `event.gradient('[sunrise]', ['#ff9a3c', '#ff3c7a'])`.
            """)
    public void gradient(String key, Object colors) {
        Key k = parseKey(key);
        List<Integer> cols = parseColors(colors);
        // With movement 'none', speed 0 and no moveSpeed, only the color count can fail, so the
        // message mentions only that.
        if (InlineEffects.define("none", 0f, null, cols) == null)
            throw new IllegalArgumentException("Invalid chromatic gradient '" + key + "': need 1-16 colors");
        effects.add(new ScriptedCodes.Fx(k.name, k.named, "none", 0f, null, List.copyOf(cols), null));
    }

    @Info("""
            Defines a plain color code: `event.color('[gt_blue]', '#2a6bff')`.""")
    public void color(String key, Object rgb) {
        Key k = parseKey(key);
        // parseColor accepts a single color only, so an array or 'rainbow' throws here.
        colors.add(new ScriptedCodes.ColorDef(k.name, k.named, parseColor(rgb)));
    }

    @Info("""
            Makes a code an outline modifier, like the config's [formatting] outline codes:
            `&[name]` outlines with the outline color, `&[name:RRGGBB]` with a specific one.
            """)
    public void outline(String key) {
        Key k = parseKey(key);
        // A ':' inside the name would clash with the &[name:RRGGBB] form that picks an explicit
        // outline color.
        if (k.named && k.name.contains(":"))
            throw new IllegalArgumentException("Outline names can't contain ':'");
        outlines.add(new ScriptedCodes.OutlineDef(k.name, k.named));
    }

    @Info("""
            Sets the default outline color used when an outline code doesn't specify one.""")
    public void outlineColor(Object rgb) {
        this.outlineColor = parseColor(rgb);
    }

    /// The collected definitions
    public ScriptedCodes.Definitions build() {
        // The lists are copied at this moment, and outlineColor may be null.
        return new ScriptedCodes.Definitions(List.copyOf(effects), List.copyOf(colors), List.copyOf(outlines), outlineColor);
    }

    // ---- validation ---------------------------------------------------------

    private static final List<Integer> RAINBOW = List.of(
            0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0xFF0000);

    /**
     * named is false for a one-character key and true for a bracketed key, whose name is stored
     * without the brackets.
     */
    private record Key(String name, boolean named) {}

    private static Key parseKey(String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("Chromatic code key can't be empty");
        // The check is done on the lowercased character, so 'B' is rejected like 'b'. An accepted
        // 'Q' is stored with its original case.
        if (key.length() == 1) {
            // Single character keys can't shadow vanilla formatting codes
            // (case-insensitive, since §b and §B both map to the same formatting);
            // bracket &-code syntax too
            char c = Character.toLowerCase(key.charAt(0));
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'k' && c <= 'o')
                    || c == 'r' || c == 'x' || c == '&' || c == '§' || c == '[' || c == ']')
                throw new IllegalArgumentException("Chromatic code '" + key + "' collides with vanilla/formatting syntax (0-9, a-f, k-o, r, x, &, §, [ ]). Pick another character or use a [name].");
            return new Key(String.valueOf(key.charAt(0)), false);
        }
        // The length of at least 3 makes sure the name is not empty. '[]' and an unbracketed 'ab'
        // both reach the final throw, while '[ember]' gives the name 'ember'.
        if (key.startsWith("[") && key.endsWith("]") && key.length() >= 3) {
            String name = key.substring(1, key.length() - 1);
            // Markup chars and the inline marker would misparse - reject at definition time
            if (name.contains("]") || name.contains("[") || name.contains("§") || name.contains(":") || name.startsWith("~"))
                throw new IllegalArgumentException("Invalid chromatic name '" + key + "': no brackets, '§', ':' and it can't start with '~' (that's inline syntax)");
            return new Key(name, true);
        }
        throw new IllegalArgumentException("Invalid chromatic code key '" + key + "': use a single character ('q') or a bracketed name ('[ember]')");
    }

    private static List<Integer> parseColors(@Nullable Object o) {
        if (o == null) throw new IllegalArgumentException("Missing 'colors'");
        if (o instanceof CharSequence cs) {
            String s = cs.toString().trim();
            // Returns the shared seven-entry list, which starts and ends on 0xFF0000, for
            // 'rainbow' written in any case.
            if (s.equalsIgnoreCase("rainbow")) return RAINBOW;
            return Collections.singletonList(parseColor(s));
        }
        if (o instanceof Number) return Collections.singletonList(parseColor(o));
        // Each element goes through parseColor, and the first bad one throws. An empty array gives
        // an empty list, which the callers reject when they call InlineEffects.define.
        if (o instanceof List<?> list) {
            List<Integer> out = new ArrayList<>(list.size());
            for (Object item : list) out.add(parseColor(item));
            return out;
        }
        throw new IllegalArgumentException("'colors' must be an array of colors or 'rainbow', got " + o);
    }

    private static int parseColor(@Nullable Object o) {
        // Keeps only the low 24 bits after longValue: 0x12FF8800 -> 0xFF8800, -1 -> 0xFFFFFF, 2.9
        // -> 2.
        if (o instanceof Number n) return (int) n.longValue() & 0xFFFFFF;
        // Worked example: '#f80' loses the '#', expands to 'ff8800' and parses as 0xFF8800.
        // '0x12FF8800' keeps 8 digits after the prefix and falls through to the throw.
        if (o instanceof CharSequence cs) {
            String h = cs.toString().trim();
            // Only one prefix is removed, either '#' or '0x', never both.
            if (h.startsWith("#")) h = h.substring(1);
            else if (h.startsWith("0x") || h.startsWith("0X")) h = h.substring(2);
            // Three-digit shorthand is expanded by doubling each digit before the six-digit parse.
            if (h.length() == 3) h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
            if (h.length() == 6) {
                // A six-character string that is not valid hex drops through to the error below
                // instead of escaping as a NumberFormatException.
                try { return Integer.parseInt(h, 16); } catch (NumberFormatException ignored) {}
            }
        }
        throw new IllegalArgumentException("Invalid color '" + o + "': use '#RRGGBB', 'RRGGBB', '#RGB' or a number");
    }

    private static float number(Object o, String what) {
        // Any Number is accepted through floatValue, including NaN or infinity. The effect error
        // text counts those as speeds that are not finite, rejected through define.
        if (o instanceof Number n) return n.floatValue();
        throw new IllegalArgumentException("'" + what + "' must be a number, got " + o);
    }

    /**
     * Supplies the list of valid movements quoted in the unknown-movement error.
     */
    private static List<String> sorted() { return ChromaticJS.movements(); }
}
