/*
 * Pairs each of the two fingerprint types with each of the two similarity types. Main and the
 * services key thresholds and cached results by these constants. ComplexFindSimilarTracks and
 * FindSimilarTracksImpl split a constant back into its two parts to choose a fingerprint source
 * and a similarity calculator.
 */
package angry1980.audio.model;

/**
 * One way of comparing tracks: a fingerprint type with a similarity type.
 */
public enum ComparingType {
    CHROMAPRINT_MASKED(FingerprintType.CHROMAPRINT, SimilarityType.MASKED),
    CHROMAPRINT_ERROR_RATE(FingerprintType.CHROMAPRINT, SimilarityType.ERROR_RATE),
    PEAKS_MASKED(FingerprintType.PEAKS, SimilarityType.MASKED),
    PEAKS_ERROR_RATE(FingerprintType.PEAKS, SimilarityType.ERROR_RATE);

    private final FingerprintType fingerprintType;
    private final SimilarityType similarityType;

    ComparingType(FingerprintType fingerprintType, SimilarityType similarityType) {
        this.fingerprintType = fingerprintType;
        this.similarityType = similarityType;
    }

    public FingerprintType getFingerprintType() {
        return fingerprintType;
    }

    public SimilarityType getSimilarityType() {
        return similarityType;
    }
}
