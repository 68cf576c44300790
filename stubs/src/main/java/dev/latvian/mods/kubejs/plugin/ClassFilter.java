// Stand-in for KubeJS's ClassFilter: which Java classes scripts of one type may load.
package dev.latvian.mods.kubejs.plugin;

import java.util.ArrayList;
import java.util.List;

import dev.latvian.mods.kubejs.script.ScriptType;

public class ClassFilter {
    public final ScriptType scriptType;
    // Like KubeJS, ids can be made in every script type.
    private final List<String> allowed = new ArrayList<>(List.of("net.minecraft.resources.ResourceLocation"));

    public ClassFilter(ScriptType scriptType) {
        this.scriptType = scriptType;
    }

    /** Allows a class, or a package with its subpackages. */
    public void allow(String name) {
        allowed.add(name);
    }

    public boolean isAllowed(String className) {
        return allowed.stream().anyMatch(a -> className.equals(a) || className.startsWith(a + "."));
    }
}
