package net.miterix.chromatic_codes.kubejs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.api.ChromaticEffectsRegistry;
import net.miterix.chromatic_codes.api.InlineEffects;
import net.miterix.chromatic_codes.api.MovementRegistry;

@SuppressWarnings("unused")
public final class ChromaticJS {

	private ChromaticJS() {
	}

	/**
	 * All valid movement names, sorted.
	 */
	public static List<String> movements() {
		// The ids are copied before sorting, so the registry's collection is never reordered and
		// each call returns a fresh list.
		List<String> ids = new ArrayList<>(MovementRegistry.ids());
		Collections.sort(ids);
		return ids;
	}

	/**
	 * Font names usable in {@code effect(..., { font })}, sorted.
	 */
	public static List<String> fonts() {
		List<String> names = new ArrayList<>(ChromaticAPI.getBaseFontNames());
		Collections.sort(names);
		return names;
	}

	/**
	 * Parses a user string with &-codes and the registered custom effects.
	 */
	public static Component text(String raw) {
		return ChromaticEffectsRegistry.parseCustomEffects(raw);
	}

	/**
	 * Applies an inline effect definition to a text: {@code Chromatic.inline('~wave:16ffff,ff6bd6', "hello")}.
	 * Accepts an optional leading '~'. Throws on an invalid definition.
	 */
	public static MutableComponent inline(String spec, String text) {
		// Only one leading '~' is stripped, so '~~wave' hands '~wave' to the parser.
		String body = spec.startsWith("~") ? spec.substring(1) : spec;
		ResourceLocation font = InlineEffects.parseDefinition(body);
		if (font == null) {
			// The message lists the valid movements so a script author can correct the spec from
			// the error alone.
			throw new IllegalArgumentException("Invalid chromatic inline definition '" + spec + "'. Movements: " + movements());
		}

		// The cast selects the TextColor overload of withColor, because a bare null would match
		// several overloads; null leaves the color unset on this style.
		return Component.literal(text).withStyle(style -> style.withFont(font).withColor((TextColor) null));
	}

}
