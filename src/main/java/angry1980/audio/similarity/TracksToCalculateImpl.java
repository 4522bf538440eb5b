/*
 * Emits every track that TrackDAO.getAll returns, as an RxJava Observable, so the similarity
 * calculations can take the whole library as their work list.
 */
package angry1980.audio.similarity;

import angry1980.audio.dao.TrackDAO;
import angry1980.audio.model.Track;

import rx.Observable;

/**
 * Every track of the TrackDAO.
 */
public class TracksToCalculateImpl implements TracksToCalculate {

    private final TrackDAO trackDAO;

    public TracksToCalculateImpl(TrackDAO trackDAO) {
        this.trackDAO = trackDAO;
    }

    @Override
    public Observable<Track> get() {
        return Observable.from(trackDAO.getAll());
    }
}
