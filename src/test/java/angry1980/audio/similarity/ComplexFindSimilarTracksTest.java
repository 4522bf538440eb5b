/*
 * Checks that ComplexFindSimilarTracks asks only the members whose test accepts the fingerprint
 * type behind the comparing type. The answers must be joined in ascending getOrder, not in list
 * order.
 */
package angry1980.audio.similarity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import angry1980.audio.model.ComparingType;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.ImmutableTrackSimilarity;
import angry1980.audio.model.TrackSimilarity;

import java.util.List;

import org.junit.jupiter.api.Test;

class ComplexFindSimilarTracksTest {

    @Test
    void joinsTheListsOfTheMembersThatAcceptTheTypeInTheirOrder() {
        TrackSimilarity first = similarity(2);
        TrackSimilarity second = similarity(3);
        // The PEAKS member has the lowest order but must be skipped for CHROMAPRINT_MASKED. The
        // two CHROMAPRINT members, listed as order 2 then 1, must come back as first then second.
        ComplexFindSimilarTracks complex = new ComplexFindSimilarTracks(List.of(
                member(FingerprintType.CHROMAPRINT, 2, second),
                member(FingerprintType.PEAKS, 0, similarity(4)),
                member(FingerprintType.CHROMAPRINT, 1, first)));

        assertEquals(List.of(first, second), complex.apply(1, ComparingType.CHROMAPRINT_MASKED));
    }

    private static TrackSimilarity similarity(long track2) {
        return ImmutableTrackSimilarity.builder()
                .track1(1).track2(track2).value(10).comparingType(ComparingType.CHROMAPRINT_MASKED).build();
    }

    /**
     * Each stub ignores its arguments and returns one fixed similarity, so the joined result shows
     * exactly which members were asked and in what order.
     */
    private static FindSimilarTracks member(FingerprintType accepted, int order, TrackSimilarity result) {
        return new FindSimilarTracks() {
            @Override
            public List<TrackSimilarity> apply(long trackId, ComparingType comparingType) {
                return List.of(result);
            }

            @Override
            public boolean test(FingerprintType fingerprintType) {
                return fingerprintType == accepted;
            }

            @Override
            public int getOrder() {
                return order;
            }
        };
    }
}
