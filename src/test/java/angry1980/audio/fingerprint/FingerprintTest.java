/*
 * Checks both the Chromaprint and the peaks calculator, reading through ClassPathAdapter.
 * Fingerprinting a generated track must yield hashes of the right type, numbered by time. Saving
 * the fingerprint in the inverted index must make its hashes findable, and unreadable inputs must
 * give an empty result.
 */
package angry1980.audio.fingerprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import angry1980.audio.ClassPathAdapter;
import angry1980.audio.TestTracks;
import angry1980.audio.dao.TrackHashDAO;
import angry1980.audio.dao.TrackHashDAOImpl;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.ImmutableTrack;
import angry1980.audio.model.TrackHash;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FingerprintTest {

    @Test
    void fingerprintsAClassPathTrackAndIndexesItsHashes() throws Exception {
        // The WAV files and tracks.csv must exist on the class path before any calculator reads
        // them.
        TestTracks.write();
        Map<FingerprintType, Calculator<Fingerprint>> calculators = Map.of(
                FingerprintType.CHROMAPRINT, new ChromaprintCalculator(new ClassPathAdapter()),
                FingerprintType.PEAKS, new PeaksCalculator(new ClassPathAdapter()));
        for (Map.Entry<FingerprintType, Calculator<Fingerprint>> entry : calculators.entrySet()) {
            Calculator<Fingerprint> calculator = entry.getValue();
            Fingerprint fingerprint = calculator.calculate(ImmutableTrack.builder().id(1).path("/piece1.wav").build(), entry.getKey()).get();
            List<TrackHash> hashes = fingerprint.getHashes();
            assertEquals(entry.getKey(), fingerprint.getType());
            // Twelve seconds of audio must give more than 50 hashes; on failure the message names
            // the type and the count.
            assertTrue(hashes.size() > 50, entry.getKey() + " gives " + hashes.size() + " hashes");
            // The hashes must be in order, each with a time equal to its index, and each tagged
            // with track id 1.
            for (int time = 0; time < hashes.size(); time++) {
                assertEquals(time, hashes.get(time).getTime());
                assertEquals(1, hashes.get(time).getTrackId());
            }

            TrackHashDAO trackHashDAO = new TrackHashDAOImpl();
            // save must hand back the very instance it was given.
            assertSame(fingerprint, new InvertedIndexImpl<Fingerprint>(trackHashDAO).save(fingerprint));
            // A hash value can be shared by other entries, so the check is that the lookup result
            // contains this hash, not that it equals it.
            assertTrue(trackHashDAO.findByHash(hashes.get(20).getHash()).contains(hashes.get(20)));

            // A listed file that is absent and a CSV file that is not audio must both give an
            // empty Optional rather than throw.
            assertFalse(calculator.calculate(ImmutableTrack.builder().id(7).path("/missing.wav").build(), entry.getKey()).isPresent());
            assertFalse(calculator.calculate(ImmutableTrack.builder().id(8).path("/tracks.csv").build(), entry.getKey()).isPresent());
        }
    }
}
