/*
 * Declares the statistics operations over track similarity: a stream of Stats and a Stats for one
 * comparing type and threshold, both driven by per-type scales, plus clusters of long ids.
 */
package angry1980.audio.service;

import angry1980.audio.model.ComparingType;
import angry1980.audio.stats.Stats;

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface TrackSimilarityStatsService
{
	Observable<Stats> compareFingerprintTypes(Map<ComparingType, Integer> scaleByType);
	Stats getResultDependsOnFingerprintType(ComparingType type, int threshold);
	Map<Long, List<Long>> generateClusters(Map<ComparingType, Integer> scaleByType);
}
