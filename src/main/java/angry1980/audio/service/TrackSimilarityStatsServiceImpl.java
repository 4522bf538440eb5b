/*
 * Scores each comparing type against the cluster column of the track list, and builds clusters
 * from what the types find. Both operations pull every track's similarities for a type through
 * findSimilarities, which goes to the caching TrackSimilarityServiceImpl. The first operation
 * therefore pays for the lookups and the second reuses the cache. Pairs are normalised to (lower
 * id, higher id), so direction and duplicates from several calculators do not inflate the counts.
 */
package angry1980.audio.service;

import angry1980.audio.dao.TrackDAO;
import angry1980.audio.model.ComparingType;
import angry1980.audio.model.Track;
import angry1980.audio.model.TrackSimilarity;
import angry1980.audio.similarity.TracksToCalculate;
import angry1980.audio.stats.ImmutableFingerprintTypeData;
import angry1980.audio.stats.ImmutableStats;
import angry1980.audio.stats.Stats;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import rx.Observable;

/**
 * Counts, for a comparing type and a threshold, the pairs of tracks it finds against the clusters
 * that the tracks truly belong to, and joins the tracks it finds into clusters.
 */
public class TrackSimilarityStatsServiceImpl implements TrackSimilarityStatsService {

    private final TracksToCalculate tracksToCalculate;
    private final TrackDAO trackDAO;
    private final TrackSimilarityServiceImpl trackSimilarityService;

    public TrackSimilarityStatsServiceImpl(TracksToCalculate tracksToCalculate,
                                           TrackDAO trackDAO,
                                           TrackSimilarityServiceImpl trackSimilarityService) {
        this.tracksToCalculate = tracksToCalculate;
        this.trackDAO = trackDAO;
        this.trackSimilarityService = trackSimilarityService;
    }

    @Override
    public Observable<Stats> compareFingerprintTypes(Map<ComparingType, Integer> scaleByType) {
        // This is lazy: each entry's Stats is computed only when the observable is subscribed, in
        // the map's iteration order.
        return Observable.from(scaleByType.entrySet())
                .map(entry -> getResultDependsOnFingerprintType(entry.getKey(), entry.getValue()));
    }

    @Override
    public Stats getResultDependsOnFingerprintType(ComparingType type, int threshold) {
        // List equality is by content, so the set keeps each normalised pair once, even when both
        // directions or several calculators report it.
        Set<List<Long>> found = new HashSet<>();
        findSimilarities(type, threshold).toBlocking()
                .forEach(similarity -> found.add(pair(similarity.getTrack1(), similarity.getTrack2())));
        // A found pair is a true positive when both tracks carry the same cluster value in the
        // track list.
        int truePositive = (int) found.stream()
                .filter(pair -> trackDAO.findById(pair.get(0)).map(Track::getCluster)
                        .equals(trackDAO.findById(pair.get(1)).map(Track::getCluster)))
                .count();
        int falseNegative = 0;
        // Only clusters that occur among the tracks to calculate are counted, but each one uses
        // every listed track of that cluster. A cluster of tracks 1, 2 and 3 has three pairs, so
        // if only (1, 2) was found, two false negatives are added.
        for (long cluster : tracksToCalculate.get().map(Track::getCluster).distinct().toBlocking().toIterable()) {
            List<Track> tracks = new ArrayList<>(trackDAO.findByCluster(cluster));
            for (int i = 0; i < tracks.size(); i++) {
                for (int j = i + 1; j < tracks.size(); j++) {
                    if (!found.contains(pair(tracks.get(i).getId(), tracks.get(j).getId()))) {
                        falseNegative++;
                    }
                }
            }
        }
        // Every found pair that is not a true positive is counted as a false positive, and the
        // threshold is recorded as the type's weight.
        return ImmutableStats.builder()
                .truePositive(truePositive)
                .falsePositive(found.size() - truePositive)
                .falseNegative(falseNegative)
                .addTypes(ImmutableFingerprintTypeData.builder().type(type).weight(threshold).build())
                .build();
    }

    /**
     * Each group is keyed by its lowest track id and holds its track ids in order.
     */
    @Override
    public Map<Long, List<Long>> generateClusters(Map<ComparingType, Integer> scaleByType) {
        Map<Long, Set<Long>> neighbours = new TreeMap<>();
        // Seeding every track makes a track with no match a cluster of its own.
        tracksToCalculate.get().toBlocking().forEach(track -> neighbours.put(track.getId(), new HashSet<>()));
        scaleByType.forEach((type, scale) -> findSimilarities(type, scale).toBlocking().forEach(similarity -> {
            // Edges go both ways, so the graph is undirected whichever track reported the match.
            // Endpoints outside the track list get entries too, so neighbours.get below never
            // returns null.
            neighbours.computeIfAbsent(similarity.getTrack1(), id -> new HashSet<>()).add(similarity.getTrack2());
            neighbours.computeIfAbsent(similarity.getTrack2(), id -> new HashSet<>()).add(similarity.getTrack1());
        }));
        Map<Long, List<Long>> clusters = new TreeMap<>();
        Set<Long> seen = new HashSet<>();
        // TreeMap iteration is ascending, so the first unseen id of each component is its lowest
        // id and becomes the key.
        for (Long id : neighbours.keySet()) {
            if (!seen.add(id)) {
                continue;
            }
            List<Long> cluster = new ArrayList<>();
            Deque<Long> toVisit = new ArrayDeque<>(Collections.singleton(id));
            while (!toVisit.isEmpty()) {
                Long current = toVisit.pop();
                cluster.add(current);
                // Ids are marked seen when pushed, so each one is pushed and added only once. With
                // matches 1-3 and 3-5 and track 4 alone, the result is {1: [1, 3, 5], 4: [4]}.
                neighbours.get(current).stream().filter(seen::add).forEach(toVisit::push);
            }
            Collections.sort(cluster);
            clusters.put(id, cluster);
        }
        return clusters;
    }

    /**
     * The similarities of every track for the type that reach the threshold.
     */
    private Observable<TrackSimilarity> findSimilarities(ComparingType type, int threshold) {
        // The threshold is inclusive, so a value equal to it passes.
        return tracksToCalculate.get()
                .flatMapIterable(track -> trackSimilarityService.findOrCalculateSimilarities(track.getId(), type))
                .filter(similarity -> similarity.getValue() >= threshold);
    }

    private static List<Long> pair(long track1, long track2) {
        // Ordering the ids makes (5, 2) and (2, 5) the same key.
        return Arrays.asList(Math.min(track1, track2), Math.max(track1, track2));
    }
}
