// Stand-in for KubeJS's ScriptManager: runs the scripts of one type with Rhino in one scope holding
// the plugins' event groups and bindings and a filtered Java.loadClass, then calls the plugins'
// afterScriptsLoaded. An error is logged with the script's name and line, and loading goes on.
package dev.latvian.mods.kubejs.script;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

public class ScriptManager {
    public static final Logger LOGGER = LogManager.getLogger("KubeJS");
    private static List<KubeJSPlugin> plugins;
    private static final EventGroupRegistry EVENTS = new EventGroupRegistry();

    public final ScriptType scriptType;
    private final ScriptableObject scope;

    public ScriptManager(ScriptType scriptType) {
        this.scriptType = scriptType;
        ClassFilter filter = new ClassFilter(scriptType);
        BindingRegistry bindings = new BindingRegistry();
        plugins().forEach(p -> {
            p.registerClasses(filter);
            p.registerBindings(bindings);
        });
        try (Context cx = enter()) {
            scope = cx.initSafeStandardObjects();
            for (EventGroup group : EVENTS.groups) {
                NativeObject obj = new NativeObject();
                group.handlers.forEach((name, handler) -> obj.put(name, obj, new LambdaFunction(scope, name, 1,
                        (c, s, thisObj, args) -> {
                            handler.listen(scriptType, (Function) args[0], scope);
                            return null;
                        })));
                scope.put(group.name, scope, obj);
            }
            bindings.bindings.forEach((name, value) -> scope.put(name, scope,
                    value instanceof Class<?> c ? new NativeJavaClass(scope, c) : Context.javaToJS(value, scope)));
            NativeObject java = new NativeObject();
            java.put("loadClass", java, new LambdaFunction(scope, "loadClass", 1, (c, s, thisObj, args) -> {
                String name = Context.toString(args[0]);
                if (!filter.isAllowed(name)) {
                    throw Context.reportRuntimeError("Class '" + name + "' is not allowed in " + scriptType + " scripts");
                }
                try {
                    return new NativeJavaClass(scope, Class.forName(name));
                } catch (ClassNotFoundException e) {
                    throw Context.reportRuntimeError("Class '" + name + "' not found");
                }
            }));
            scope.put("Java", scope, java);
        }
    }

    /** A Rhino context for this thread, speaking ES6. */
    public static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** The plugins named in each {@code kubejs.plugins.txt} on the class path; their event groups are registered once. */
    public static synchronized List<KubeJSPlugin> plugins() {
        if (plugins == null) {
            plugins = new ArrayList<>();
            try {
                for (URL url : Collections.list(ScriptManager.class.getClassLoader().getResources("kubejs.plugins.txt"))) {
                    try (InputStream in = url.openStream()) {
                        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                            if (!line.isBlank() && !line.startsWith("#")) {
                                plugins.add((KubeJSPlugin) Class.forName(line.trim()).getConstructor().newInstance());
                            }
                        }
                    }
                }
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("Cannot load KubeJS plugins", e);
            }
            plugins.forEach(p -> p.registerEvents(EVENTS));
        }
        return plugins;
    }

    /** Runs every {@code *.js} in {@code kubejs/<type>_scripts/} of the game folder, then the plugins' afterScriptsLoaded. */
    public void load(Path gameDir) {
        EVENTS.groups.forEach(g -> g.handlers.values().forEach(h -> h.clear(scriptType)));
        Path dir = gameDir.resolve("kubejs").resolve(scriptType.name().toLowerCase() + "_scripts");
        List<Path> files = List.of();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                // Only .js files directly in the folder run, in path order. KubeJS itself also
                // reads subfolders and orders scripts by a priority header first.
                files = s.filter(p -> p.toString().endsWith(".js")).sorted().toList();
            } catch (IOException e) {
                LOGGER.error("Cannot list {}", dir, e);
            }
        }
        for (Path file : files) {
            try (Context cx = enter(); Reader reader = Files.newBufferedReader(file)) {
                cx.evaluateReader(scope, reader, file.getFileName().toString(), 1, null);
            } catch (RhinoException e) {
                LOGGER.error("Error in {}#{}: {}", e.sourceName(), e.lineNumber(), e.details());
            } catch (IOException e) {
                LOGGER.error("Cannot read {}", file, e);
            }
        }
        plugins().forEach(p -> p.afterScriptsLoaded(this));
    }

    /** Evaluates a line of script in this manager's scope, and returns the result as a Java value. */
    public Object evaluate(String source) {
        try (Context cx = enter()) {
            Object result = cx.evaluateString(scope, source, "<input>", 1, null);
            return result instanceof org.mozilla.javascript.Wrapper w ? w.unwrap() : result;
        }
    }
}
