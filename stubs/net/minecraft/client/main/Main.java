// Stand-in for Minecraft's client launcher with Fabric Loader in it: it does the host's part only.
// It loads the mod from fabric.mod.json, then plays one world from typed lines and prints what a
// player would see: [chat], [clipboard] and [hud] lines. No game, no renderer.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), out);
    }

    /**
     * Loads the mod once per JVM, as one game start does, then joins a world and runs each line
     * followed by one client tick, until the input ends.
     */
    public static void run(BufferedReader in, PrintStream out) throws IOException {
        // Later runs in one JVM reuse this client, so the entrypoints run once and their
        // registrations stay in place.
        Minecraft client = Minecraft.getInstance() != null ? Minecraft.getInstance() : boot();
        client.keyboardHandler = new KeyboardHandler(out);
        join(client, out);
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // Fabric API passes a real registry access; here it is null.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        FabricClientCommandSource source = new FabricClientCommandSource() {
        };

        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            int ticks = 1;
            try {
                if (line.startsWith("/")) {
                    dispatcher.execute(line.substring(1), source);
                } else if (words[0].equals("tp")) {
                    inWorld(client).moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Float.parseFloat(words[4]));
                } else if (words[0].equals("key")) {
                    inWorld(client);
                    // GLFW numbers letter keys by their upper-case ASCII code, so R is 82.
                    for (KeyMapping mapping : KeyMappingHelper.registered()) {
                        mapping.press(Character.toUpperCase(words[1].charAt(0)));
                    }
                } else if (words[0].equals("tick")) {
                    ticks = Integer.parseInt(words[1]);
                } else if (words[0].equals("hud")) {
                    inWorld(client);
                    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(out);
                    for (HudElement element : HudElementRegistry.elements()) {
                        element.render(graphics, new DeltaTracker());
                    }
                } else if (words[0].equals("leave")) {
                    client.player = null;
                    client.level = null;
                } else if (words[0].equals("join")) {
                    join(client, out);
                } else if (!line.isBlank()) {
                    out.println("[error] unknown line: " + line);
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                out.println("[error] " + line + ": " + e.getMessage());
            }
            for (int i = 0; i < ticks; i++) {
                // Ticks follow input here: one after each line, or N after "tick N". The game
                // ticks by the clock instead.
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            }
        }
    }

    private static Minecraft boot() throws IOException {
        // The GUI-scaled size is fixed at 427 by 240. The game takes it from the window and the
        // GUI scale.
        Minecraft client = new Minecraft(new Window(427, 240));
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Both lists must exist and hold plain class names; Fabric Loader also allows a missing
        // list and object entries.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name.getAsString())).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
        }
        return client;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private static void join(Minecraft client, PrintStream out) {
        client.player = new LocalPlayer(out);
        client.player.moveTo(0, 64, 0, 0);
        client.level = new ClientLevel();
    }

    // Without a world there is no player to move, no key reaches a mapping and no HUD is drawn.
    private static LocalPlayer inWorld(Minecraft client) {
        if (client.player == null) {
            throw new IllegalStateException("not in a world");
        }
        return client.player;
    }
}
