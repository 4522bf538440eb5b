/*
 * Scores other tracks by shared hash values, looking up each of the fingerprint's hashes in the
 * TrackHashDAO that the inverted index filled for the same fingerprint type.
 */
package angry1980.audio.similarity;

import angry1980.audio.dao.TrackHashDAO;
import angry1980.audio.model.ComparingType;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.ImmutableTrackSimilarity;
import angry1980.audio.model.SimilarityType;
import angry1980.audio.model.TrackHash;
import angry1980.audio.model.TrackSimilarity;

import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Per other track, how many of the fingerprint's hashes it also has.
 */
public class MaskedCalculator implements Calculator<Fingerprint> {

    private final TrackHashDAO trackHashDAO;

    public MaskedCalculator(TrackHashDAO trackHashDAO) {
        this.trackHashDAO = trackHashDAO;
    }

    @Override
    public boolean test(SimilarityType type) {
        return type == SimilarityType.MASKED;
    }

    @Override
    public List<TrackSimilarity> calculate(Fingerprint fingerprint, ComparingType comparingType) {
        // distinct makes a track count at most once per queried hash, however often it holds that
        // value, while a value repeated in the fingerprint counts once per repeat. Hashes [5, 5,
        // 9] against a track holding 5 once and 9 twice therefore score 3. The queried track's own
        // hashes are in the index too, so they are filtered out. The TreeMap orders the results by
        // the other track's id.
        return fingerprint.getHashes().stream()
                .flatMap(hash -> trackHashDAO.findByHash(hash.getHash()).stream().map(TrackHash::getTrackId).distinct())
                .filter(trackId -> trackId != fingerprint.getTrackId())
                .collect(Collectors.groupingBy(Function.identity(), TreeMap::new, Collectors.counting()))
                .entrySet().stream()
                .map(entry -> ImmutableTrackSimilarity.builder()
                        .track1(fingerprint.getTrackId())
                        .track2(entry.getKey())
                        .value(entry.getValue().intValue())
                        .comparingType(comparingType)
                        .build())
                .collect(Collectors.toList());
    }
}
