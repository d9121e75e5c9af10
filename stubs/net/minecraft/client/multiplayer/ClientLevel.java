// Stand-in for Minecraft's client world; the mod only checks that there is one.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
