/*
 * Carries scripted code definitions from server to client over one optional custom payload
 * channel. The server keeps its current definitions in a static field. sendTo pushes them only to
 * players whose connection has the channel. The payload writes and reads its fields by hand in a
 * fixed order and caps the list lengths on both sides. The client hands the decoded definitions to
 * ScriptedCodes.apply on its main thread.
 */
package net.miterix.chromatic_codes.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.chromatic_codes.PhoenixChromaticCodes;
import net.miterix.chromatic_codes.api.ScriptedCodes;

public final class ChromaticNetwork {
	private static final String PROTOCOL = "1";
	/**
	 * Starts as EMPTY, and the only setter maps null to EMPTY, so sendTo never wraps null;
	 * volatile makes a new value visible to whichever thread sends next.
	 */
	private static volatile ScriptedCodes.Definitions serverDefinitions = ScriptedCodes.Definitions.EMPTY;

	private ChromaticNetwork() {
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// optional() lets a connection proceed when the other side lacks this channel; both sides
		// register under the same version string.
		event.registrar(PROTOCOL).optional()
			.playToClient(SyncPayload.TYPE, SyncPayload.STREAM_CODEC, SyncPayload::handle);
	}

	public static void setServerDefinitions(ScriptedCodes.Definitions defs) {
		serverDefinitions = defs == null ? ScriptedCodes.Definitions.EMPTY : defs;
	}

	public static void sendTo(ServerPlayer player) {
		// The channel is optional, so clients without it are skipped rather than sent a payload
		// they cannot read.
		if (!player.connection.hasChannel(SyncPayload.TYPE)) {
			return;
		}
		PacketDistributor.sendToPlayer(player, new SyncPayload(serverDefinitions));
	}

	public record SyncPayload(ScriptedCodes.Definitions defs) implements CustomPacketPayload {
		public static final Type<SyncPayload> TYPE = new Type<>(PhoenixChromaticCodes.id("sync"));
		public static final StreamCodec<FriendlyByteBuf, SyncPayload> STREAM_CODEC =
			StreamCodec.of((buf, payload) -> encode(buf, payload), buf -> decode(buf));

		private static final int MAX_ENTRIES = 4096;
		private static final int MAX_COLORS = 64;

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		/**
		 * Field order and types must match decode exactly. Lists past the caps that decode reads
		 * (MAX_ENTRIES, MAX_COLORS) are cut to them.
		 */
		public static void encode(FriendlyByteBuf buf, SyncPayload p) {
			ScriptedCodes.Definitions d = p.defs;
			List<ScriptedCodes.Fx> effects = capped(d.effects(), MAX_ENTRIES);
			buf.writeVarInt(effects.size());
			for (ScriptedCodes.Fx fx : effects) {
				buf.writeUtf(fx.key());
				buf.writeBoolean(fx.named());
				buf.writeUtf(fx.movement());
				buf.writeFloat(fx.colorSpeed());
				buf.writeBoolean(fx.moveSpeed() != null);
				// The float is written even when moveSpeed is null, with 0 as filler, so every
				// entry has the same layout; the flag before it tells decode whether to keep the
				// value.
				buf.writeFloat(fx.moveSpeed() != null ? fx.moveSpeed().floatValue() : 0.0f);
				List<Integer> colors = capped(fx.colors(), MAX_COLORS);
				buf.writeVarInt(colors.size());
				for (int c : colors) buf.writeInt(c);
				buf.writeBoolean(fx.font() != null);
				// A null font goes out as a false flag followed by an empty string; decode reads
				// the string and then drops it.
				buf.writeUtf(fx.font() != null ? fx.font() : "");
			}
			List<ScriptedCodes.ColorDef> colors = capped(d.colors(), MAX_ENTRIES);
			buf.writeVarInt(colors.size());
			for (ScriptedCodes.ColorDef c : colors) {
				buf.writeUtf(c.key());
				buf.writeBoolean(c.named());
				buf.writeInt(c.rgb());
			}
			List<ScriptedCodes.OutlineDef> outlines = capped(d.outlines(), MAX_ENTRIES);
			buf.writeVarInt(outlines.size());
			for (ScriptedCodes.OutlineDef o : outlines) {
				buf.writeUtf(o.key());
				buf.writeBoolean(o.named());
			}
			buf.writeBoolean(d.outlineColor() != null);
			buf.writeInt(d.outlineColor() != null ? d.outlineColor().intValue() : 0);
		}

		private static <T> List<T> capped(List<T> list, int max) {
			// Returns a view of the first max elements without copying, so 70 colors become 64 and
			// 10 stay 10.
			return list.subList(0, Math.min(list.size(), max));
		}

		public static SyncPayload decode(FriendlyByteBuf buf) {
			// The count from the stream is clamped to the same cap that encode applies.
			int fxCount = Math.min(buf.readVarInt(), MAX_ENTRIES);
			List<ScriptedCodes.Fx> effects = new ArrayList<>();
			for (int i = 0; i < fxCount; i++) {
				// readUtf refuses strings longer than the given maximum: 256 for keys, 64 for
				// movement and font names.
				String key = buf.readUtf(256);
				boolean named = buf.readBoolean();
				String movement = buf.readUtf(64);
				float colorSpeed = buf.readFloat();
				boolean hasMove = buf.readBoolean();
				float move = buf.readFloat();
				int n = Math.min(buf.readVarInt(), MAX_COLORS);
				List<Integer> colors = new ArrayList<>(n);
				for (int j = 0; j < n; j++) colors.add(buf.readInt());
				boolean hasFont = buf.readBoolean();
				String font = buf.readUtf(64);
				// The flags turn the always-read move and font values into null when the sender
				// had none.
				effects.add(new ScriptedCodes.Fx(key, named, movement, colorSpeed, hasMove ? Float.valueOf(move) : null, colors, hasFont ? font : null));
			}
			int colorCount = Math.min(buf.readVarInt(), MAX_ENTRIES);
			List<ScriptedCodes.ColorDef> colors = new ArrayList<>();
			for (int i = 0; i < colorCount; i++) {
				colors.add(new ScriptedCodes.ColorDef(buf.readUtf(256), buf.readBoolean(), buf.readInt()));
			}
			int outlineCount = Math.min(buf.readVarInt(), MAX_ENTRIES);
			List<ScriptedCodes.OutlineDef> outlines = new ArrayList<>();
			for (int i = 0; i < outlineCount; i++) {
				outlines.add(new ScriptedCodes.OutlineDef(buf.readUtf(256), buf.readBoolean()));
			}
			boolean hasOutlineColor = buf.readBoolean();
			int outlineColor = buf.readInt();
			// Because the flag is checked, an absent outline color decodes as null, not 0.
			return new SyncPayload(new ScriptedCodes.Definitions(effects, colors, outlines, hasOutlineColor ? Integer.valueOf(outlineColor) : null));
		}

		public static void handle(SyncPayload p, IPayloadContext ctx) {
			// Defers apply to the client's main thread, since payload handlers can be called off
			// it.
			ctx.enqueueWork(() -> ScriptedCodes.apply(p.defs));
		}
	}
}
