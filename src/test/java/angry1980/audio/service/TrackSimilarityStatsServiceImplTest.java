/*
 * Drives TrackSimilarityStatsServiceImpl over six in-memory tracks in three true clusters, using a
 * stubbed similarity finder. It checks how found pairs are scored against the clusters and how
 * tracks are grouped into clusters.
 */
package angry1980.audio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import angry1980.audio.dao.TrackDAO;
import angry1980.audio.dao.TrackDAOImpl;
import angry1980.audio.model.ComparingType;
import angry1980.audio.model.ImmutableTrack;
import angry1980.audio.model.ImmutableTrackSimilarity;
import angry1980.audio.model.TrackSimilarity;
import angry1980.audio.similarity.TracksToCalculateImpl;
import angry1980.audio.stats.ImmutableFingerprintTypeData;
import angry1980.audio.stats.Stats;

import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TrackSimilarityStatsServiceImplTest {

    private static final ComparingType MASKED = ComparingType.CHROMAPRINT_MASKED;
    private static final ComparingType PEAKS = ComparingType.PEAKS_MASKED;

    /**
     * Clusters: {1, 2, 3}, {4, 5}, {6}. At threshold 20 the found pairs are 1-2 (asked from both
     * tracks), 3-4 and 4-5; 2-3 stays under it.
     */
    private final TrackSimilarityStatsServiceImpl statsService = statsService(List.of(
            similarity(1, 2, 50, MASKED), similarity(2, 1, 50, MASKED), similarity(2, 3, 10, MASKED),
            similarity(3, 4, 30, MASKED), similarity(4, 5, 20, MASKED), similarity(2, 3, 10, PEAKS)));

    @Test
    void countsFoundPairsAgainstTheTrueClusters() {
        // At threshold 20 the values 50, 30 and 20 pass, so 20 itself counts. The found pairs are
        // then 1-2 and 4-5, which are true, and 3-4, which is false. The true pairs 1-3 and 2-3
        // are missed, which gives 2, 1 and 2, and 1-2 counts once though asked from both ends.
        Stats stats = statsService.getResultDependsOnFingerprintType(MASKED, 20);

        assertEquals(2, stats.getTruePositive());
        assertEquals(1, stats.getFalsePositive());
        assertEquals(OptionalInt.of(2), stats.getFalseNegative());
        // The type and its threshold are reported back as the weight in the single
        // FingerprintTypeData.
        assertEquals(List.of(ImmutableFingerprintTypeData.builder().type(MASKED).weight(20).build()), stats.getTypes());
        // compareFingerprintTypes emits one Stats per map entry; sorting the types makes the check
        // independent of Map.of iteration order.
        assertEquals(List.of(MASKED, PEAKS), statsService.compareFingerprintTypes(Map.of(MASKED, 20, PEAKS, 5))
                .map(result -> result.getTypes().get(0).getType()).toSortedList().toBlocking().single());
    }

    @Test
    void joinsTracksTransitivelyEachTypeAtItsOwnScale() {
        // With MASKED at 20, the edges 1-2, 3-4 and 4-5 join transitively into {1,2} and {3,4,5}.
        // Track 6 has no edge and stays alone; each cluster is keyed by its smallest id.
        assertEquals(Map.of(1L, List.of(1L, 2L), 3L, List.of(3L, 4L, 5L), 6L, List.of(6L)),
                statsService.generateClusters(Map.of(MASKED, 20)));
        // Adding PEAKS at its own threshold of 5 lets its 2-3 value of 10 pass, which links both
        // groups into {1..5}.
        assertEquals(Map.of(1L, List.of(1L, 2L, 3L, 4L, 5L), 6L, List.of(6L)),
                statsService.generateClusters(Map.of(MASKED, 20, PEAKS, 5)));
    }

    private static TrackSimilarityStatsServiceImpl statsService(List<TrackSimilarity> similarities) {
        TrackDAO trackDAO = new TrackDAOImpl(List.of(track(1, 1), track(2, 1), track(3, 1), track(4, 2), track(5, 2), track(6, 3)));
        TrackSimilarityServiceImpl similarityService = new TrackSimilarityServiceImpl();
        // The stub answers only the similarities whose track1 and type match the request, so each
        // one is found only from its first track.
        similarityService.setFindSimilarTracks((trackId, type) -> similarities.stream()
                .filter(similarity -> similarity.getTrack1() == trackId && similarity.getComparingType() == type)
                .collect(Collectors.toList()));
        return new TrackSimilarityStatsServiceImpl(new TracksToCalculateImpl(trackDAO), trackDAO, similarityService);
    }

    private static ImmutableTrack track(long id, long cluster) {
        return ImmutableTrack.builder().id(id).cluster(cluster).path("/" + id + ".wav").build();
    }

    private static TrackSimilarity similarity(long track1, long track2, int value, ComparingType type) {
        return ImmutableTrackSimilarity.builder().track1(track1).track2(track2).value(value).comparingType(type).build();
    }
}
