// Stand-in for Minecraft's BakedGlyph: a glyph placed in the atlas, drawn as one textured quad.
package net.minecraft.client.gui.font.glyphs;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public class BakedGlyph {
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;
    private final float left;
    private final float right;
    private final float up;
    private final float down;

    /**
     * Unlike Minecraft's BakedGlyph, this constructor takes no render types, only the texture
     * corners and the quad's edges, which render offsets from the pen position (x, y).
     */
    public BakedGlyph(float u0, float u1, float v0, float v1, float left, float right, float up, float down) {
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }

    public void render(boolean italic, float x, float y, Matrix4f matrix, VertexConsumer buffer,
                       float red, float green, float blue, float alpha, int packedLight) {
        float top = italic ? 1.0f - 0.25f * up : 0f;
        float bottom = italic ? 1.0f - 0.25f * down : 0f;
        buffer.addVertex(matrix, x + left + top, y + up, 0f).setColor(red, green, blue, alpha).setUv(u0, v0).setLight(packedLight);
        buffer.addVertex(matrix, x + left + bottom, y + down, 0f).setColor(red, green, blue, alpha).setUv(u0, v1).setLight(packedLight);
        buffer.addVertex(matrix, x + right + bottom, y + down, 0f).setColor(red, green, blue, alpha).setUv(u1, v1).setLight(packedLight);
        buffer.addVertex(matrix, x + right + top, y + up, 0f).setColor(red, green, blue, alpha).setUv(u1, v0).setLight(packedLight);
    }
}
