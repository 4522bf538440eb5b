/*
 * Memoises FindSimilarTracks results per comparing type and per track id in nested concurrent
 * maps.
 */
package angry1980.audio.service;

import angry1980.audio.model.ComparingType;
import angry1980.audio.model.TrackSimilarity;
import angry1980.audio.similarity.FindSimilarTracks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds a track's similarities once per comparing type and keeps them for later calls.
 */
public class TrackSimilarityServiceImpl {
    private final Map<ComparingType, Map<Long, List<TrackSimilarity>>> similarities = new ConcurrentHashMap<>();
    private FindSimilarTracks findSimilarTracks;

    /**
     * This must be called before the first lookup, because the lookup calls findSimilarTracks
     * directly.
     */
    public void setFindSimilarTracks(FindSimilarTracks findSimilarTracks) {
        this.findSimilarTracks = findSimilarTracks;
    }

    public List<TrackSimilarity> findOrCalculateSimilarities(long trackId, ComparingType comparingType) {
        // ConcurrentHashMap runs each computation at most once per key. An empty list is cached
        // like any other result, so a track with no matches is not recomputed either.
        return similarities.computeIfAbsent(comparingType, type -> new ConcurrentHashMap<>())
                .computeIfAbsent(trackId, id -> findSimilarTracks.apply(id, comparingType));
    }
}
