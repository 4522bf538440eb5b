/*
 * Computes the track similarities for one fingerprint under a comparing type. As an Ordered
 * predicate over SimilarityType it accepts every type and reports order zero unless an
 * implementation overrides these.
 */
package angry1980.audio.similarity;

import angry1980.audio.model.ComparingType;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.SimilarityType;
import angry1980.audio.model.TrackSimilarity;

import java.util.List;
import java.util.function.Predicate;

import org.springframework.core.Ordered;

public interface Calculator<F extends Fingerprint> extends Predicate<SimilarityType>, Ordered
{
	List<TrackSimilarity> calculate(F fingerprint, ComparingType comparingType);
	
	@Override
	default int getOrder()
	{
		return 0;
	}
	
	@Override
	default boolean test(SimilarityType type)
	{
		return true;
	}
}
