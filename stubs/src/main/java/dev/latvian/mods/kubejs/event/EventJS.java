// Stand-in for EventJS, the event base class of older KubeJS versions.
package dev.latvian.mods.kubejs.event;

public class EventJS {
}
