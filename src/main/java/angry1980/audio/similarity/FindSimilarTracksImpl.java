/*
 * Computes, indexes and stores fingerprints of its one type on demand. It then runs the similarity
 * calculators that match the requested similarity type over the asked track's fingerprint. The
 * fingerprint store and hash index it fills are the same objects its calculators read, so results
 * come only from tracks already processed here.
 */
package angry1980.audio.similarity;

import angry1980.audio.dao.FingerprintDAO;
import angry1980.audio.fingerprint.InvertedIndex;
import angry1980.audio.model.ComparingType;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.TrackSimilarity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Similar tracks by the fingerprints of one type. Every track to calculate gets its fingerprint
 * first, so that the answer does not depend on which track is asked first.
 */
public class FindSimilarTracksImpl implements FindSimilarTracks {

    private final FingerprintType fingerprintType;
    private final TracksToCalculate tracksToCalculate;
    /**
     * This is fully qualified because this package has its own Calculator, which is the type of
     * calculators.
     */
    private final angry1980.audio.fingerprint.Calculator<Fingerprint> fingerprintCalculator;
    private final InvertedIndex<Fingerprint> invertedIndex;
    private final FingerprintDAO<Fingerprint> fingerprintDAO;
    private final List<Calculator<Fingerprint>> calculators;

    public FindSimilarTracksImpl(FingerprintType fingerprintType,
                                 TracksToCalculate tracksToCalculate,
                                 angry1980.audio.fingerprint.Calculator<Fingerprint> fingerprintCalculator,
                                 InvertedIndex<Fingerprint> invertedIndex,
                                 FingerprintDAO<Fingerprint> fingerprintDAO,
                                 List<Calculator<Fingerprint>> calculators) {
        this.fingerprintType = fingerprintType;
        this.tracksToCalculate = tracksToCalculate;
        this.fingerprintCalculator = fingerprintCalculator;
        this.invertedIndex = invertedIndex;
        this.fingerprintDAO = fingerprintDAO;
        this.calculators = calculators;
    }

    @Override
    public boolean test(FingerprintType type) {
        // Lets ComplexFindSimilarTracks route a comparing type to the instance for its fingerprint
        // type.
        return type == fingerprintType;
    }

    @Override
    public List<TrackSimilarity> apply(long trackId, ComparingType comparingType) {
        // This runs on every call, but only tracks without a stored fingerprint are computed.
        // After the first call, only tracks whose calculation failed are tried again. The hashes
        // are indexed before the fingerprint is stored, and a failed calculation stores neither.
        tracksToCalculate.get()
                .filter(track -> !fingerprintDAO.findByTrackId(track.getId()).isPresent())
                .toBlocking()
                .forEach(track -> fingerprintCalculator.calculate(track, fingerprintType)
                        .map(invertedIndex::save)
                        .ifPresent(fingerprintDAO::create));
        // A track without a fingerprint gets an empty list. Otherwise the calculators that accept
        // the similarity type run in getOrder order, and their lists are concatenated.
        return fingerprintDAO.findByTrackId(trackId)
                .map(fingerprint -> calculators.stream()
                        .filter(calculator -> calculator.test(comparingType.getSimilarityType()))
                        .sorted(Comparator.comparingInt(Calculator::getOrder))
                        .flatMap(calculator -> calculator.calculate(fingerprint, comparingType).stream())
                        .collect(Collectors.toList()))
                .orElse(Collections.emptyList());
    }
}
