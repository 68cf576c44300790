package net.miterix.chromatic_codes.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;

/**
 * Both handlers below share this group, and scripts only see it after the plugin registers it in
 * registerEvents.
 */
public interface ChromaticEvents {

	EventGroup GROUP = EventGroup.of("ChromaticEvents");

	/**
	 * Server script type: posted after server scripts load, the result becomes the server's definitions.
	 */
	EventHandler REGISTER = GROUP.server("register", () -> ChromaticRegisterKubeEvent.class);

	/**
	 * Client script type: posted after client scripts load, the result is applied as client-only definitions.
	 */
	EventHandler CLIENT_REGISTER = GROUP.client("clientRegister", () -> ChromaticRegisterKubeEvent.class);

}
