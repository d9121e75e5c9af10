// Stand-in for Minecraft's chat click action; only copy-to-clipboard is used.
package net.minecraft.network.chat;

public interface ClickEvent {
    record CopyToClipboard(String value) implements ClickEvent {
    }
}
