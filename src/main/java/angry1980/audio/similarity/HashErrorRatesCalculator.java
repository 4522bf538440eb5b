/*
 * Compares a fingerprint's hash sequence with every other track's sequence from the track source.
 * It slides one sequence over the other and keeps the best share of matching bits as a percent
 * from 0 to 100. Tracks that score 0, or that lack a fingerprint, are left out.
 */
package angry1980.audio.similarity;

import angry1980.audio.model.ComparingType;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.ImmutableTrackSimilarity;
import angry1980.audio.model.SimilarityType;
import angry1980.audio.model.Track;
import angry1980.audio.model.TrackHash;
import angry1980.audio.model.TrackSimilarity;

import java.util.ArrayList;
import java.util.List;

/**
 * Per other track, the percent of equal bits of the two hash sequences at their best alignment.
 */
public class HashErrorRatesCalculator implements Calculator<Fingerprint> {

    /**
     * Only the low 32 bits of each hash are compared.
     */
    private static final int HASH_BITS = 32;

    private final TracksToCalculate tracksToCalculate;
    private final HashErrorRatesCalculatorTrackSource trackSource;

    public HashErrorRatesCalculator(TracksToCalculate tracksToCalculate, HashErrorRatesCalculatorTrackSource trackSource) {
        this.tracksToCalculate = tracksToCalculate;
        this.trackSource = trackSource;
    }

    @Override
    public boolean test(SimilarityType type) {
        return type == SimilarityType.ERROR_RATE;
    }

    @Override
    public List<TrackSimilarity> calculate(Fingerprint fingerprint, ComparingType comparingType) {
        // The hashes keep the fingerprint's order, which is time order for both fingerprint
        // calculators.
        long[] hashes = fingerprint.getHashes().stream().mapToLong(TrackHash::getHash).toArray();
        List<TrackSimilarity> similarities = new ArrayList<>();
        for (Track track : tracksToCalculate.get().toBlocking().toIterable()) {
            if (track.getId() == fingerprint.getTrackId()) {
                continue;
            }
            trackSource.get(track.getId())
                    .map(other -> equalBitsPercent(hashes, other))
                    .filter(value -> value > 0)
                    .ifPresent(value -> similarities.add(ImmutableTrackSimilarity.builder()
                            .track1(fingerprint.getTrackId())
                            .track2(track.getId())
                            .value(value)
                            .comparingType(comparingType)
                            .build()));
        }
        return similarities;
    }

    /**
     * The best over every shift of b against a that overlaps at least half of the shorter one.
     */
    private int equalBitsPercent(long[] a, long[] b) {
        // Shifts with too small an overlap are skipped, so a few chance matches cannot score high.
        // With 6 and 4 hashes, the overlap must be at least 2.
        int minOverlap = Math.max(1, Math.min(a.length, b.length) / 2);
        int best = 0;
        // Position a[i] lines up with b[i - shift]. The shifts run from only b's last hash over
        // a[0] to only b's first hash over a's last. An empty a or b leaves no overlap, so the
        // result is 0.
        for (int shift = 1 - b.length; shift < a.length; shift++) {
            int from = Math.max(0, shift);
            int to = Math.min(a.length, b.length + shift);
            if (to - from < minOverlap) {
                continue;
            }
            long equalBits = 0;
            for (int i = from; i < to; i++) {
                // The mask drops the upper half of the XOR, so sign-extended negative values
                // compare only in their low 32 bits.
                equalBits += HASH_BITS - Long.bitCount((a[i] ^ b[i - shift]) & 0xFFFFFFFFL);
            }
            // The floor percent is taken in long arithmetic. For example, 10 aligned hashes with
            // 280 equal bits give 28000 / 320 = 87, which passes Main's 85.
            best = Math.max(best, (int) (100 * equalBits / ((long) HASH_BITS * (to - from))));
        }
        return best;
    }
}
