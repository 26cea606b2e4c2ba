/*
 * A plain mutable holder with public fields and no checks; as far as this class goes, any of the
 * four values may be null.
 */
package model;

import android.net.Uri;

/**
 * One song of the music list: artist and title as shown, album art and the media item uri.
 */
public final class Song {
    public String artist;
    public String title;
    public Uri albumArtUri;
    public Uri songUri;

    public Song(String artist, String title, Uri albumArtUri, Uri songUri) {
        this.artist = artist;
        this.title = title;
        this.albumArtUri = albumArtUri;
        this.songUri = songUri;
    }
}
