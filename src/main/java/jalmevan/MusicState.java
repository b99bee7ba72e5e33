/*
 * Holds the latest playback details reported by Mewsic in one lazily created shared instance. The
 * WebSocket message handler writes it, and the client commands read it. Every getter and setter is
 * synchronized on that instance, so a single field read never interleaves with a write, and
 * setters replace null text with defaults.
 */
package jalmevan;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton state holding the current Mewsic playback information.
 * Updated by the WebSocket server whenever Mewsic pushes a change.
 */
public class MusicState {

    private static MusicState instance;

    private String title = "";
    private String artist = "";
    private boolean playing = false;
    private float currentTime = 0f;
    private int duration = 0;
    private boolean shuffle = false;
    /**
     * These defaults apply before any event arrives, and again when setRepeatMode or
     * setCurrentPlaylist receive null.
     */
    private String repeatMode = "off";
    private String currentPlaylist = "library";

    // Name → id lookups for command suggestions
    private final Map<String, String> libraryTracks = new HashMap<>();
    private final Map<String, String> playlists = new HashMap<>();

    private MusicState() {}

    /**
     * Synchronized on the class, so two threads calling it for the first time at once cannot
     * create two instances.
     */
    public static synchronized MusicState getInstance() {
        if (instance == null) {
            instance = new MusicState();
        }
        return instance;
    }

    // ─── Getters ────────────────────────────────────────────────────────

    public synchronized String getTitle() {
        return title;
    }

    public synchronized String getArtist() {
        return artist;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized float getCurrentTime() {
        return currentTime;
    }

    public synchronized int getDuration() {
        return duration;
    }

    public synchronized boolean isShuffle() {
        return shuffle;
    }

    public synchronized String getRepeatMode() {
        return repeatMode;
    }

    public synchronized String getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the map held here, not a copy. updateLibrary clears and refills this same object, so
     * a caller's reference sees later syncs.
     */
    public synchronized Map<String, String> getLibraryTracks() {
        return libraryTracks;
    }

    public synchronized Map<String, String> getPlaylists() {
        return playlists;
    }

    // ─── Setters ────────────────────────────────────────────────────────

    public synchronized void setTrack(String title, String artist, int duration) {
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.duration = duration;
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public synchronized void setCurrentTime(float time) {
        this.currentTime = time;
    }

    public synchronized void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public synchronized void setRepeatMode(String repeatMode) {
        this.repeatMode = repeatMode != null ? repeatMode : "off";
    }

    public synchronized void setCurrentPlaylist(String playlist) {
        this.currentPlaylist = playlist != null ? playlist : "library";
    }

    /**
     * Replaces rather than merges; a null argument leaves the map empty.
     */
    public synchronized void updateLibrary(Map<String, String> tracks) {
        libraryTracks.clear();
        if (tracks != null) libraryTracks.putAll(tracks);
    }

    public synchronized void updatePlaylists(Map<String, String> playlists) {
        this.playlists.clear();
        if (playlists != null) this.playlists.putAll(playlists);
    }

}
