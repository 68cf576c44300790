// Stand-in for Minecraft's MutableComponent: a literal text run with a style and appended children.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent withStyle(UnaryOperator<Style> f) {
        style = f.apply(style);
        return this;
    }

    public MutableComponent append(Component child) {
        siblings.add(child);
        return this;
    }

    /**
     * This gives plain text here, whereas the game's toString gives a debug form with contents,
     * style and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
