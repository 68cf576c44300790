/*
 * Server-side listeners push the current definitions to players, once on login and again to the
 * players covered by a datapack sync, so clients pick up definitions after a reload.
 */
package net.miterix.chromatic_codes.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "phoenix_chromatic_codes")
public final class ChromaticNetworkEvents {
	private ChromaticNetworkEvents() {
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Only ServerPlayer entities can be passed to sendTo, so other entity types are ignored.
		if (event.getEntity() instanceof ServerPlayer player) {
			ChromaticNetwork.sendTo(player);
		}
	}

	// Resend the definitions to every player affected by a datapack sync.
	@SubscribeEvent
	public static void onDatapackSync(OnDatapackSyncEvent event) {
		event.getRelevantPlayers().forEach(ChromaticNetwork::sendTo);
	}
}
