/*
 * Wires the program's objects into a single context. These are one TrackDAO loaded from the CSV,
 * one TracksToCalculate over it, the caching similarity service, the statistics service, and one
 * FindSimilarTracks per fingerprint type with its own fingerprint and hash stores. Because the
 * class is a @Configuration, a call from one bean method to another returns the singleton bean
 * rather than a new object. Every component here therefore sees the same tracks and the same
 * adapter.
 */
package angry1980.audio.config;

import angry1980.audio.Adapter;
import angry1980.audio.ClassPathAdapter;
import angry1980.audio.dao.FingerprintDAO;
import angry1980.audio.dao.FingerprintDAOImpl;
import angry1980.audio.dao.TrackDAO;
import angry1980.audio.dao.TrackDAOImpl;
import angry1980.audio.dao.TrackHashDAO;
import angry1980.audio.dao.TrackHashDAOImpl;
import angry1980.audio.fingerprint.Calculator;
import angry1980.audio.fingerprint.ChromaprintCalculator;
import angry1980.audio.fingerprint.InvertedIndexImpl;
import angry1980.audio.fingerprint.PeaksCalculator;
import angry1980.audio.model.Fingerprint;
import angry1980.audio.model.FingerprintType;
import angry1980.audio.model.ImmutableTrack;
import angry1980.audio.service.TrackSimilarityServiceImpl;
import angry1980.audio.service.TrackSimilarityStatsService;
import angry1980.audio.service.TrackSimilarityStatsServiceImpl;
import angry1980.audio.similarity.FindSimilarTracks;
import angry1980.audio.similarity.FindSimilarTracksImpl;
import angry1980.audio.similarity.HashErrorRatesCalculator;
import angry1980.audio.similarity.HashErrorRatesCalculatorTrackSourceImpl;
import angry1980.audio.similarity.MaskedCalculator;
import angry1980.audio.similarity.TracksToCalculate;
import angry1980.audio.similarity.TracksToCalculateImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import com.google.common.io.Resources;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The program's context: tracks from tracks.csv on the class path (id,cluster,path a line), and
 * one FindSimilarTracks per fingerprint type, which ConflictConfig hands to the service.
 */
@Configuration
@Import(ConflictConfig.class)
public class AppConfig {

    @Bean
    public Adapter adapter() {
        return new ClassPathAdapter();
    }

    @Bean
    public TrackDAO trackDAO() throws IOException {
        // Each line is split on commas and its fields trimmed, so "3, 1, a.mp3" gives id 3,
        // cluster 1 and path "a.mp3". Blank lines are skipped and fields after the third are
        // ignored. A header line, a missing field, or a non-numeric id or cluster throws, and the
        // context then fails to start.
        return new TrackDAOImpl(Resources.readLines(Resources.getResource("tracks.csv"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isBlank())
                .map(line -> line.split(","))
                .map(fields -> ImmutableTrack.builder()
                        .id(Long.parseLong(fields[0].trim()))
                        .cluster(Long.parseLong(fields[1].trim()))
                        .path(fields[2].trim())
                        .build())
                .collect(Collectors.toList()));
    }

    @Bean
    public TracksToCalculate tracksToCalculate() throws IOException {
        return new TracksToCalculateImpl(trackDAO());
    }

    @Bean
    public TrackSimilarityServiceImpl trackSimilarityService() {
        return new TrackSimilarityServiceImpl();
    }

    @Bean
    public TrackSimilarityStatsService trackSimilarityStatsService() throws IOException {
        // trackSimilarityService() returns the singleton bean, so the statistics share its
        // per-type cache with every other user of that bean.
        return new TrackSimilarityStatsServiceImpl(tracksToCalculate(), trackDAO(), trackSimilarityService());
    }

    @Bean
    public FindSimilarTracks chromaprintFindSimilarTracks() throws IOException {
        return findSimilarTracks(FingerprintType.CHROMAPRINT, new ChromaprintCalculator(adapter()));
    }

    @Bean
    public FindSimilarTracks peaksFindSimilarTracks() throws IOException {
        return findSimilarTracks(FingerprintType.PEAKS, new PeaksCalculator(adapter()));
    }

    /**
     * One FingerprintDAO, TrackHashDAO and InvertedIndex a fingerprint type, so that one type's
     * hashes never meet another's.
     */
    private FindSimilarTracks findSimilarTracks(FingerprintType type, Calculator<Fingerprint> calculator) throws IOException {
        // FindSimilarTracksImpl fills the FingerprintDAO, and HashErrorRatesCalculator reads it
        // through the track source. The inverted index fills the TrackHashDAO, and
        // MaskedCalculator reads it. Sharing each store this way is what lets a calculator see the
        // fingerprints computed for this type.
        FingerprintDAO<Fingerprint> fingerprintDAO = new FingerprintDAOImpl<>();
        TrackHashDAO trackHashDAO = new TrackHashDAOImpl();
        // The order of the calculator list does not matter, because FindSimilarTracksImpl picks
        // calculators by similarity type and sorts them by getOrder.
        return new FindSimilarTracksImpl(type, tracksToCalculate(), calculator, new InvertedIndexImpl<>(trackHashDAO), fingerprintDAO,
                Arrays.asList(
                        new MaskedCalculator(trackHashDAO),
                        new HashErrorRatesCalculator(tracksToCalculate(), new HashErrorRatesCalculatorTrackSourceImpl(fingerprintDAO))));
    }
}
