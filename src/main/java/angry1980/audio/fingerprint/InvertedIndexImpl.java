package angry1980.audio.fingerprint;

import angry1980.audio.dao.TrackHashDAO;
import angry1980.audio.model.Fingerprint;

/**
 * Puts each hash of a fingerprint into the TrackHashDAO, so that tracks can be found by hash.
 */
public class InvertedIndexImpl<F extends Fingerprint> implements InvertedIndex<F> {

    private final TrackHashDAO trackHashDAO;

    public InvertedIndexImpl(TrackHashDAO trackHashDAO) {
        this.trackHashDAO = trackHashDAO;
    }

    @Override
    public F save(F fingerprint) {
        fingerprint.getHashes().forEach(trackHashDAO::create);
        return fingerprint;
    }
}
