/*
 * Spring configuration that, once its fields are injected, wraps the whole list of
 * FindSimilarTracks beans in one ComplexFindSimilarTracks. It then installs that composite as the
 * similarity service's single finder.
 */
package angry1980.audio.config;

import angry1980.audio.service.TrackSimilarityServiceImpl;
import angry1980.audio.similarity.ComplexFindSimilarTracks;
import angry1980.audio.similarity.FindSimilarTracks;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * Combines all available {@link FindSimilarTracks} beans into the similarity service.
 */
@Configuration
@Order(Ordered.LOWEST_PRECEDENCE)
public class ConflictConfig implements InitializingBean {

    @Autowired
    private List<FindSimilarTracks> findSimilarTracksList;

    @Autowired
    private TrackSimilarityServiceImpl trackSimilarityService;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs only after both autowired fields are set, so the composite sees the complete
        // injected list rather than a partial one.
        trackSimilarityService.setFindSimilarTracks(new ComplexFindSimilarTracks(findSimilarTracksList));
    }
}
