/*
 * Builds the Spring context from AppConfig and runs two steps through one
 * TrackSimilarityStatsService bean: first the threshold statistics for every comparing type, then
 * the clustering. The clustering runs second and reuses the similarities that the statistics step
 * already cached, so each track's similarities are looked up only once per type.
 */
package angry1980.audio;

import angry1980.audio.config.AppConfig;
import angry1980.audio.model.ComparingType;
import angry1980.audio.service.TrackSimilarityStatsService;

import java.util.EnumMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Reads the tracks of tracks.csv on the class path, prints how well each comparing type finds the
 * tracks that belong together, and then the clusters that they make.
 */
public class Main {

    /**
     * The value that a similarity of each type must reach for two tracks to be taken as one piece.
     */
    static final Map<ComparingType, Integer> SCALE_BY_TYPE = new EnumMap<>(Map.of(
            ComparingType.CHROMAPRINT_MASKED, 30,
            ComparingType.CHROMAPRINT_ERROR_RATE, 85,
            ComparingType.PEAKS_MASKED, 30,
            ComparingType.PEAKS_ERROR_RATE, 85));

    public static void main(String[] args) {
        // Closing the context at the end of the try releases its beans.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class)) {
            TrackSimilarityStatsService statsService = context.getBean(TrackSimilarityStatsService.class);
            // The EnumMap iterates in ComparingType declaration order, so the Stats print in that
            // order. toBlocking waits for every result before the clustering starts.
            statsService.compareFingerprintTypes(SCALE_BY_TYPE).toBlocking().forEach(System.out::println);
            statsService.generateClusters(SCALE_BY_TYPE)
                    .forEach((id, trackIds) -> System.out.println("cluster " + id + ": " + trackIds));
        }
    }
}
