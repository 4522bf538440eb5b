/*
 * Checks that the service remembers similarities per pair of track id and comparing type. The
 * finder it is given must be called only on the first request for each pair.
 */
package angry1980.audio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import angry1980.audio.model.ComparingType;
import angry1980.audio.model.ImmutableTrackSimilarity;
import angry1980.audio.model.TrackSimilarity;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrackSimilarityServiceImplTest {

    @Test
    void findsASimilarityOncePerTrackAndType() {
        List<String> asked = new ArrayList<>();
        TrackSimilarityServiceImpl service = new TrackSimilarityServiceImpl();
        // The stub records every call and answers with a single similarity to track 9.
        service.setFindSimilarTracks((trackId, type) -> {
            asked.add(trackId + " " + type);
            return List.of(ImmutableTrackSimilarity.builder().track1(trackId).track2(9).comparingType(type).build());
        });

        List<TrackSimilarity> similarities = service.findOrCalculateSimilarities(1, ComparingType.PEAKS_MASKED);
        assertEquals(9, similarities.get(0).getTrack2());
        // A repeat request for (1, PEAKS_MASKED) must return an equal list without calling the
        // finder again.
        assertEquals(similarities, service.findOrCalculateSimilarities(1, ComparingType.PEAKS_MASKED));
        service.findOrCalculateSimilarities(1, ComparingType.PEAKS_ERROR_RATE);
        service.findOrCalculateSimilarities(2, ComparingType.PEAKS_MASKED);

        // There are three distinct pairs, so the finder is called three times, once per pair, in
        // request order.
        assertEquals(List.of("1 PEAKS_MASKED", "1 PEAKS_ERROR_RATE", "2 PEAKS_MASKED"), asked);
    }
}
