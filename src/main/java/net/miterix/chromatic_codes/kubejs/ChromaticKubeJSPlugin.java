/*
 * Connects the chromatic code system to the scripting mod: it registers the ChromaticEvents group,
 * exposes ChromaticJS to scripts under the name "Chromatic", and opens the API packages to
 * non-server scripts. After each script type finishes loading, it posts the matching register
 * event on a fresh ChromaticRegisterKubeEvent. It then hands the built definitions to
 * ScriptedCodes.applyClient for client scripts or to ChromaticNetwork.setServerDefinitions for
 * server scripts.
 */
package net.miterix.chromatic_codes.kubejs;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import net.miterix.chromatic_codes.api.ScriptedCodes;
import net.miterix.chromatic_codes.network.ChromaticNetwork;

public class ChromaticKubeJSPlugin implements KubeJSPlugin {

	@Override
	public void registerEvents(EventGroupRegistry registry) {
		registry.register(ChromaticEvents.GROUP);
	}

	@Override
	public void registerBindings(BindingRegistry bindings) {
		bindings.add("Chromatic", ChromaticJS.class);
	}

	@Override
	public void registerClasses(ClassFilter filter) {
		// Only non-server scripts may access the API classes; server scripts stay sandboxed.
		if (filter.scriptType != ScriptType.SERVER) {
			filter.allow("net.miterix.chromatic_codes.ChromaticAPI");
			filter.allow("net.miterix.chromatic_codes.api");
		}
	}

	@Override
	public void afterScriptsLoaded(ScriptManager manager) {
		if (manager.scriptType == ScriptType.CLIENT) {
			// Client-only definitions
			var clientEvent = new ChromaticRegisterKubeEvent();
			ChromaticEvents.CLIENT_REGISTER.post(ScriptType.CLIENT, clientEvent);
			ScriptedCodes.applyClient(clientEvent.build());
			return;
		}

		// Any other script type posts nothing.
		if (manager.scriptType != ScriptType.SERVER) {
			return;
		}

		var event = new ChromaticRegisterKubeEvent();
		ChromaticEvents.REGISTER.post(ScriptType.SERVER, event);
		ChromaticNetwork.setServerDefinitions(event.build());
	}

}
