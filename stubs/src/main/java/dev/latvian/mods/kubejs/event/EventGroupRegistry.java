// Stand-in for KubeJS's EventGroupRegistry: where plugins register their event groups.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;

public class EventGroupRegistry {
    public final List<EventGroup> groups = new ArrayList<>();

    public void register(EventGroup group) {
        groups.add(group);
    }
}
