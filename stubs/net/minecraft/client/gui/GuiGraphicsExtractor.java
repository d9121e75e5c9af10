// Stand-in for Minecraft's GUI drawing: no renderer, each call is printed as a [hud] line.
package net.minecraft.client.gui;

import java.io.PrintStream;
import java.util.Locale;

public class GuiGraphicsExtractor {
    private final PrintStream out;

    public GuiGraphicsExtractor(PrintStream out) {
        this.out = out;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        out.println(String.format(Locale.ROOT, "[hud] fill %d %d %d %d #%08X", x1, y1, x2, y2, color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        out.println(String.format(Locale.ROOT, "[hud] text \"%s\" %d %d #%08X", text, x, y, color));
    }
}
