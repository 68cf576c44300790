// Stand-in for KubeJS's EventGroup: a named group of event handlers that scripts see as one object.
package dev.latvian.mods.kubejs.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import dev.latvian.mods.kubejs.script.ScriptType;

public final class EventGroup {
    public final String name;
    public final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    private EventHandler add(String name, ScriptType type) {
        EventHandler handler = new EventHandler(this.name + "." + name, type);
        handlers.put(name, handler);
        return handler;
    }

    /**
     * This stub ignores the event type supplier in both methods, while KubeJS keeps it on the
     * handler.
     */
    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return add(name, ScriptType.SERVER);
    }

    public EventHandler client(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return add(name, ScriptType.CLIENT);
    }
}
