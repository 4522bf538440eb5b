/*
 * Looks up a track's long array by id; empty when absent.
 */
package angry1980.audio.similarity;

import java.util.Optional;

public interface HashErrorRatesCalculatorTrackSource
{
	Optional<long[]> get(long trackId);
}
