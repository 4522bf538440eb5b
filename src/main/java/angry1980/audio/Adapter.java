/*
 * Maps a track to the file that holds its audio content.
 */
package angry1980.audio;

import angry1980.audio.model.Track;

import java.io.File;

/**
 * Gives the file that holds a track's content.
 */
public interface Adapter {
    File tryToGetContent(Track track) throws Exception;
}
