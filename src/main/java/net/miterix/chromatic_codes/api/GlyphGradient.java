/*
 * Maps a glyph-pixel position to an RGB color on a linear gradient. colorAt scales pixels into
 * font units, projects the point onto the gradient line to get t, and sample interpolates between
 * color stops at t.
 */
package net.miterix.chromatic_codes.api;

import java.util.function.Supplier;

/** Shared math for every gradient style: {@code colorAt(xPx, yAbove)}. */
public final class GlyphGradient {

    /** Baseline-to-origin distance in glyph pixels. */
    public static final float BASELINE = 7f;

    /**
     * dx/dy is the gradient vector and invLenSq normalizes the projection so t is 0 at (x0,y0) and
     * 1 at (x1,y1); unitsPerPx converts glyph px to font units.
     */
    private final float x0, y0, dx, dy, invLenSq, unitsPerPx;
    private final float[] offsets;
    private final int[] rgb;
    /** Optional live (config-slider) Y offset; shifts the baseline. */
    private final Supplier<Float> yOffset;

    public GlyphGradient(
            float x0,
            float y0,
            float x1,
            float y1,
            float emPx,
            float unitsPerEm,
            float[] offsets,
            int[] rgb
    ) {
        this(x0, y0, x1, y1, emPx, unitsPerEm, offsets, rgb, null);
    }

    public GlyphGradient(
            float x0,
            float y0,
            float x1,
            float y1,
            float emPx,
            float unitsPerEm,
            float[] offsets,
            int[] rgb,
            Supplier<Float> yOffset
    ) {
        this.yOffset = yOffset;
        // Stops must pair one-to-one and be non-empty; sample also relies on offsets being
        // ascending.
        if (offsets.length != rgb.length || offsets.length == 0) {
            throw new IllegalArgumentException("stops");
        }
        this.x0 = x0;
        this.y0 = y0;
        this.dx = x1 - x0;
        this.dy = y1 - y0;
        this.invLenSq = 1f / (dx * dx + dy * dy);
        // With 1000 units per em at 10.5 px per em, one px is about 95.24 units.
        this.unitsPerPx = unitsPerEm / emPx;
        this.offsets = offsets.clone();
        this.rgb = rgb.clone();
    }

    /** Live baseline in glyph px: {@link #BASELINE} minus the current Y offset. */
    public float baseline() {
        Float o = yOffset == null ? null : yOffset.get();
        // A null supplier or a null supplied value counts as no offset.
        return BASELINE - (o == null ? 0f : o);
    }

    /** @param pxAboveBaseline vertical distance above the baseline, in glyph px */
    public int colorAt(float pxRight, float pxAboveBaseline) {
        float ux = pxRight * unitsPerPx;
        float uy = pxAboveBaseline * unitsPerPx;
        float t = ((ux - x0) * dx + (uy - y0) * dy) * invLenSq;
        return sample(t);
    }

    int sample(float t) {
        int last = offsets.length - 1;
        if (t <= offsets[0]) {
            return rgb[0];
        }
        if (t >= offsets[last]) {
            return rgb[last];
        }
        int i = 1;
        // Stops at the first offset not below t; t < offsets[last] guarantees it ends in bounds.
        while (offsets[i] < t) {
            i++;
        }
        float span = offsets[i] - offsets[i - 1];
        // Duplicate offsets give zero span, so the upper stop is used.
        float f = span <= 0f ? 1f : (t - offsets[i - 1]) / span;
        int a = rgb[i - 1];
        int b = rgb[i];
        // Per-channel lerp: red 0x00 to 0xFF at f=0.5 rounds 127.5 to 128.
        int r = Math.round((a >> 16 & 0xff) + ((b >> 16 & 0xff) - (a >> 16 & 0xff)) * f);
        int g = Math.round((a >> 8 & 0xff) + ((b >> 8 & 0xff) - (a >> 8 & 0xff)) * f);
        int bl = Math.round((a & 0xff) + ((b & 0xff) - (a & 0xff)) * f);
        return r << 16 | g << 8 | bl;
    }
}
