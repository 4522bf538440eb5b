/*
 * Runs the whole program on the generated test tracks with System.out captured. It checks that
 * every comparing type prints perfect stats and that the clusters are printed last.
 */
package angry1980.audio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import angry1980.audio.model.ComparingType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void printsTheStatsOfEveryComparingTypeAndThenTheClusters() throws Exception {
        TestTracks.write();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer before the text is read.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[0]);
        } finally {
            // Restoring the stream in finally keeps a failing run from leaving later tests writing
            // into the buffer.
            System.setOut(out);
        }
        String text = printed.toString();
        for (ComparingType type : ComparingType.values()) {
            assertTrue(text.contains("falsePositive=0, falseNegative=OptionalInt[0], truePositive=6, precision=1.0, recall=1.0, f1=1.0, "
                    + "types=[FingerprintTypeData{type=" + type), text);
        }
        // Track 7 is listed but its file is missing, so it ends up in a cluster of its own,
        // printed after both pieces.
        assertTrue(text.endsWith("cluster 1: [1, 2, 3]\ncluster 4: [4, 5, 6]\ncluster 7: [7]\n"), text);
    }
}
