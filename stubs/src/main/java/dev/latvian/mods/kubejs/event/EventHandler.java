// Stand-in for KubeJS's EventHandler: holds the script functions listening to one event and calls
// them when the event is posted; an error in a handler is logged with the script's name and line.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public final class EventHandler {
    private record Listener(ScriptType type, Function function, Scriptable scope) {
    }

    public final String name;
    public final ScriptType scriptType;
    private final List<Listener> listeners = new ArrayList<>();

    EventHandler(String name, ScriptType scriptType) {
        this.name = name;
        this.scriptType = scriptType;
    }

    public synchronized void listen(ScriptType type, Function function, Scriptable scope) {
        listeners.add(new Listener(type, function, scope));
    }

    /** Forgets the listeners of scripts of this type, before they are loaded again. */
    public synchronized void clear(ScriptType type) {
        listeners.removeIf(l -> l.type == type);
    }

    public synchronized void post(ScriptType type, KubeEvent event) {
        try (Context cx = ScriptManager.enter()) {
            for (Listener l : listeners) {
                if (l.type != type) continue;
                try {
                    l.function.call(cx, l.scope, l.scope, new Object[]{Context.javaToJS(event, l.scope)});
                } catch (RhinoException e) {
                    ScriptManager.LOGGER.error("Error in '{}': {}#{}: {}", name, e.sourceName(), e.lineNumber(), e.details());
                }
            }
        }
    }
}
