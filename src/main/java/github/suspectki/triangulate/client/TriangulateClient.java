/*
 * Lets a player mark several positions with a key while looking toward an unseen target, then
 * estimates where those horizontal sight lines meet and reports the result through /calc commands
 * and a HUD bar. Three static fields hold the state shared by the tick handler, the commands and
 * the HUD: the recorded samples, whether recording is active, and a countdown for the marked
 * label. /calc start must run before key presses are recorded, and the tick handler resets
 * everything whenever no world is loaded. The HUD solves the estimate again on every frame and
 * draws the target's direction, distance and height hint relative to the player.
 */
package github.suspectki.triangulate.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

public final class TriangulateClient implements ClientModInitializer {
    public static final String MOD_ID = "triangulate";
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath(MOD_ID, "status");
    private static final KeyMapping.Category KEY_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "controls"));
    /**
     * Registered during static initialisation with R as the default key, so the mapping exists
     * before onInitializeClient runs.
     */
    private static final KeyMapping RECORD_KEY = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.triangulate.record", InputConstants.Type.KEYSYM, InputConstants.KEY_R, KEY_CATEGORY)
    );

    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;
    /**
     * Relative yaw is clamped to plus or minus this many degrees and mapped onto the bar, so
     * targets more than 90 degrees off centre pin the marker to an edge.
     */
    private static final double BAR_FOV_DEGREES = 90.0;
    /**
     * Height difference, in blocks, that the target must exceed before an up or down arrow is
     * added to the distance text.
     */
    private static final double ELEVATION_ARROW_THRESHOLD = 3.0;
    private static final int HOTBAR_HEIGHT = 22;
    private static final int HOTBAR_BOTTOM_MARGIN = 4;

    private static final int STATUS_ROWS_HEIGHT = 18;
    private static final int ROW_GAP = 2;
    private static final int MARKER_HEIGHT = 5;
    /**
     * The bar's top edge is drawn this many scaled pixels above the bottom of the screen.
     */
    private static final int BAR_Y_OFFSET = 51;
    /**
     * The fixed centre arrow's tip sits this many scaled pixels above the bottom of the screen.
     */
    private static final int XP_BAR_TOP_OFFSET = 32;
    private static final int XP_ARROW_HEIGHT = 4;
    private static final int LIGHT_GREEN = 0xFFAAFFAA;
    /**
     * Frames stay in the "Position marked" state for 30 client ticks, about 1.5 seconds at the
     * normal 20 ticks per second.
     */
    private static final int MARK_CONFIRMATION_TICKS = 30;

    /**
     * Recorded marks in press order; start and clear empty the list, and a world unload also
     * empties it.
     */
    private static final List<Sample> samples = new ArrayList<>();
    private static boolean active;
    /**
     * Counts down once per tick; the HUD shows the confirmation label while it is above zero.
     */
    private static int markedTicks;

    @Override
    public void onInitializeClient() {
        registerCommands();
        registerTick();
        HudElementRegistry.addLast(HUD_ID, TriangulateClient::renderHud);
    }

    private static void registerCommands() {
        // Each subcommand returns 1, Brigadier's success count, whatever message it sends.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommands.literal("calc")
                        .then(ClientCommands.literal("start").executes(ctx -> {
                            start();
                            return 1;
                        }))
                        .then(ClientCommands.literal("stop").executes(ctx -> {
                            stop();
                            return 1;
                        }))
                        .then(ClientCommands.literal("clear").executes(ctx -> {
                            clear();
                            return 1;
                        }))
                        .then(ClientCommands.literal("status").executes(ctx -> {
                            status();
                            return 1;
                        }))
                        .then(ClientCommands.literal("estimate").executes(ctx -> {
                            estimateAndCopy();
                            return 1;
                        }))
                        .then(ClientCommands.literal("info").executes(ctx -> {
                            info();
                            return 1;
                        }))
        ));
    }

    private static void registerTick() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This runs on every tick with no world, so leaving a world drops all marks and stops
            // recording before the next world loads.
            if (client.player == null || client.level == null) {
                active = false;
                samples.clear();
                markedTicks = 0;
                return;
            }
            // Decrementing before key handling lets a mark made in this tick keep the full 30-tick
            // countdown.
            if (markedTicks > 0) {
                markedTicks--;
            }

            // Drains every press queued since the last tick, so two presses within one tick record
            // two samples at the same position.
            while (RECORD_KEY.consumeClick()) {
                if (active) {
                    recordPoint(client);
                    markedTicks = MARK_CONFIRMATION_TICKS;
                } else {
                    send("Press /calc start first.");
                }
            }
        });
    }

    private static void start() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            send("World isn't loaded.");
            return;
        }
        // Starting again discards the marks from any earlier session.
        samples.clear();
        active = true;
        markedTicks = 0;
        send("Press R to mark a position.");
    }

    private static void stop() {
        // Marks are kept, so /calc estimate still works after stopping; estimateAndCopy does not
        // check active.
        active = false;
        markedTicks = 0;
        send("Triangulation stopped.");
    }

    private static void clear() {
        // Leaves active unchanged, so recording continues with an empty list.
        samples.clear();
        markedTicks = 0;
        send("Points cleared.");
    }

    private static void status() {
        if (!active) {
            send("Triangulation is inactive.");
            return;
        }
        String positionText = samples.size() == 1 ? "1 position" : samples.size() + " positions";
        send("Triangulation active \u00b7 " + positionText + ".");
    }

    private static void info() {
        send("Triangulation");
        send("/calc start  Start a new triangulation.");
        send("R  Mark your current position.");
        send("/calc estimate  Calculate the target.");
        send("/calc clear  Remove all positions.");
        send("/calc stop  Stop triangulation.");
        send("/calc status  Show the current status.");
    }

    /**
     * The player is non-null here because the tick handler returns early without one; yaw is
     * stored in degrees.
     */
    private static void recordPoint(Minecraft client) {
        samples.add(new Sample(
                client.player.getX(),
                client.player.getY(),
                client.player.getZ(),
                client.player.getYRot()
        ));
    }

    private static void estimateAndCopy() {
        if (samples.size() < 2) {
            send("Mark at least two positions first.");
            return;
        }

        Estimate estimate = Estimate.solve(samples);
        if (estimate == null) {
            send("The marked positions don't give a reliable result.");
            return;
        }

        // Locale.ROOT keeps a dot as the decimal separator; for example, 12.345, 64.0 and -7.96
        // become "12.3 64.0 -8.0".
        String coordinates = String.format(Locale.ROOT, "%.1f %.1f %.1f", estimate.x, estimate.y, estimate.z);
        // The coordinates go to the clipboard right away, and the click event lets the chat line
        // copy them again later.
        Minecraft.getInstance().keyboardHandler.setClipboard(coordinates);
        Component coordinatesComponent = Component.literal("Coordinates: " + coordinates)
                .withStyle(Style.EMPTY
                        .withColor(LIGHT_GREEN)
                        .withClickEvent(new ClickEvent.CopyToClipboard(coordinates)));
        send(coordinatesComponent);
    }

    private static void send(String message) {
        send(Component.literal(message).withStyle(Style.EMPTY.withColor(LIGHT_GREEN)));
    }

    private static void send(Component message) {
        Minecraft client = Minecraft.getInstance();
        // Messages are dropped silently when no player exists.
        if (client.player != null) {
            client.player.sendSystemMessage(message);
        }
    }

    private static void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!active) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        int centerX = screenWidth / 2;
        int barY = screenHeight - BAR_Y_OFFSET;

        // Semi-transparent black background, 182 pixels wide, from centerX - 91 to centerX + 91.
        graphics.fill(centerX - BAR_WIDTH / 2, barY, centerX + BAR_WIDTH / 2, barY + BAR_HEIGHT, 0x80000000);
        int xpBarY = screenHeight - XP_BAR_TOP_OFFSET;
        drawFixedArrow(graphics, centerX, xpBarY);

        // Solved again from the samples on every frame; with fewer than two marks, or no usable
        // intersection, only the bar and arrow are drawn.
        Estimate estimate = Estimate.solve(samples);
        if (estimate == null) {
            return;
        }

        // Horizontal distance only, since the estimate's height is just the average of the marks'
        // heights.
        double dx = estimate.x - client.player.getX();
        double dz = estimate.z - client.player.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);

        // Inverts Sample's direction formula, so yaw 0 faces +Z and yaw 90 faces -X; a target
        // straight along -X gives atan2(positive, 0) = 90.
        double bearingToTarget = Math.toDegrees(Math.atan2(-dx, dz));
        double relativeYaw = wrapDegrees(bearingToTarget - client.player.getYRot());

        // Beyond plus or minus 100 degrees the target is treated as behind and the marker turns
        // red; between 90 and 100 degrees it sits pinned at the edge but stays white.
        boolean behind = relativeYaw < -100.0 || relativeYaw > 100.0;
        double clamped = Math.max(-BAR_FOV_DEGREES, Math.min(BAR_FOV_DEGREES, relativeYaw));
        // For example, a relative yaw of 45 gives 0.5 * 88 = 44 pixels right of centre, and 150
        // clamps to 90 and gives 88.
        int markerX = centerX + (int) Math.round(
                (clamped / BAR_FOV_DEGREES) * 88.0
        );
        int markerColor = behind ? 0xFFFF5555 : 0xFFFFFFFF;
        drawDiamondMarker(graphics, markerX, barY, markerColor);
        double elevationDiff = estimate.y - client.player.getY();
        // Compared against the averaged mark height, so the arrows show the player's height
        // relative to where the marks were taken.
        String elevationHint = elevationDiff > ELEVATION_ARROW_THRESHOLD
                ? " ▲"
                : elevationDiff < -ELEVATION_ARROW_THRESHOLD ? " ▼" : "";
        // For example, 123.6 blocks with the target more than 3 blocks above gives "124m ▲".
        String status = String.format(Locale.ROOT, "%.0fm%s", distance, elevationHint);
        int width = client.font.width(status);
        // The text baseline sits one line height plus BAR_HEIGHT + 1 pixels above the bar's top
        // edge.
        int textY = barY - BAR_HEIGHT - 1 - client.font.lineHeight;
        graphics.text(client.font, status, centerX - width / 2, textY, 0xFFFFFFFF, true);

        // Reached only when an estimate exists, because the method returns earlier otherwise.
        if (markedTicks > 0) {
            String markedText = "Position marked";
            int markedWidth = client.font.width(markedText);
            int markedY = textY - client.font.lineHeight - ROW_GAP;
            graphics.text(client.font, markedText, centerX - markedWidth / 2, markedY, LIGHT_GREEN, true);
        }
    }

    private static void drawDiamondMarker(GuiGraphicsExtractor graphics, int x, int barY, int color) {
        // Row widths 1, 3, 5, 3, 1; top = barY - 2, so the widest row lands on barY, the bar's top
        // row.
        int[] halfWidths = {0, 1, 2, 1, 0};
        int top = barY - halfWidths.length / 2;
        for (int row = 0; row < halfWidths.length; row++) {
            int halfWidth = halfWidths[row];
            int y = top + row;
            graphics.fill(x - halfWidth, y, x + halfWidth + 1, y + 1, color);
        }
    }

    private static void drawFixedArrow(GuiGraphicsExtractor graphics, int x, int tipY) {
        for (int row = 0; row < XP_ARROW_HEIGHT; row++) {
            // Rows narrow from 7 pixels at the top to 1 at the bottom, so the arrow's last row sits
            // just above tipY and points downward.
            int halfWidth = XP_ARROW_HEIGHT - row - 1;
            int y = tipY - XP_ARROW_HEIGHT + row;
            graphics.fill(x - halfWidth, y, x + halfWidth + 1, y + 1, 0xFFFFFFFF);
        }
    }

    /**
     * Java's % keeps the dividend's sign, giving a value in (-360, 360) that is then shifted into
     * [-180, 180); for example, 350 becomes -10 and -190 becomes 170.
     */
    private static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) {
            wrapped -= 360.0;
        } else if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return wrapped;
    }

    /**
     * One mark: the player's position and facing yaw in degrees.
     */
    public record Sample(double x, double y, double z, float yaw) {
        /**
         * (dx, dz) is the horizontal unit look direction: yaw 0 gives (0, 1) and yaw 90 gives (-1,
         * 0).
         */
        private double dx() {
            return -Math.sin(Math.toRadians(yaw));
        }

        private double dz() {
            return Math.cos(Math.toRadians(yaw));
        }
    }

    /**
     * averageError is the mean perpendicular distance from the estimate to each sample's sight
     * line.
     */
    public record Estimate(double x, double y, double z, double averageError) {
        // Least-squares intersection of all sight lines in the horizontal plane;
        // falls back to averaging pairwise intersections when the system is near-singular.
        private static Estimate solve(List<Sample> samples) {
            if (samples.size() < 2) {
                return null;
            }

            double a = 0.0;
            double b = 0.0;
            double c = 0.0;
            double d = 0.0;
            double e = 0.0;

            for (Sample sample : samples) {
                double dx = sample.dx();
                double dz = sample.dz();
                // The normal (-dz, dx) is a unit vector perpendicular to the sight line, so each
                // line is every point p with n·p equal to projection.
                double nx = -dz;
                double nz = dx;
                double projection = nx * sample.x + nz * sample.z;

                // These sums form the normal equations [a b; b c][x z] = [d e], which minimise the
                // summed squared distance to every line; the lines run infinitely both ways, so
                // the point can lie behind a mark.
                a += nx * nx;
                b += nx * nz;
                c += nz * nz;
                d += nx * projection;
                e += nz * projection;
            }

            // By Cauchy-Schwarz this is never negative, and it is near zero only when all normals,
            // and so all sight lines, are nearly parallel.
            double determinant = a * c - b * b;
            double x;
            double z;
            if (Math.abs(determinant) < 1.0E-8) {
                double[] fallback = pairwiseFallback(samples);
                if (fallback == null) {
                    return null;
                }
                x = fallback[0];
                z = fallback[1];
            } else {
                // Cramer's rule; for example, marks at (0, 0) yaw 0 and (10, 20) yaw 90 give a = c
                // = 1, b = d = 0, e = 20, so x = 0 and z = 20.
                x = (d * c - b * e) / determinant;
                z = (a * e - b * d) / determinant;
            }

            double sumY = 0.0;
            // Yaw carries no vertical information, so height is the plain mean of the marks'
            // heights.
            for (Sample sample : samples) {
                sumY += sample.y();
            }
            double y = sumY / samples.size();

            double totalError = 0.0;
            for (Sample sample : samples) {
                double nx = -sample.dz();
                double nz = sample.dx();
                double dist = Math.abs(nx * (x - sample.x()) + nz * (z - sample.z()));
                totalError += dist;
            }
            double averageError = totalError / samples.size();

            return new Estimate(x, y, z, averageError);
        }

        private static double[] pairwiseFallback(List<Sample> samples) {
            double sumX = 0.0;
            double sumZ = 0.0;
            int count = 0;

            for (int i = 0; i < samples.size(); i++) {
                for (int j = i + 1; j < samples.size(); j++) {
                    Sample s1 = samples.get(i);
                    Sample s2 = samples.get(j);
                    double dx1 = s1.dx();
                    double dz1 = s1.dz();
                    double dx2 = s2.dx();
                    double dz2 = s2.dz();
                    // Cross product of the two directions, the sine of the angle between them;
                    // pairs that are nearly parallel are skipped.
                    double det = dx1 * dz2 - dz1 * dx2;
                    if (Math.abs(det) < 1.0E-5) {
                        continue;
                    }

                    // Solves s1 + t1·d1 = s2 + t2·d2 by crossing both sides with d2, which removes
                    // t2.
                    double t1 = (((s2.x() - s1.x()) * dz2) - ((s2.z() - s1.z()) * dx2)) / det;
                    sumX += s1.x() + t1 * dx1;
                    sumZ += s1.z() + t1 * dz1;
                    count++;
                }
            }

            // Null when every pair was nearly parallel; otherwise the mean of all n(n-1)/2 usable
            // pair intersections.
            if (count == 0) {
                return null;
            }
            return new double[]{sumX / count, sumZ / count};
        }
    }
}
