/*
 * Runs a client-side bearing triangulation tool: the "calc start" and "calc stop" commands toggle
 * shared static state, a key polled at the end of every client tick records the position and yaw
 * of mc.field_1724, and a HUD callback draws a marker while active. The samples list, the active
 * flag and sourceForChat are shared by all of these, so nothing is recorded or drawn until start
 * has run, and stop discards everything. From the second sample on, each new sample triggers a
 * least-squares estimate of where all bearing lines in the X/Z plane meet.
 */
package github.suspectki.triangulate;

import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)

public class TriangulateClient implements ClientModInitializer {

    @Override

    public void onInitializeClient() {

        Triangulation.registerCommands();

        Triangulation.registerKey();

        Triangulation.registerIndicator();

    }

    @Environment(EnvType.CLIENT)

    public static class Triangulation {

        private static final class_310 mc = class_310.method_1551();

        private static class_304 recordKey;

        /**
         * Samples in recording order; the list is cleared by both start and stop, so its size is
         * the point number shown in chat.
         */
        private static final List<Sample> samples = new ArrayList<>();

        /**
         * Feedback target captured by start; while it is null, send falls back to mc.field_1724
         * and drops text when that is also null.
         */
        private static FabricClientCommandSource sourceForChat = null;

        /**
         * Gates both tick and the HUD marker, so key presses outside a session add nothing.
         */
        private static boolean active = false;

        @Environment(EnvType.CLIENT)

        private static record Sample(double x, double y, double z, double bearing) {}


        public static void registerCommands() {

            ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {

            dispatcher.register(

                    ClientCommandManager.literal("calc")

                            .then(ClientCommandManager.literal("start").executes(ctx -> {

                                start(ctx);

                                return 1;

                            }))

                            .then(ClientCommandManager.literal("stop").executes(ctx -> {

                                stop(ctx);

                                return 1;

                            }))

            );
            }); 

        }

        public static void registerKey() {

            // 82 is the GLFW key code for R
            recordKey = KeyBindingHelper.registerKeyBinding(new class_304(

                    "key.triangulate.record", class_3675.class_307.field_1668, 82, "category.triangulate"

            ));

            // Registered after the key binding is created, so recordKey is never null when tick
            // polls it.
            ClientTickEvents.END_CLIENT_TICK.register(client -> tick());

        }

        public static void registerIndicator() {

            HudRenderCallback.EVENT.register((context, tickDelta) -> {

                if (mc.field_1724 == null || !active) return;

            int w = mc.method_22683().method_4486();

            int h = mc.method_22683().method_4502();

            int cx = w / 2;

            int y = h - 22;

            // The marker is a 1-pixel-wide, 2-pixel-tall rectangle sitting 5 pixels above y; with
            // h=480 it spans rows 451 to 453.
            int thickness = 2;

            // small marker above the hotbar while triangulation is active
            context.method_25294(cx, y - 5 - thickness, cx + 1, y - 5, -1);

            });
        }

        private static void start(CommandContext<FabricClientCommandSource> ctx) {

            if (mc.field_1687 == null) { ctx.getSource().sendFeedback(class_2561.method_43470("§c World not loaded")); return; }

            samples.clear();

            active = true;

            // Kept so that later messages from tick and computeEstimate, which have no command
            // context, still reach this source.
            sourceForChat = ctx.getSource();

            send("§a Triangulation started. Press §bR§a to add points.");

        }

        private static void stop(CommandContext<FabricClientCommandSource> ctx) {

            active = false;

            samples.clear();

            // Cleared before the send below, so the stop message goes through the mc.field_1724
            // fallback instead.
            sourceForChat = null;

            send("§c Triangulation stopped.");

        }

        private static void tick() {

            if (!active || mc.field_1724 == null) return;

            if (recordKey.method_1436()) {

                double yawRad = getLookBearing();

            Sample s = new Sample(mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321(), yawRad);

            samples.add(s);

            send(String.format(Locale.ROOT, "§7 Point §b#%d §7(X=%.1f Z=%.1f)", samples.size(), s.x, s.z));

            // An estimate is recomputed from all samples on every new point, so it refines as
            // points are added.
            if (samples.size() >= 2) computeEstimate();

                 else send("§7 Add one more point to calculate.");

            }

        }


        private static void computeEstimate() {

            int n = samples.size();

            // Least-squares point closest to all bearing lines (normal equations of n·p = n·s)
            double Sxx = 0, Sxz = 0, Szz = 0, Bx = 0, Bz = 0;

            for (Sample s : samples) {

                // Unit direction of the bearing line in X/Z: yaw 0 gives (0, 1), yaw π/2 gives
                // (-1, 0).
                double ux = -Math.sin(s.bearing);

                double uz = Math.cos(s.bearing);

                // Normal to that line; the distance from point p to the line is n·p - n·s.
                double nx = uz, nz = -ux;

                Sxx += nx * nx;

                Sxz += nx * nz;

                Szz += nz * nz;

                double bi = nx * s.x + nz * s.z;

                Bx += nx * bi;

                Bz += nz * bi;

            }

            // Near zero when all normals are parallel, that is, when every bearing line runs the
            // same or the opposite way.
            double det = Sxx * Szz - Sxz * Sxz;

            double estX, estZ;

            if (Math.abs(det) > 1e-8) {

                // Cramer's rule on the 2x2 system. Example: a sample at (0,0) with yaw 0 and one
                // at (10,5) with yaw π/2 give Sxx=Szz=1, Sxz=0, Bx=0, Bz=5, so the estimate is (0,
                // 5), where the lines x=0 and z=5 cross.
                estX = (Bx * Szz - Sxz * Bz) / det;

            estZ = (-Bx * Sxz + Sxx * Bz) / det;

            } else {

                // Fallback: weighted average of pairwise line intersections
                double sumX = 0, sumZ = 0, wsum = 0;

                for (int i = 0; i < n; i++) {

                    Sample a = samples.get(i);

                 double uxA = -Math.sin(a.bearing), uzA = Math.cos(a.bearing);

                for (int j = i+1; j < n; j++) {

                    Sample b = samples.get(j);

                    double uxB = -Math.sin(b.bearing), uzB = Math.cos(b.bearing);

                     // Sine of the angle between the two directions; zero for parallel lines.
                     double denom = cross(uxA, uzA, uxB, uzB);

                      double w = Math.abs(denom);

                    if (w < 1e-6) continue;

                        // From a + uA·t = b + uB·s, taking the cross product of both sides with uB
                        // removes s.
                        double t = cross(b.x - a.x, b.z - a.z, uxB, uzB) / denom;

                        double ix = a.x + uxA * t, iz = a.z + uzA * t;

                    // Each intersection is weighted by |sin| of its crossing angle, so nearly
                    // parallel pairs count for little.
                    sumX += ix * w; sumZ += iz * w; wsum += w;
                    }

                }

                // Reached only when every pair was skipped as near-parallel, so there is nothing
                // to average.
                if (wsum < 1e-6) { send("§e Angles too close — spread out more."); return; }

                estX = sumX / wsum; estZ = sumZ / wsum;

            }

            // The message also carries a style holding the two coordinates as plain "X Z" text.
            send(class_2561.method_43470(String.format(Locale.ROOT, "§a Estimated: X=%.1f Z=%.1f §7(%d pts)", estX, estZ, n))

                    .method_10862(class_2583.field_24360.method_10958(new class_2558.class_10606(String.format(Locale.ROOT, "%.1f %.1f", estX, estZ)))));

        }


        private static double cross(double ax, double az, double bx, double bz) {

            return ax * bz - az * bx;

        }

        private static double getLookBearing() {

            float yawDeg = mc.field_1724.method_36454();

            // Yaw is converted to radians for the sin and cos calls in computeEstimate.
            return Math.toRadians(yawDeg);

        }


        private static void send(String text) {

            if (sourceForChat != null) sourceForChat.sendFeedback(class_2561.method_43470(text));

            else if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(text), false);

        }

        private static void send(class_2561 text) {

            if (sourceForChat != null) sourceForChat.sendFeedback(text);

            else if (mc.field_1724 != null) mc.field_1724.method_7353(text, false);

        }

    }

}
