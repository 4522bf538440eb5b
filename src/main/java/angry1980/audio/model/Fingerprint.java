/*
 * Immutable fingerprint value: owning track id, type and hash list.
 */
package angry1980.audio.model;

import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
public interface Fingerprint {

    long getTrackId();
    FingerprintType getType();
    List<TrackHash> getHashes();
}
