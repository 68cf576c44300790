package net.miterix.chromatic_codes.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.miterix.chromatic_codes.ChromaticAPI;
import net.miterix.chromatic_codes.api.GlyphGradient;
import net.miterix.chromatic_codes.api.IChromaticEffect;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces vanilla's flat glyph quad while a chromatic effect is active.
 * Effects with a {@link GlyphGradient} are drawn as a 4x4 mesh of sub-quads,
 * each vertex coloured from the gradient; other effects are drawn as a single
 * quad scaled around the glyph centre with colours sampled at its left and
 * right edges.
 */
@Mixin(BakedGlyph.class)
public abstract class MixinBakedGlyph {
	@Shadow
	@Final
	private float left;
	@Shadow
	@Final
	private float right;
	@Shadow
	@Final
	private float up;
	@Shadow
	@Final
	private float down;
	@Shadow
	@Final
	private float u0;
	@Shadow
	@Final
	private float u1;
	@Shadow
	@Final
	private float v0;
	@Shadow
	@Final
	private float v1;

	/**
	 * Runs before vanilla's render. Returning without cancelling lets vanilla draw its flat quad,
	 * and cancelling replaces that quad entirely.
	 */
	@Inject(method = "render", at = @At("HEAD"), cancellable = true, remap = false)
	private void phoenix$renderTrueGradient(
		boolean italic, float x, float y, Matrix4f matrix, VertexConsumer buffer,
		float red, float green, float blue, float alpha, int packedLight, CallbackInfo ci
	) {
		IChromaticEffect effect = ChromaticAPI.getCurrentEffect();
		// With no active effect, every glyph keeps vanilla rendering.
		if (effect == null) return;

		// Near-black vanilla colour marks the drop-shadow copy.
		boolean shadowPass = red < 0.3f && green < 0.3f && blue < 0.3f;
		// Outline and 3d copies go behind the glyph, in the main pass only (not under its shadow).
		if (!shadowPass) {
			if (effect.isOutline()) {
				int oc = effect.getOutlineColor();
				for (int i = 0; i < 9; i++) {
					if (i != 4) phoenix$copy(x + i % 3 - 1, y + i / 3 - 1, matrix, buffer, ((oc >> 16) & 0xFF) / 255.0f, ((oc >> 8) & 0xFF) / 255.0f, (oc & 0xFF) / 255.0f, alpha, packedLight);
				}
			}
			// Deeper layers are darker: from half the glyph's brightness down towards black.
			int layers = effect.isVolumetric() ? effect.getVolumetricLayers() : 0;
			for (int layer = layers; layer >= 1; layer--) {
				float shade = 0.5f * (1.0f - layer / (layers + 1.0f));
				phoenix$copy(x + layer * 0.5f, y + layer * 0.5f, matrix, buffer, red * shade, green * shade, blue * shade, alpha, packedLight);
			}
		}

		GlyphGradient gradient = effect.getGlyphGradient();
		if (gradient != null) {
			// Cancel before emitting vertices so vanilla's quad is not also added under the mesh.
			ci.cancel();
			float gScaleX = effect.getScaleX(x, y);
			float gScaleY = effect.getScaleY(x, y);
			float gUniform = effect.getScale(x, y);
			if (gUniform != 1.0F) {
				gScaleX = gUniform;
				gScaleY = gUniform;
			}
			// Shadow copies are drawn at a quarter of the gradient brightness, so a 255 channel
			// becomes about 64.
			phoenix$renderGradientGlyph(gradient, italic, x, y, matrix, buffer, alpha, packedLight, shadowPass ? 0.25f : 1.0f, gScaleX, gScaleY);
			return;
		}

		boolean passthrough = effect.isPassthrough();
		// Passthrough effects draw every glyph, even pitch-black ones; other
		// effects leave glyphs whose vanilla colour is near-black to vanilla —
		// those are drop-shadow copies.
		if (!passthrough && shadowPass) return;

		ci.cancel();

		// A uniform scale other than 1 overrides the per-axis scales.
		float scaleX = effect.getScaleX(x, y);
		float scaleY = effect.getScaleY(x, y);
		float uniformScale = effect.getScale(x, y);
		if (uniformScale != 1.0F) {
			scaleX = uniformScale;
			scaleY = uniformScale;
		}

		// Character centre in absolute coordinates.
		float centerX = x + (this.left + this.right) / 2.0f;
		float centerY = y + (this.up + this.down) / 2.0f;
		float charHalfWidth = (this.right - this.left) / 2.0f;
		float charHalfHeight = (this.down - this.up) / 2.0f;

		float finalXL = centerX - charHalfWidth * scaleX;
		float finalXR = centerX + charHalfWidth * scaleX;
		float finalYUp = centerY - charHalfHeight * scaleY;
		float finalYDown = centerY + charHalfHeight * scaleY;

		float rL;
		float rR;
		float gL;
		float gR;
		float bL;
		float bR;
		if (passthrough) {
			// Every glyph draws at its own colour (vanilla red/green/blue),
			// so only the position warp differs.
			rL = rR = red;
			gL = gR = green;
			bL = bR = blue;
		} else {
			// Sample the effect colour at this glyph's local edges so the
			// colours read as a continuous wave across the string.
			float localizedX = x % 160.0f;
			int colorL = effect.getRenderColor(0, localizedX + this.left, y);
			int colorR = effect.getRenderColor(0, localizedX + this.right, y);
			rL = ((colorL >> 16) & 0xFF) / 255.0f;
			gL = ((colorL >> 8) & 0xFF) / 255.0f;
			bL = (colorL & 0xFF) / 255.0f;
			rR = ((colorR >> 16) & 0xFF) / 255.0f;
			gR = ((colorR >> 8) & 0xFF) / 255.0f;
			bR = (colorR & 0xFF) / 255.0f;
		}

		// Italic shears by shifting the top and bottom edges by different amounts, which slants
		// the quad.
		float italicTop = italic ? 1.0f - 0.25f * this.up : 0.0f;
		float italicBottom = italic ? 1.0f - 0.25f * this.down : 0.0f;

		// Vertex order is top-left, bottom-left, bottom-right, top-right. The left pair takes the
		// left colour and the right pair the right colour.
		buffer.addVertex(matrix, finalXL + italicTop, finalYUp, 0.0f)
			.setColor(rL, gL, bL, alpha)
			.setUv(this.u0, this.v0)
			.setLight(packedLight);
		buffer.addVertex(matrix, finalXL + italicBottom, finalYDown, 0.0f)
			.setColor(rL, gL, bL, alpha)
			.setUv(this.u0, this.v1)
			.setLight(packedLight);
		buffer.addVertex(matrix, finalXR + italicBottom, finalYDown, 0.0f)
			.setColor(rR, gR, bR, alpha)
			.setUv(this.u1, this.v1)
			.setLight(packedLight);
		buffer.addVertex(matrix, finalXR + italicTop, finalYUp, 0.0f)
			.setColor(rR, gR, bR, alpha)
			.setUv(this.u1, this.v0)
			.setLight(packedLight);
	}

	/** A flat copy of the glyph at (x, y) in one colour. */
	@Unique
	private void phoenix$copy(float x, float y, Matrix4f matrix, VertexConsumer buffer, float r, float g, float b, float alpha, int packedLight) {
		buffer.addVertex(matrix, x + this.left, y + this.up, 0.0f).setColor(r, g, b, alpha).setUv(this.u0, this.v0).setLight(packedLight);
		buffer.addVertex(matrix, x + this.left, y + this.down, 0.0f).setColor(r, g, b, alpha).setUv(this.u0, this.v1).setLight(packedLight);
		buffer.addVertex(matrix, x + this.right, y + this.down, 0.0f).setColor(r, g, b, alpha).setUv(this.u1, this.v1).setLight(packedLight);
		buffer.addVertex(matrix, x + this.right, y + this.up, 0.0f).setColor(r, g, b, alpha).setUv(this.u1, this.v0).setLight(packedLight);
	}

	@Unique
	private void phoenix$renderGradientGlyph(
		GlyphGradient gradient, boolean italic, float x, float y,
		Matrix4f matrix, VertexConsumer buffer, float alpha, int packedLight,
		float shade, float scaleX, float scaleY
	) {
		// 4x4 gives 16 sub-quads, or 64 vertices per glyph, each coloured at its own point.
		int n = 4;
		for (int row = 0; row < n; row++) {
			float t0 = row / (float) n;
			float t1 = (row + 1) / (float) n;
			for (int col = 0; col < n; col++) {
				float s0 = col / (float) n;
				float s1 = (col + 1) / (float) n;
				// Same winding as the flat quad, so every sub-quad is drawn the same way.
				phoenix$gradientVertex(gradient, italic, x, y, matrix, buffer, alpha, packedLight, shade, scaleX, scaleY, s0, t0);
				phoenix$gradientVertex(gradient, italic, x, y, matrix, buffer, alpha, packedLight, shade, scaleX, scaleY, s0, t1);
				phoenix$gradientVertex(gradient, italic, x, y, matrix, buffer, alpha, packedLight, shade, scaleX, scaleY, s1, t1);
				phoenix$gradientVertex(gradient, italic, x, y, matrix, buffer, alpha, packedLight, shade, scaleX, scaleY, s1, t0);
			}
		}
	}

	@Unique
	private void phoenix$gradientVertex(
		GlyphGradient gradient, boolean italic, float x, float y,
		Matrix4f matrix, VertexConsumer buffer, float alpha, int packedLight,
		float shade, float scaleX, float scaleY, float s, float t
	) {
		float dx = this.left + (this.right - this.left) * s;
		float dy = this.up + (this.down - this.up) * t;
		float shear = italic ? 1.0f - 0.25f * dy : 0.0f;

		// The gradient is sampled in glyph-local units with y measured upward from the gradient's
		// baseline.
		int color = gradient.colorAt(dx, gradient.baseline() - dy);

		float midX = (this.left + this.right) / 2.0f;
		float midY = (this.up + this.down) / 2.0f;
		// Offsets are scaled about the glyph centre. The italic shear is added after scaling, so
		// the slant does not grow with scale.
		float px = x + midX + (dx - midX) * scaleX + shear;
		float py = y + midY + (dy - midY) * scaleY;

		buffer.addVertex(matrix, px, py, 0.0f)
			.setColor(((color >> 16) & 0xFF) / 255.0f * shade,
				((color >> 8) & 0xFF) / 255.0f * shade,
				(color & 0xFF) / 255.0f * shade, alpha)
			.setUv(this.u0 + (this.u1 - this.u0) * s, this.v0 + (this.v1 - this.v0) * t)
			.setLight(packedLight);
	}
}
