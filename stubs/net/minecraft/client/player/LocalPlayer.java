// Stand-in for Minecraft's client player: a position and yaw, and chat printed as [chat] lines.
package net.minecraft.client.player;

import java.io.PrintStream;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final PrintStream out;
    private double x;
    private double y;
    private double z;
    private float yRot;

    public LocalPlayer(PrintStream out) {
        this.out = out;
    }

    /** Host side: moves the player and turns it to a yaw in degrees. */
    public void moveTo(double x, double y, double z, float yRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public void sendSystemMessage(Component message) {
        String line = "[chat] " + message.getString();
        // Only a copy click is shown; the colour is dropped.
        if (message.getStyle().clickEvent() instanceof ClickEvent.CopyToClipboard copy) {
            line += " [click: copy " + copy.value() + "]";
        }
        out.println(line);
    }
}
