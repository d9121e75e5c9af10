// Stand-in for Brigadier's command context; the mod's commands read nothing from it.
package com.mojang.brigadier.context;

public final class CommandContext<S> {
}
