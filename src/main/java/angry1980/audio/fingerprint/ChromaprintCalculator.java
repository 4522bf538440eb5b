/*
 * Runs fpcalc on the track's file and turns the comma-separated raw values it prints into a
 * fingerprint, one hash per position. Any failure gives an empty result, and the track then has no
 * fingerprint of this type.
 */
package angry1980.audio.fingerprint;

import angry1980.audio.Adapter;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.ImmutableFingerprint;
import angry1980.audio.model.ImmutableTrackHash;
import angry1980.audio.model.Track;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Optional;

/**
 * The raw fingerprint that fpcalc (Debian's libchromaprint-tools) gives for a track's file.
 */
public class ChromaprintCalculator implements Calculator<Fingerprint> {

    private static final String PREFIX = "FINGERPRINT=";

    private final Adapter adapter;

    public ChromaprintCalculator(Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Optional<Fingerprint> calculate(Track track, FingerprintType type) {
        try {
            // Merging stderr into stdout lets the one reader drain all output, so the process
            // cannot stall on a full error pipe.
            Process process = new ProcessBuilder("fpcalc", "-raw", "-ignore-errors", adapter.tryToGetContent(track).getPath())
                    .redirectErrorStream(true)
                    .start();
            Optional<String> line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.lines().filter(l -> l.startsWith(PREFIX)).findFirst();
            }
            // The output is read before waitFor, because waiting first could block for good once
            // the process filled its output pipe. A non-zero exit, or no line with the prefix,
            // gives no fingerprint.
            if (process.waitFor() != 0 || !line.isPresent()) {
                return Optional.empty();
            }
            ImmutableFingerprint.Builder builder = ImmutableFingerprint.builder().trackId(track.getId()).type(type);
            // A value's index becomes its hash's time, so "FINGERPRINT=12,-7" gives hash 12 at
            // time 0 and hash -7 at time 1.
            String[] values = line.get().substring(PREFIX.length()).split(",");
            for (int time = 0; time < values.length; time++) {
                builder.addHashes(ImmutableTrackHash.builder()
                        .trackId(track.getId())
                        .time(time)
                        .hash(Long.parseLong(values[time].trim()))
                        .build());
            }
            return Optional.of(builder.build());
        } catch (Exception e) {
            // This covers adapter errors, process start, interruption and a non-numeric value in
            // the same way.
            return Optional.empty();
        }
    }
}
