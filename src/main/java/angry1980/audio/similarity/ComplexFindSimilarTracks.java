/*
 * Combines several FindSimilarTracks into one, so callers can pass a comparing type without
 * knowing which fingerprint type handles it.
 */
package angry1980.audio.similarity;

import angry1980.audio.model.ComparingType;
import angry1980.audio.model.TrackSimilarity;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Asks each member that accepts the comparing type's fingerprint type, in getOrder order, and
 * joins their lists.
 */
public class ComplexFindSimilarTracks implements FindSimilarTracks {

    private final List<FindSimilarTracks> findSimilarTracksList;

    public ComplexFindSimilarTracks(List<FindSimilarTracks> findSimilarTracksList) {
        this.findSimilarTracksList = findSimilarTracksList;
    }

    @Override
    public List<TrackSimilarity> apply(long trackId, ComparingType comparingType) {
        // Sorting after filtering is stable, so members with equal order keep their list order. If
        // no member accepts the type, the result is empty.
        return findSimilarTracksList.stream()
                .filter(findSimilarTracks -> findSimilarTracks.test(comparingType.getFingerprintType()))
                .sorted(Comparator.comparingInt(FindSimilarTracks::getOrder))
                .flatMap(findSimilarTracks -> findSimilarTracks.apply(trackId, comparingType).stream())
                .collect(Collectors.toList());
    }
}
