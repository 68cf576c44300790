/*
 * Registered on the client only, this listener empties ScriptedCodes on logout; the sync payload
 * fills ScriptedCodes again on each connection, so a later server starts from an empty set.
 */
package net.miterix.chromatic_codes.network;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.miterix.chromatic_codes.api.ScriptedCodes;

@EventBusSubscriber(modid = "phoenix_chromatic_codes", value = Dist.CLIENT)
public final class ChromaticClientEvents {
	private ChromaticClientEvents() {
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		// Forget the previous server's definitions so each session starts clean.
		ScriptedCodes.clear();
	}
}
