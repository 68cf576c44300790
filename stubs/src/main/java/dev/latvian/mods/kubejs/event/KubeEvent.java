// Stand-in for KubeJS's KubeEvent: an event handed to script handlers.
package dev.latvian.mods.kubejs.event;

public interface KubeEvent {
}
