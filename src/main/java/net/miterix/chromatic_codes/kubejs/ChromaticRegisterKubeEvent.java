/*
 * Collects the code definitions that scripts declare while a register event is posted, and checks
 * each call as it is made, throwing IllegalArgumentException with a readable reason on bad input.
 * effect and gradient append to the effect list, color and outline append to their own lists, and
 * outlineColor keeps only the last value set. Keys pass through parseKey, and colors pass through
 * parseColors and parseColor. Effect specs are also checked with InlineEffects.define before they
 * are stored. build is called after posting and snapshots everything into one Definitions value.
 */
package net.miterix.chromatic_codes.kubejs;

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

public class ChromaticRegisterKubeEvent implements KubeEvent {

	/**
	 * Seven stops that start and end on red; 'rainbow' returns this immutable list as it is.
	 */
	private static final List<Integer> RAINBOW = List.of(
			0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF,
			0x0000FF, 0xFF00FF, 0xFF0000
	);

	private final List<ScriptedCodes.Fx> effects = new ArrayList<>();
	private final List<ScriptedCodes.ColorDef> colors = new ArrayList<>();
	private final List<ScriptedCodes.OutlineDef> outlines = new ArrayList<>();
	/**
	 * Stays null unless a script calls outlineColor, and build passes the null through.
	 */
	@Nullable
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
		var k = parseKey(key);

		// Only an object spec, which arrives as a Map, is accepted; any other value reaches the
		// throw at the end.
		if (spec instanceof Map<?, ?> m) {
			// Lowercased, so 'Wave' and 'wave' are treated the same; a missing value becomes
			// "none".
			String movement = m.get("movement") == null ? "none" : String.valueOf(m.get("movement")).toLowerCase();
			var cols = parseColors(m.get("colors"));
			float colorSpeed = m.get("colorSpeed") == null ? 1f : number(m.get("colorSpeed"), "colorSpeed");
			// Left null when absent, so the stored definition carries no speed and the movement's
			// own default can apply.
			Float moveSpeed = m.get("moveSpeed") == null ? null : number(m.get("moveSpeed"), "moveSpeed");

			// define serves only as a validator here, and its return value is discarded. The
			// reason is chosen in order: 'outline' first, then an unknown movement, and otherwise
			// the colors or speeds.
			if (InlineEffects.define(movement, colorSpeed, moveSpeed, cols) == null) {
				var why = movement.equals("outline")
						? "'outline' isn't an effect here, use event.outline(key)"
						: !MovementRegistry.has(movement)
								? "unknown movement '" + movement + "' (valid: " + sorted() + ")"
								: "colors must have 1-16 entries and speeds must be finite numbers";
				throw new IllegalArgumentException("Invalid chromatic effect '" + key + "': " + why);
			}

			// The font is checked only after the movement and colors have passed.
			String font = m.get("font") == null ? null : String.valueOf(m.get("font")).trim();
			if (font != null && ChromaticAPI.getBaseFontByName(font) == null) {
				throw new IllegalArgumentException("Invalid chromatic effect '" + key + "': unknown font '" + font + "' (valid: " + ChromaticAPI.getBaseFontNames() + ")");
			}

			// List.copyOf keeps later changes to the parsed list out of the stored definition.
			effects.add(new ScriptedCodes.Fx(k.name, k.named, movement, colorSpeed, moveSpeed, List.copyOf(cols), font));
			return;
		}

		throw new IllegalArgumentException("effect('" + key + "', spec): spec must be an object like { movement: 'wave', colors: ['#ff0000', '#0000ff'] }");
	}

	@Info("""
			Shorthand for a static (non-scrolling) color gradient: `event.gradient('[sunrise]', ['#ff9a3c', '#ff3c7a'])`.
			""")
	public void gradient(String key, Object colors) {
		var k = parseKey(key);
		var cols = parseColors(colors);

		// Movement "none" with colorSpeed 0 gives a gradient that doesn't scroll, so only the
		// color count can make this fail.
		if (InlineEffects.define("none", 0f, null, cols) == null) {
			throw new IllegalArgumentException("Invalid chromatic gradient '" + key + "': need 1-16 colors");
		}

		effects.add(new ScriptedCodes.Fx(k.name, k.named, "none", 0f, null, List.copyOf(cols), null));
	}

	@Info("Defines a plain color code: `event.color('[gt_blue]', '#2a6bff')`.")
	public void color(String key, Object rgb) {
		var k = parseKey(key);
		colors.add(new ScriptedCodes.ColorDef(k.name, k.named, parseColor(rgb)));
	}

	@Info("""
			Makes a code an outline modifier, like the config's [formatting] outline codes:
			`&[name]` outlines with the outline color, `&[name:RRGGBB]` with a specific one.
			""")
	public void outline(String key) {
		var k = parseKey(key);

		// Named keys with ':' are already refused by parseKey, since ':' separates the name from a
		// color in &[name:RRGGBB].
		if (k.named && k.name.contains(":")) {
			throw new IllegalArgumentException("Outline names can't contain ':'");
		}

		outlines.add(new ScriptedCodes.OutlineDef(k.name, k.named));
	}

	@Info("Sets the default outline color used when an outline code doesn't specify one.")
	public void outlineColor(Object rgb) {
		this.outlineColor = parseColor(rgb);
	}

	/**
	 * Each call copies the current lists, so later calls on the event don't change a Definitions
	 * already returned.
	 */
	public ScriptedCodes.Definitions build() {
		return new ScriptedCodes.Definitions(List.copyOf(effects), List.copyOf(colors), List.copyOf(outlines), outlineColor);
	}

	private record Key(String name, boolean named) {
	}

	/**
	 * Examples: "[ember]" gives Key("ember", true), and "Q" is checked as 'q' but stored as "Q".
	 * "[]" is rejected because it is under 3 characters long, and "ab" is rejected because it is
	 * neither a single character nor bracketed.
	 */
	private static Key parseKey(String key) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("Chromatic code key can't be empty");
		}

		if (key.length() > 1) {
			if (key.startsWith("[") && key.endsWith("]") && key.length() >= 3) {
				String name = key.substring(1, key.length() - 1);
				if (name.contains("]") || name.contains("[") || name.contains("§") || name.contains(":") || name.startsWith("~")) {
					throw new IllegalArgumentException("Invalid chromatic name '" + key + "': no brackets, '§', ':' and it can't start with '~' (that's inline syntax)");
				}
				return new Key(name, true);
			}

			throw new IllegalArgumentException("Invalid chromatic code key '" + key + "': use a single character ('q') or a bracketed name ('[ember]')");
		}

		char c = Character.toLowerCase(key.charAt(0));
		// Case is folded before this check, so 'A' and 'K' are refused just like 'a' and 'k'.
		if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'k' && c <= 'o') || c == 'r' || c == 'x' || c == '&' || c == '§' || c == '[' || c == ']') {
			throw new IllegalArgumentException("Chromatic code '" + key + "' collides with vanilla/formatting syntax (0-9, a-f, k-o, r, x, &, §, [ ]). Pick another character or use a [name].");
		}

		return new Key(String.valueOf(key.charAt(0)), false);
	}

	private static List<Integer> parseColors(@Nullable Object o) {
		if (o == null) {
			throw new IllegalArgumentException("Missing 'colors'");
		}

		// A single string or number becomes a one-entry list.
		if (o instanceof CharSequence cs) {
			String s = cs.toString().trim();
			if (s.equalsIgnoreCase("rainbow")) {
				return RAINBOW;
			}
			return Collections.singletonList(parseColor(s));
		}

		if (o instanceof Number) {
			return Collections.singletonList(parseColor(o));
		}

		// Each entry is parsed, but the list's length isn't checked here; the callers' define
		// checks the 1-16 bound.
		if (o instanceof List<?> list) {
			List<Integer> out = new ArrayList<>(list.size());
			for (Object item : list) {
				out.add(parseColor(item));
			}
			return out;
		}

		throw new IllegalArgumentException("'colors' must be an array of colors or 'rainbow', got " + o);
	}

	private static int parseColor(@Nullable Object o) {
		if (o instanceof Number n) {
			// Only the low 24 bits are kept, so 0x1FF0000 becomes 0xFF0000 and any alpha byte is
			// dropped.
			return (int) n.longValue() & 0xFFFFFF;
		}

		if (o instanceof CharSequence cs) {
			String h = cs.toString().trim();
			if (h.startsWith("#")) {
				h = h.substring(1);
			} else if (h.startsWith("0x") || h.startsWith("0X")) {
				h = h.substring(2);
			}

			// Short form expands each digit, so '#f80' becomes 'ff8800'.
			if (h.length() == 3) {
				h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
			}

			// Six characters that aren't valid hex raise NumberFormatException and fall through to
			// the shared error below, as do other lengths and null.
			if (h.length() == 6) {
				try {
					return Integer.parseInt(h, 16);
				} catch (NumberFormatException ignored) {
					// handled below
				}
			}
		}

		throw new IllegalArgumentException("Invalid color '" + o + "': use '#RRGGBB', 'RRGGBB', '#RGB' or a number");
	}

	/**
	 * Only actual numbers are accepted, and numeric strings such as "1.5" are refused.
	 */
	private static float number(Object o, String what) {
		if (o instanceof Number n) {
			return n.floatValue();
		}
		throw new IllegalArgumentException("'" + what + "' must be a number, got " + o);
	}

	private static List<String> sorted() {
		return ChromaticJS.movements();
	}

}
