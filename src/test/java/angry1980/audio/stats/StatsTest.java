/*
 * Checks the derived values for 6 true positives, 2 false positives and 3 false negatives:
 * precision 6/8 = 0.75, recall 6/9, and F1 as their harmonic mean.
 */
package angry1980.audio.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StatsTest {

    @Test
    void derivesPrecisionRecallAndF1FromTheCounts() {
        Stats stats = ImmutableStats.builder().truePositive(6).falsePositive(2).falseNegative(3).build();

        assertEquals(0.75, stats.getPrecision(), 1e-9);
        assertEquals(6.0 / 9, stats.getRecall(), 1e-9);
        assertEquals(2 * 0.75 * (6.0 / 9) / (0.75 + 6.0 / 9), stats.getF1(), 1e-9);
    }
}
