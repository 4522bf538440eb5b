/*
 * Holds the true-positive, false-positive and false-negative pair counts for one comparing type.
 * It derives precision, recall and F1 from those counts; Immutables generates ImmutableStats,
 * which computes the derived values from the built counts.
 */
package angry1980.audio.stats;

import java.util.List;
import java.util.OptionalInt;

import org.immutables.value.Value;

/**
 * How well one comparing type finds the pairs of tracks that belong together.
 */
@Value.Immutable
public abstract class Stats {

    public abstract int getFalsePositive();
    public abstract OptionalInt getFalseNegative();
    public abstract int getTruePositive();
    public abstract List<FingerprintTypeData> getTypes();

    @Value.Derived
    public double getPrecision() {
        return (double) getTruePositive() / (getTruePositive() + getFalsePositive());
    }

    @Value.Derived
    public double getRecall() {
        // An absent false-negative count is taken as 0. For example, 6 true positives with no
        // false-negative count give a recall of 6/6 = 1.0.
        return (double) getTruePositive() / (getTruePositive() + getFalseNegative().orElse(0));
    }

    @Value.Derived
    public double getF1() {
        return 2 * getPrecision() * getRecall() / (getPrecision() + getRecall());
    }
}
