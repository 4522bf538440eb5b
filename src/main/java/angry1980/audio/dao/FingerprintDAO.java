/*
 * Storage contract for fingerprints of one type; the Optional-returning defaults wrap the nullable
 * try-methods.
 */
package angry1980.audio.dao;

import angry1980.audio.model.Fingerprint;

import java.util.Collection;
import java.util.Optional;

public interface FingerprintDAO<F extends Fingerprint> {

    Collection<F> getAll();
    Collection<F> findByTrackIds(long[] ids);

    default Optional<F> findByTrackId(long id) {
        return Optional.ofNullable(tryToFindByTrackId(id));
    }

    F tryToFindByTrackId(long id);

    default Optional<F> create(F fingerprint) {
        // Optional.of throws NullPointerException when tryToCreate returns null, unlike
        // findByTrackId.
        return Optional.of(tryToCreate(fingerprint));
    }

    F tryToCreate(F fingerprint);
}
