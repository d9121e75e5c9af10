// Stand-in for Minecraft's registry access handed to command registration; the mod reads nothing from it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
