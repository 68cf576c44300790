// Stand-in for NeoForge's PlayerEvent, posted on the game bus by the server.
package net.neoforged.neoforge.event.entity.player;

import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {
    private final Object player;

    protected PlayerEvent(Object player) {
        this.player = player;
    }

    public Object getEntity() {
        return player;
    }

    /** A player has logged in to the server. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Object player) {
            super(player);
        }
    }
}
