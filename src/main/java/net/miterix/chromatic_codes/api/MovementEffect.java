package net.miterix.chromatic_codes.api;

import java.util.List;

/**
 * The effect of a movement: its colours painted as a gradient along the text, scrolling at
 * {@code colorSpeed}, plus the movement's geometry at {@code moveSpeed}. Time comes from the clock.
 */
public class MovementEffect implements IChromaticEffect {
    /** Pixels of text that the colours span once (MixinBakedGlyph samples within the same period). */
    private static final float PERIOD = 160f;

    private final String movement;
    private final float colorSpeed;
    private final float moveSpeed;
    private final int color;
    /** Evenly spaced stops; null for one colour. */
    private final GlyphGradient stops;

    public MovementEffect(String movement, float colorSpeed, float moveSpeed, List<Integer> colors) {
        this.movement = movement;
        this.colorSpeed = colorSpeed;
        this.moveSpeed = moveSpeed;
        this.color = colors.get(0);
        float[] offsets = new float[colors.size()];
        int[] rgb = new int[colors.size()];
        for (int i = 0; i < rgb.length; i++) {
            offsets[i] = rgb.length == 1 ? 0f : i / (rgb.length - 1f);
            rgb[i] = colors.get(i);
        }
        this.stops = rgb.length == 1 ? null : new GlyphGradient(0f, 0f, 1f, 0f, 1f, 1f, offsets, rgb);
    }

    /** Seconds on the effects' clock. */
    protected static double time() {
        return System.nanoTime() / 1e9;
    }

    public float getMoveSpeed() {
        return moveSpeed;
    }

    /** The gradient repeats every {@link #PERIOD} pixels and moves half a period a second per unit of colorSpeed. */
    @Override
    public int getRenderColor(int originalColor, float x, float y) {
        if (stops == null) {
            return color;
        }
        double pos = x / PERIOD - time() * colorSpeed * 0.5;
        return stops.sample((float) (pos - Math.floor(pos)));
    }

    @Override
    public float getXOffset(float x, float y) {
        return 0f;
    }

    @Override
    public float getYOffset(float x, float y) {
        return switch (movement) {
            case "wave" -> (float) Math.sin(x * 0.25 - time() * moveSpeed * 4) * 1.5f;
            case "bounce" -> -(float) Math.abs(Math.sin(x * 0.1 + time() * moveSpeed * 3)) * 2f;
            // slant: the text climbs moveSpeed pixels per pixel of x, within each colour period.
            case "slant" -> -moveSpeed * (x % PERIOD);
            default -> 0f;
        };
    }

    // shear: glyphs are stretched sideways by moveSpeed of their width.
    @Override
    public float getScaleX(float x, float y) {
        return movement.equals("shear") ? 1f + moveSpeed : 1f;
    }

    @Override
    public boolean isPassthrough() {
        return isOutline();
    }

    @Override
    public boolean isOutline() {
        return movement.equals("outline");
    }

    @Override
    public int getOutlineColor() {
        return color;
    }

    @Override
    public boolean isVolumetric() {
        return movement.equals("3d");
    }

    @Override
    public int getVolumetricLayers() {
        return isVolumetric() ? Math.max(0, Math.round(moveSpeed)) : 0;
    }

    @Override
    public boolean isStatic() {
        return stops == null || colorSpeed == 0f;
    }

    @Override
    public boolean isAnimated() {
        return !isStatic() || movement.equals("wave") || movement.equals("bounce");
    }
}
