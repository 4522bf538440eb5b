/*
 * One hash value together with its track id and an int time.
 */
package angry1980.audio.model;

import org.immutables.value.Value;

@Value.Immutable
public interface TrackHash {

    long getTrackId();
    int getTime();
    long getHash();
}
