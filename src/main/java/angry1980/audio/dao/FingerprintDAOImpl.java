/*
 * Keeps at most one fingerprint per track id in a concurrent map, which FindSimilarTracksImpl
 * fills and the error-rate track source reads.
 */
package angry1980.audio.dao;

import angry1980.audio.model.Fingerprint;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Fingerprints of one type, in memory, by track id.
 */
public class FingerprintDAOImpl<F extends Fingerprint> implements FingerprintDAO<F> {

    private final Map<Long, F> fingerprints = new ConcurrentHashMap<>();

    @Override
    public Collection<F> getAll() {
        // Returns a live view, so fingerprints created later appear in it.
        return fingerprints.values();
    }

    @Override
    public Collection<F> findByTrackIds(long[] ids) {
        // Ids with no fingerprint are skipped, so the result can be shorter than ids. The result
        // follows the order of ids.
        return Arrays.stream(ids)
                .mapToObj(fingerprints::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public F tryToFindByTrackId(long id) {
        return fingerprints.get(id);
    }

    @Override
    public F tryToCreate(F fingerprint) {
        // A second fingerprint for the same track replaces the first one.
        fingerprints.put(fingerprint.getTrackId(), fingerprint);
        return fingerprint;
    }
}
