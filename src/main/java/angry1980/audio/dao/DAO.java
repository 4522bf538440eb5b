/*
 * Read access shared by the in-memory stores: every item, plus lookup by id either as a nullable
 * value or as an Optional.
 */
package angry1980.audio.dao;

import java.util.Collection;
import java.util.Optional;

public interface DAO<T> {

    Collection<T> getAll();

    /**
     * tryToFindById may return null; that becomes an empty Optional.
     */
    default Optional<T> findById(long id) {
        return Optional.ofNullable(tryToFindById(id));
    }

    T tryToFindById(long id);
}
