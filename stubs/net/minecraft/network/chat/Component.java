// Stand-in for Minecraft's chat text: a plain string and its style.
package net.minecraft.network.chat;

public final class Component {
    private final String text;
    private final Style style;

    private Component(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(text, Style.EMPTY);
    }

    public Component withStyle(Style style) {
        // Replaces the style in a copy; Minecraft merges it in place.
        return new Component(text, style);
    }

    public String getString() {
        return text;
    }

    public Style getStyle() {
        return style;
    }
}
