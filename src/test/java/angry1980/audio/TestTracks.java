/*
 * Generates the audio fixtures that the end-to-end tests share. For each of two note sets it
 * writes three 12-second mono WAV files into the class-path root: one as it is, one with noise and
 * one quieter. It then writes tracks.csv, which lists them plus one entry whose file does not
 * exist. The synchronized flag turns repeat calls within one JVM into no-ops.
 */
package angry1980.audio;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes tracks.csv and its WAV files into the root of the test class path: two pieces (clusters
 * 1 and 2) as they are, with noise and quieter, and a listed track whose file is missing.
 */
public final class TestTracks {

    private static final float RATE = 11025;
    /**
     * Each row is one piece's note set in Hz; both pieces use the same melody seed, so they differ
     * only in pitch.
     */
    private static final double[][] PIECES = {{185.00, 220.00, 277.18, 329.63}, {196.00, 233.08, 293.66, 311.13}};
    private static boolean written;

    private TestTracks() {
    }

    public static synchronized void write() throws Exception {
        if (written) {
            return;
        }
        Path root = Paths.get(TestTracks.class.getResource("/").toURI());
        StringBuilder list = new StringBuilder();
        for (int piece = 0; piece < PIECES.length; piece++) {
            String[] versions = {"", "-noise", "-quiet"};
            for (int version = 0; version < versions.length; version++) {
                String name = "piece" + (piece + 1) + versions[version] + ".wav";
                writeWav(root.resolve(name), PIECES[piece], version == 1 ? 0.05 : 0, version == 2 ? 0.3 : 1);
                // Each row reads id, cluster, class-path path; ids run 1–3 for piece 1 and 4–6 for
                // piece 2, for example piece index 0, version 2 gives 0*3+2+1 = 3.
                list.append(piece * 3 + version + 1).append(',').append(piece + 1).append(",/").append(name).append('\n');
            }
        }
        // Track 7 sits alone in cluster 3 and points at a file that is never written.
        list.append("7,3,/missing.wav\n");
        Files.writeString(root.resolve("tracks.csv"), list);
        // The flag is set only after tracks.csv is written, so a write that throws is tried again
        // on the next call.
        written = true;
    }

    /**
     * A melody of 0.4 s notes drawn from the given ones, each with three octaves above it.
     */
    private static void writeWav(Path path, double[] notes, double noise, double gain) throws Exception {
        // Fixed seeds make the note sequence and the noise identical on every run and for every
        // version, so the versions of a piece differ only in noise level and gain.
        Random melody = new Random(1);
        Random random = new Random(2);
        int length = (int) (RATE * 12);
        byte[] bytes = new byte[length * 2];
        double note = 0;
        for (int i = 0; i < length; i++) {
            // A new note starts every 4410 samples (0.4 s at 11025 Hz), which gives 30 notes over
            // the 132300 samples.
            if (i % (int) (RATE * 0.4) == 0) {
                note = notes[melody.nextInt(notes.length)];
            }
            double sample = random.nextGaussian() * noise;
            // Octave takes the values 1, 2, 4 and 8, so it adds the fundamental and three octaves
            // at 0.2 each, peaking at 0.8 before noise.
            for (int octave = 1; octave <= 8; octave *= 2) {
                sample += 0.2 * Math.sin(2 * Math.PI * note * octave * i / RATE);
            }
            short value = (short) (sample * gain * Short.MAX_VALUE);
            // The low byte is written first, which matches the little-endian flag (false) in the
            // AudioFormat below.
            bytes[2 * i] = (byte) value;
            bytes[2 * i + 1] = (byte) (value >> 8);
        }
        // The format is 16-bit signed PCM, mono, at RATE, and the stream length is given in
        // frames.
        AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, length),
                AudioFileFormat.Type.WAVE, path.toFile());
    }
}
