/*
 * Names the two similarity kinds; no computation is defined here.
 */
package angry1980.audio.model;

public enum SimilarityType {
    MASKED, ERROR_RATE
}
