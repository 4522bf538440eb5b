/*
 * Computes a fingerprint of the requested type for a track, returning empty when none results.
 */
package angry1980.audio.fingerprint;

import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.Track;

import java.util.Optional;

public interface Calculator<F extends Fingerprint> {
    Optional<F> calculate(Track track, FingerprintType type);
}
