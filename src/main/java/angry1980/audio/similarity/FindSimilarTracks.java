/*
 * Finds the similarities for a track id under a comparing type. By default it accepts every
 * FingerprintType as a predicate and reports order zero for Spring ordering.
 */
package angry1980.audio.similarity;

import angry1980.audio.model.ComparingType;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.TrackSimilarity;

import java.util.List;
import java.util.function.Predicate;

import org.springframework.core.Ordered;

public interface FindSimilarTracks extends Predicate<FingerprintType>, Ordered {
  List<TrackSimilarity> apply(long trackId, ComparingType comparingType);

  @Override
  default boolean test(FingerprintType fingerprintType) {
    return true;
  }

  default int getOrder() {
    return 0;
  }
}
