package net.miterix.chromatic_codes.api.effects;

import java.util.List;

import net.miterix.chromatic_codes.api.MovementEffect;

/** The {@code spacing} movement: painted colours, and {@code moveSpeed} extra pixels of advance per glyph. */
public class LetterSpacingEffect extends MovementEffect {
    public LetterSpacingEffect(float colorSpeed, float moveSpeed, List<Integer> colors) {
        super("spacing", colorSpeed, moveSpeed, colors);
    }

    /** Extra advance per glyph, in pixels (MixinFontSet adds it). */
    public float getSpacingCushion() {
        return getMoveSpeed();
    }
}
