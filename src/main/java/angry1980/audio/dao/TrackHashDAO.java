/*
 * Stores track hashes and finds stored entries by one hash value or by several.
 */
package angry1980.audio.dao;

import angry1980.audio.model.TrackHash;

import java.util.Collection;
import java.util.Optional;

public interface TrackHashDAO {
    Optional<TrackHash> create(TrackHash trackHash);
    Collection<TrackHash> findByHash(long hash);
    Collection<TrackHash> findByHashes(long[] hashes);
}
