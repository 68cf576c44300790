// Stand-in for KubeJS's KubeJSPlugin: the hooks a mod's plugin implements.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptManager;

public interface KubeJSPlugin {
    default void registerEvents(EventGroupRegistry registry) {
    }

    default void registerBindings(BindingRegistry bindings) {
    }

    default void registerClasses(ClassFilter filter) {
    }

    default void afterScriptsLoaded(ScriptManager manager) {
    }
}
