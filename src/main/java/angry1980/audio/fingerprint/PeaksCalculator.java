/*
 * Decodes the track with Java Sound, folds it to mono and cuts it into back-to-back frames. Each
 * frame's FFT magnitudes are scanned band by band, and the four peak positions become one 32-bit
 * hash whose time is the frame number. A decoding failure gives an empty result. A track shorter
 * than one frame still gives a fingerprint, but with no hashes.
 */
package angry1980.audio.fingerprint;

import angry1980.audio.Adapter;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.ImmutableFingerprint;
import angry1980.audio.model.ImmutableTrackHash;
import angry1980.audio.model.Track;

import java.util.Arrays;
import java.util.Optional;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Per frame of the track's mono samples, the strongest spectral peak in each frequency band; the
 * frame's hash packs the peaks' bins, eight bits a band. A frame holds the power of two samples
 * that keeps a bin near BIN_HERTZ wide at any sample rate (1024 at 11025 Hz, 4096 at 44100 Hz).
 */
public class PeaksCalculator implements Calculator<Fingerprint> {

    /**
     * This is about 10.77 Hz per bin.
     */
    private static final float BIN_HERTZ = 11025f / 1024;
    /**
     * Band i holds the bins from BANDS[i] up to BANDS[i + 1]; none is wider than eight bits.
     */
    private static final int[] BANDS = {1, 32, 64, 128, 256};

    private final Adapter adapter;
    private final FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);

    public PeaksCalculator(Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Optional<Fingerprint> calculate(Track track, FingerprintType type) {
        int frameSize;
        double[] samples;
        try (AudioInputStream source = AudioSystem.getAudioInputStream(adapter.tryToGetContent(track))) {
            // highestOneBit rounds down to a power of two, which the commons-math FFT requires. At
            // 48000 Hz the ratio rounds to 4458, and the frame becomes 4096 samples.
            frameSize = Integer.highestOneBit(Math.round(source.getFormat().getSampleRate() / BIN_HERTZ));
            samples = readMono(source);
        } catch (Exception e) {
            return Optional.empty();
        }
        ImmutableFingerprint.Builder builder = ImmutableFingerprint.builder().trackId(track.getId()).type(type);
        // Frames do not overlap, and a trailing piece shorter than a frame is dropped.
        for (int frame = 0; (frame + 1) * frameSize <= samples.length; frame++) {
            Complex[] spectrum = transformer.transform(
                    Arrays.copyOfRange(samples, frame * frameSize, (frame + 1) * frameSize), TransformType.FORWARD);
            long hash = 0;
            for (int band = 0; band < BANDS.length - 1; band++) {
                // Bin 0 never counts, because the first band starts at 1. The strict comparison
                // keeps the lowest bin when magnitudes tie.
                int peak = BANDS[band];
                for (int bin = BANDS[band]; bin < BANDS[band + 1]; bin++) {
                    if (spectrum[bin].abs() > spectrum[peak].abs()) {
                        peak = bin;
                    }
                }
                // Each band's offset fills the next byte, with the first band in the highest byte.
                // Peaks at bins 5, 40, 64 and 200 give offsets 4, 8, 0 and 72, so the hash is
                // 0x04080048.
                hash = hash << 8 | (peak - BANDS[band]);
            }
            builder.addHashes(ImmutableTrackHash.builder().trackId(track.getId()).time(frame).hash(hash).build());
        }
        return Optional.of(builder.build());
    }

    /**
     * The samples as signed 16-bit values, their channels added up.
     */
    private static double[] readMono(AudioInputStream source) throws Exception {
        // Asks Java Sound to convert the audio to signed little-endian 16-bit PCM at the source's
        // rate and channel count. An unsupported conversion throws, and calculate turns that into
        // an empty result.
        AudioFormat format = new AudioFormat(source.getFormat().getSampleRate(), 16, source.getFormat().getChannels(), true, false);
        byte[] bytes = AudioSystem.getAudioInputStream(format, source).readAllBytes();
        int channels = format.getChannels();
        // Integer division drops an incomplete trailing frame of bytes.
        double[] samples = new double[bytes.length / 2 / channels];
        for (int i = 0; i < samples.length * channels; i++) {
            // Interleaved sample i belongs to frame i / channels. The low byte is masked so it is
            // not sign-extended, and the short cast restores the sign: bytes 0x34, 0x12 give 4660
            // and bytes 0xFF, 0xFF give -1. Channels are summed, not averaged.
            samples[i / channels] += (short) (bytes[2 * i + 1] << 8 | bytes[2 * i] & 0xFF);
        }
        return samples;
    }
}
