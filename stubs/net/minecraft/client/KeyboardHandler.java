// Stand-in for Minecraft's keyboard handler: the clipboard is printed instead of set.
package net.minecraft.client;

import java.io.PrintStream;

public class KeyboardHandler {
    private final PrintStream out;

    public KeyboardHandler(PrintStream out) {
        this.out = out;
    }

    public void setClipboard(String text) {
        out.println("[clipboard] " + text);
    }
}
