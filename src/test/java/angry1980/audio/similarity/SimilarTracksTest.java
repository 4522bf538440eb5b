/*
 * Runs the full Spring configuration on the generated tracks. For every comparing type, the other
 * versions of a piece must score well above the other piece, and two independent contexts must
 * agree.
 */
package angry1980.audio.similarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import angry1980.audio.TestTracks;
import angry1980.audio.config.AppConfig;
import angry1980.audio.model.ComparingType;
import angry1980.audio.model.TrackSimilarity;
import angry1980.audio.service.TrackSimilarityServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SimilarTracksTest {

    @Test
    void versionsOfOnePieceAreClearlyMoreAlikeThanAnotherPiece() throws Exception {
        TestTracks.write();
        // The second context asks about track 5 first, so agreeing on track 1 shows the result
        // does not depend on what was calculated before.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class);
             AnnotationConfigApplicationContext otherContext = new AnnotationConfigApplicationContext(AppConfig.class)) {
            TrackSimilarityServiceImpl service = context.getBean(TrackSimilarityServiceImpl.class);
            TrackSimilarityServiceImpl otherService = otherContext.getBean(TrackSimilarityServiceImpl.class);
            for (ComparingType type : ComparingType.values()) {
                otherService.findOrCalculateSimilarities(5, type);
                List<TrackSimilarity> similarities = service.findOrCalculateSimilarities(1, type);
                assertEquals(similarities, otherService.findOrCalculateSimilarities(1, type));

                Map<Long, Integer> values = similarities.stream()
                        .collect(Collectors.toMap(TrackSimilarity::getTrack2, TrackSimilarity::getValue));
                // This is the best score that any track of piece 2 (ids 4–6) gets; an id that is
                // not returned counts as 0.
                int otherPiece = Math.max(values.getOrDefault(4L, 0), Math.max(values.getOrDefault(5L, 0), values.getOrDefault(6L, 0)));
                // Both other versions of piece 1 must beat that score by at least 20 points.
                assertTrue(Math.min(values.get(2L), values.get(3L)) >= otherPiece + 20, type + ": " + values);
                // A track is never listed as similar to itself, and track 7, whose file is
                // missing, never appears.
                assertTrue(!values.containsKey(1L) && !values.containsKey(7L), type + ": " + values);
                // Asking about track 7 gives an empty list rather than an error.
                assertTrue(service.findOrCalculateSimilarities(7, type).isEmpty());
            }
        }
    }
}
