// Stand-in for Minecraft's Component: styled text with child components.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and its children. */
    default String getString() {
        StringBuilder sb = new StringBuilder(text());
        getSiblings().forEach(c -> sb.append(c.getString()));
        return sb.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
