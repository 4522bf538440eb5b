/*
 * Kinds of fingerprint, carried in each Fingerprint's type attribute.
 */
package angry1980.audio.model;

public enum FingerprintType {
    CHROMAPRINT, PEAKS, LASTFM
}
