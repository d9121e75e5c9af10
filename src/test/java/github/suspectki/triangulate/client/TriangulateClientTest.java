/*
 * Runs the mod end to end by feeding scripted lines to the launcher's run method and checking the
 * [chat], [clipboard] and [hud] lines it prints. Each test goes through play, which puts a leave
 * and a join before the script and splits the captured output into lines. Scripts are usually
 * TWO_MARKS with extra lines appended by with. hud narrows the output to drawing calls so that a
 * frame can be compared line by line and by position.
 */
package github.suspectki.triangulate.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** Plays typed lines through the stand-in launcher, which loads the mod from fabric.mod.json. */
class TriangulateClientTest {
    // Two sight lines that cross at 10 64 10: from 0 0 looking south-east, from 20 0 south-west.
    private static final String[] TWO_MARKS = {"/calc start", "tp 0 64 0 -45", "key R", "tp 20 64 0 45", "key R"};

    // The mod's state outlives a world, so each test first leaves, which the mod resets on.
    private static List<String> play(String... lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Neither leave nor join prints anything, so output.get(0) in the tests is the reply to
        // the script's first line.
        String input = "leave\njoin\n" + String.join("\n", lines) + "\n";
        // UTF-8 on both the PrintStream and the decode below keeps the middle dot and the arrow
        // characters intact.
        Main.run(new BufferedReader(new StringReader(input)), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /**
     * Builds a new array of first followed by more and leaves first unchanged, so TWO_MARKS can be
     * reused; five marks plus two extra lines give seven.
     */
    private static String[] with(String[] first, String... more) {
        String[] lines = new String[first.length + more.length];
        System.arraycopy(first, 0, lines, 0, first.length);
        System.arraycopy(more, 0, lines, first.length, more.length);
        return lines;
    }

    /**
     * Drops chat and clipboard lines, so the drawing calls of consecutive frames sit at fixed
     * indexes.
     */
    private static List<String> hud(List<String> output) {
        return output.stream().filter(line -> line.startsWith("[hud]")).toList();
    }

    @Test
    void startBeginsASessionAndDropsEarlierPoints() throws IOException {
        // The second start comes after two marks, so a status of 0 positions shows the earlier
        // marks were dropped.
        List<String> output = play(with(TWO_MARKS, "/calc start", "/calc status"));
        assertEquals("[chat] Press R to mark a position.", output.get(0));
        assertEquals("[chat] Triangulation active \u00b7 0 positions.", output.get(output.size() - 1));
    }

    @Test
    void keyMarksOnlyInASession() throws IOException {
        // Outside a session the key gives only the reminder; nothing else is printed.
        assertEquals(List.of("[chat] Press /calc start first."), play("key R"));
        // Two presses at the same spot still count as two positions.
        assertTrue(play("/calc start", "key R", "key R", "/calc status").contains("[chat] Triangulation active \u00b7 2 positions."));
    }

    @Test
    void estimateGivesTheCrossingInChatAndOnTheClipboard() throws IOException {
        // Index 0 is the reply to start and the marks print nothing, so the estimate's clipboard
        // and chat lines are at 1 and 2, with the clipboard line first.
        assertEquals(List.of("[clipboard] 10.0 64.0 10.0", "[chat] Coordinates: 10.0 64.0 10.0 [click: copy 10.0 64.0 10.0]"),
                play(with(TWO_MARKS, "/calc estimate")).subList(1, 3));
        assertTrue(play("/calc start", "key R", "/calc estimate").contains("[chat] Mark at least two positions first."));
        // join leaves the player at 0 64 0 with yaw 0, and the second mark also faces yaw 0, so
        // the two sight lines are parallel and never cross.
        assertTrue(play("/calc start", "key R", "tp 20 64 0 0", "key R", "/calc estimate")
                .contains("[chat] The marked positions don't give a reliable result."));
    }

    @Test
    void statusTellsInactiveAndOnePosition() throws IOException {
        // With no session, the status reply is the only line printed.
        assertEquals(List.of("[chat] Triangulation is inactive."), play("/calc status"));
        assertTrue(play("/calc start", "key R", "/calc status").contains("[chat] Triangulation active \u00b7 1 position."));
    }

    @Test
    void clearDropsPointsAndStopEndsTheSession() throws IOException {
        // After stop, the hud line draws nothing, so the expected list ends with the status reply.
        List<String> output = play(with(TWO_MARKS, "/calc clear", "/calc estimate", "/calc stop", "/calc status", "hud"));
        assertEquals(List.of("[chat] Points cleared.", "[chat] Mark at least two positions first.",
                "[chat] Triangulation stopped.", "[chat] Triangulation is inactive."), output.subList(1, output.size()));
    }

    @Test
    void infoListsTheCommands() throws IOException {
        List<String> output = play("/calc info");
        // Index 3 is the estimate entry, so reordering the help text or changing its length breaks
        // this check.
        assertEquals(7, output.size());
        assertEquals("[chat] /calc estimate  Calculate the target.", output.get(3));
    }

    @Test
    void hudShowsBarArrowMarkerDistanceAndNotice() throws IOException {
        // Every frame in a session opens with these lines: the dark bar from 122 to 304 and a
        // four-row white arrow under it, both centred in the 427-wide window.
        List<String> barAndArrow = List.of("[hud] fill 122 189 304 194 #80000000", "[hud] fill 210 204 217 205 #FFFFFFFF",
                "[hud] fill 211 205 216 206 #FFFFFFFF", "[hud] fill 212 206 215 207 #FFFFFFFF",
                "[hud] fill 213 207 214 208 #FFFFFFFF");
        assertEquals(List.of(), hud(play("hud")));
        // One mark gives no target, so only the bar and the arrow appear.
        assertEquals(barAndArrow, hud(play("/calc start", "key R", "hud")));

        List<String> frame = hud(play(with(TWO_MARKS, "hud")));
        assertEquals(barAndArrow, frame.subList(0, 5));
        // From 20 0 at yaw 45 the target at 10 10 lies dead ahead, so the marker sits at the
        // centre; the distance is sqrt(10² + 10²) = 14.1, shown as 14m.
        assertEquals(List.of("[hud] fill 213 187 214 188 #FFFFFFFF", "[hud] fill 212 188 215 189 #FFFFFFFF",
                "[hud] fill 211 189 216 190 #FFFFFFFF", "[hud] fill 212 190 215 191 #FFFFFFFF",
                "[hud] fill 213 191 214 192 #FFFFFFFF", "[hud] text \"14m\" 204 174 #FFFFFFFF",
                "[hud] text \"Position marked\" 168 163 #FFAAFFAA"), frame.subList(5, frame.size()));

        // The mark's tick sets 30; 29 more leave it showing and the tick after the frame ends it.
        List<String> later = hud(play(with(TWO_MARKS, "tick 29", "hud", "hud")));
        // The first of the two frames equals the fresh one, notice included; the second lacks only
        // the notice, which is the twelfth line.
        assertEquals(frame, later.subList(0, 12));
        assertEquals(frame.subList(0, 11), later.subList(12, later.size()));

        // At y 50 the target at 64 is higher, so an up arrow is added; "14m ▲" is 5 characters at
        // 6 px, 12 wider than "14m", so its x moves left by 6, from 204 to 198.
        assertTrue(hud(play(with(TWO_MARKS, "tp 20 50 0 45", "hud"))).contains("[hud] text \"14m ▲\" 198 174 #FFFFFFFF"));
        assertTrue(hud(play(with(TWO_MARKS, "tp 20 80 0 45", "hud"))).contains("[hud] text \"14m ▼\" 198 174 #FFFFFFFF"));
        // Facing away, the marker is pinned to the bar's left end and turns red.
        assertTrue(hud(play(with(TWO_MARKS, "tp 20 64 0 -135", "hud"))).contains("[hud] fill 123 189 128 190 #FFFF5555"));
    }

    @Test
    void leavingTheWorldEndsTheSessionAndDropsTheMarks() throws IOException {
        // Index 0 is the reply to start; after leaving and rejoining, status and estimate show
        // that neither the session nor the marks remain.
        assertEquals(List.of("[chat] Triangulation is inactive.", "[chat] Mark at least two positions first."),
                play(with(TWO_MARKS, "leave", "join", "/calc status", "/calc estimate")).subList(1, 3));
    }

    @Test
    void threeSightLinesThatMissGiveTheNearestPointAndMeanHeight() throws IOException {
        // The lines x = 0, z = 0 and x + z = 6 make a triangle; the point nearest all three is
        // 1.5 1.5, where averaging the pairwise crossings would give 2 2.
        List<String> output = play("/calc start", "tp 0 60 -5 0", "key R", "tp -5 64 0 -90", "key R",
                "tp 6 71 0 45", "key R", "/calc estimate");
        // The message prints the whole output on failure; the height is the mean of 60, 64 and 71,
        // which is 65.
        assertTrue(output.contains("[clipboard] 1.5 65.0 1.5"), output.toString());
    }

    @Test
    void turnTowardTheTargetCrossesTheSeam() throws IOException {
        // The target at 10 -100 lies at yaw -174.3 from 0 0; facing 170 it is 15.7 degrees to the
        // right, not 344 to the left, so the marker sits right of centre and stays white.
        List<String> frame = hud(play("/calc start", "tp 10 64 0 180", "key R", "tp 0 64 -100 -90", "key R",
                "tp 0 64 0 170", "hud"));
        // Index 5 is the marker's first row, after the bar and the four arrow rows; x 228 is right
        // of the centre at 213.
        assertEquals("[hud] fill 228 187 229 188 #FFFFFFFF", frame.get(5));
    }
}
