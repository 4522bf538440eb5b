/*
 * Immutable track value with path, id and cluster; equality and hashing use only the id and the
 * exact runtime class.
 */
package angry1980.audio.model;

import java.util.Objects;

import org.immutables.value.Value;

@Value.Immutable
public abstract class Track {

    public abstract String getPath();
    public abstract long getId();

    @Value.Default
    public long getCluster() {
        // Returned when the builder never sets a cluster; ImmutableTrack then stores this value.
        return -1L;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires identical classes, so different Track subclasses never compare equal, even with
        // the same id.
        if (o == null || getClass() != o.getClass()) return false;
        Track track = (Track) o;
        return getId() == track.getId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
