/*
 * Holds the tracks read from the CSV, sorted by id, for lookup by id or by cluster.
 */
package angry1980.audio.dao;

import angry1980.audio.model.Track;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * The listed tracks, in memory, by id.
 */
public class TrackDAOImpl implements TrackDAO {

    /**
     * The TreeMap keeps getAll and findByCluster in ascending id order.
     */
    private final Map<Long, Track> tracks = new TreeMap<>();

    public TrackDAOImpl(Collection<Track> tracks) {
        // When an id repeats, the last track given for it is kept.
        tracks.forEach(track -> this.tracks.put(track.getId(), track));
    }

    @Override
    public Collection<Track> getAll() {
        return tracks.values();
    }

    @Override
    public Track tryToFindById(long id) {
        return tracks.get(id);
    }

    @Override
    public Collection<Track> findByCluster(long cluster) {
        // Scans every track, so an unknown cluster yields an empty list.
        return tracks.values().stream()
                .filter(track -> track.getCluster() == cluster)
                .collect(Collectors.toList());
    }
}
