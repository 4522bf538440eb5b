/*
 * Checks error-rate similarity between one fingerprint and the others stored in a FingerprintDAO.
 * Tracks are compared at their best alignment, and both the query track and tracks without a
 * fingerprint are left out.
 */
package angry1980.audio.similarity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import angry1980.audio.dao.FingerprintDAO;
import angry1980.audio.dao.FingerprintDAOImpl;
import angry1980.audio.dao.TrackDAOImpl;
import angry1980.audio.model.ComparingType;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.ImmutableFingerprint;
import angry1980.audio.model.ImmutableTrack;
import angry1980.audio.model.ImmutableTrackHash;
import angry1980.audio.model.ImmutableTrackSimilarity;

import java.util.List;
import java.util.Random;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

class HashErrorRatesCalculatorTest {

    private static final ComparingType TYPE = ComparingType.CHROMAPRINT_ERROR_RATE;

    @Test
    void comparesAtTheBestAlignmentWithOtherTracksThatHaveHashes() {
        // Track 1 gets 40 random hashes in the 32-bit range.
        long[] hashes = new Random(1).longs(40, 0, 1L << 32).toArray();
        Fingerprint fingerprint = fingerprint(1, hashes);
        FingerprintDAO<Fingerprint> fingerprintDAO = new FingerprintDAOImpl<>();
        fingerprintDAO.create(fingerprint);
        // Track 2 is five random hashes followed by the first 35 of track 1, so shifting it by 5
        // lines up a run that matches exactly, giving 100.
        fingerprintDAO.create(fingerprint(2, LongStream.concat(new Random(2).longs(5, 0, 1L << 32), LongStream.of(hashes).limit(35)).toArray()));
        // Track 3 flips the low 8 bits of every hash: 8 of 32 bits differ at every position, a 25%
        // error rate, hence the expected value of 75.
        fingerprintDAO.create(fingerprint(3, LongStream.of(hashes).map(hash -> hash ^ 0xFF).toArray()));
        // Track 4 is listed but has no fingerprint, and track 1 is the query itself; neither may
        // appear in the result.
        HashErrorRatesCalculator calculator = new HashErrorRatesCalculator(
                new TracksToCalculateImpl(new TrackDAOImpl(List.of(track(1), track(2), track(3), track(4)))),
                new HashErrorRatesCalculatorTrackSourceImpl(fingerprintDAO));

        assertEquals(List.of(
                        ImmutableTrackSimilarity.builder().track1(1).track2(2).value(100).comparingType(TYPE).build(),
                        ImmutableTrackSimilarity.builder().track1(1).track2(3).value(75).comparingType(TYPE).build()),
                calculator.calculate(fingerprint, TYPE));
    }

    private static ImmutableTrack track(long id) {
        return ImmutableTrack.builder().id(id).path("/" + id + ".wav").build();
    }

    /**
     * Each hash's time is its index, which is the time axis the alignment shifts along.
     */
    private static Fingerprint fingerprint(long trackId, long[] hashes) {
        ImmutableFingerprint.Builder builder = ImmutableFingerprint.builder().trackId(trackId).type(FingerprintType.CHROMAPRINT);
        for (int time = 0; time < hashes.length; time++) {
            builder.addHashes(ImmutableTrackHash.builder().trackId(trackId).time(time).hash(hashes[time]).build());
        }
        return builder.build();
    }
}
