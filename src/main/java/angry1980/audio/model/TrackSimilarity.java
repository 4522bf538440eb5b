/*
 * Holds one directed result from a similarity calculator: the queried track, the other track, the
 * comparing type, and an integer score. The score is a shared-hash count or a percent, depending
 * on the calculator.
 */
package angry1980.audio.model;

import java.util.Objects;

import org.immutables.value.Value;

/**
 * How alike track2 is to track1 for one ComparingType: a higher value means more alike.
 */
@Value.Immutable
public abstract class TrackSimilarity {

    public abstract long getTrack1();
    public abstract long getTrack2();
    public abstract ComparingType getComparingType();

    /**
     * A builder that sets no value gives 0.
     */
    @Value.Default
    public int getValue() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Direction and value both count, so (1, 2) and (2, 1) differ, and so do equal pairs with
        // different values.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrackSimilarity that = (TrackSimilarity) o;
        return getTrack1() == that.getTrack1()
                && getTrack2() == that.getTrack2()
                && getValue() == that.getValue()
                && getComparingType() == that.getComparingType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTrack1(), getTrack2(), getValue(), getComparingType());
    }
}
