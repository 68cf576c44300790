// Stand-in for Minecraft's VertexConsumer: instead of filling a GPU buffer it records each vertex
// (position, colour, uv, light) so drawn text can be printed and checked.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
    public static final class Vertex {
        public float x, y, z, r, g, b, a, u, v;
        public int light;

        /** The colour as 0xRRGGBB. */
        public int rgb() {
            return Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
        }
    }

    public final List<Vertex> vertices = new ArrayList<>();

    private Vertex last() {
        return vertices.get(vertices.size() - 1);
    }

    public VertexConsumer addVertex(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
        Vertex v = new Vertex();
        v.x = p.x;
        v.y = p.y;
        v.z = p.z;
        vertices.add(v);
        return this;
    }

    public VertexConsumer setColor(float r, float g, float b, float a) {
        Vertex v = last();
        v.r = r;
        v.g = g;
        v.b = b;
        v.a = a;
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    public VertexConsumer setLight(int light) {
        last().light = light;
        return this;
    }
}
