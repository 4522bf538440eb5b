/*
 * Supplies HashErrorRatesCalculator with another track's hash values, taken from the fingerprint
 * store that FindSimilarTracksImpl fills.
 */
package angry1980.audio.similarity;

import angry1980.audio.dao.FingerprintDAO;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.TrackHash;

import java.util.Optional;

/**
 * A track's hashes from the FingerprintDAO of one fingerprint type.
 */
public class HashErrorRatesCalculatorTrackSourceImpl implements HashErrorRatesCalculatorTrackSource {

    private final FingerprintDAO<? extends Fingerprint> fingerprintDAO;

    public HashErrorRatesCalculatorTrackSourceImpl(FingerprintDAO<? extends Fingerprint> fingerprintDAO) {
        this.fingerprintDAO = fingerprintDAO;
    }

    @Override
    public Optional<long[]> get(long trackId) {
        // Returns empty when the track has no stored fingerprint. Otherwise it builds a new array
        // in the fingerprint's hash order on every call.
        return fingerprintDAO.findByTrackId(trackId)
                .map(fingerprint -> fingerprint.getHashes().stream().mapToLong(TrackHash::getHash).toArray());
    }
}
