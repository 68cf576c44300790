// Stand-in for NeoForge's ClientPlayerNetworkEvent, posted on the game bus by the client.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client is logging out of a server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
