/*
 * Maps each movement name to a factory that builds its effect from a colour speed, a move speed
 * and a colour list. The static block fills the map once: seven names build a MovementEffect of
 * the same name, "size" puts a ScaleEffect over a plain "none" effect, and "spacing" builds a
 * LetterSpacingEffect. Callers check a name with has, or list names with ids, and then call
 * create.
 */
package net.miterix.chromatic_codes.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.miterix.chromatic_codes.api.effects.LetterSpacingEffect;
import net.miterix.chromatic_codes.api.effects.ScaleEffect;
import net.miterix.chromatic_codes.api.effects.TransformLayerEffect;

/** The movements that inline and scripted effects name, and the effect each one makes. */
public final class MovementRegistry {
    @FunctionalInterface
    private interface Factory {
        IChromaticEffect create(float colorSpeed, float moveSpeed, List<Integer> colors);
    }

    /**
     * A TreeMap, so ids yields the names in alphabetical order.
     */
    private static final Map<String, Factory> MOVEMENTS = new TreeMap<>();

    static {
        for (String m : List.of("none", "wave", "bounce", "slant", "shear", "3d", "outline")) {
            // Each lambda captures its own m, so the name "wave" builds a MovementEffect whose
            // movement is "wave".
            MOVEMENTS.put(m, (cs, ms, colors) -> new MovementEffect(m, cs, ms, colors));
        }
        MOVEMENTS.put("size", (cs, ms, colors) -> new TransformLayerEffect(new MovementEffect("none", cs, ms, colors), new ScaleEffect(ms)));
        MOVEMENTS.put("spacing", LetterSpacingEffect::new);
    }

    private MovementRegistry() {
    }

    public static boolean has(String movement) {
        return MOVEMENTS.containsKey(movement);
    }

    public static Set<String> ids() {
        return MOVEMENTS.keySet();
    }

    /** The movement's effect, or null for an unknown movement. */
    public static IChromaticEffect create(String movement, float colorSpeed, float moveSpeed, List<Integer> colors) {
        Factory factory = MOVEMENTS.get(movement);
        // An unknown name returns null instead of throwing.
        return factory == null ? null : factory.create(colorSpeed, moveSpeed, colors);
    }
}
