/*
 * Indexes the hashes of one fingerprint type by hash value, so that MaskedCalculator can find
 * every track that shares a hash.
 */
package angry1980.audio.dao;

import angry1980.audio.model.TrackHash;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

/**
 * Track hashes of one fingerprint type, in memory, by hash value.
 */
public class TrackHashDAOImpl implements TrackHashDAO {

    private final ListMultimap<Long, TrackHash> trackHashes = ArrayListMultimap.create();

    @Override
    public Optional<TrackHash> create(TrackHash trackHash) {
        // Equal entries are all kept, because the list multimap does not deduplicate.
        trackHashes.put(trackHash.getHash(), trackHash);
        return Optional.of(trackHash);
    }

    @Override
    public Collection<TrackHash> findByHash(long hash) {
        // Guava returns an empty view, never null, for an unknown hash, and that view reflects
        // later puts.
        return trackHashes.get(hash);
    }

    @Override
    public Collection<TrackHash> findByHashes(long[] hashes) {
        // A hash value listed twice in hashes yields its entries twice.
        return Arrays.stream(hashes)
                .mapToObj(trackHashes::get)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }
}
