/*
 * Runs the mod inside the example host Main, which is started once for the class, and reads
 * everything the host prints through SCREEN. Each test opens a fresh App client on the bridge's
 * WebSocket port and sends JSON events as the Mewsic app would. It then checks MusicState, the
 * printed chat, completions and panel frames, and the JSON actions the mod sends back. send ends
 * every batch with a time_changed carrying the next fence value, which proves the batch was
 * handled only if the mod handles one connection's messages in order. closeApp waits for the
 * server to drop the connection, so one test's disconnect cannot clear the next test's state.
 */
package jalmevan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the mod in the example host, as a player's game loads it, with a WebSocket client in the
 * Mewsic app's place.
 */
class MewsicBridgeTest {

    /**
     * Buffer behind the host's PrintStream; type empties it before each line, so it returns only
     * what that line printed.
     */
    private static final ByteArrayOutputStream SCREEN = new ByteArrayOutputStream();
    /**
     * Started once in startGame and shared by every test.
     */
    private static Main game;
    /**
     * Only ever pre-decremented, so it runs -1, -2, … over the whole run: each fence differs from
     * the last one and from the non-negative times tests set, so await cannot pass on a stale
     * time.
     */
    private static int fence;
    private App app;

    @BeforeAll
    static void startGame() throws Exception {
        // Autoflush is on, so each println reaches SCREEN before type reads it.
        game = new Main(new PrintStream(SCREEN, true, UTF_8));
        game.start();
    }

    @BeforeEach
    void connectApp() throws Exception {
        // App.open retries until the server accepts, so each test starts with its own live
        // connection.
        app = App.open();
    }

    @AfterEach
    void closeApp() throws Exception {
        app.closeBlocking();
        // The server handles the close asynchronously; waiting until it has no connections keeps
        // this disconnect, which clears MusicState, from landing inside the next test.
        await(() -> JalmeVanMod.wsServer.getConnections().isEmpty());
    }

    // ─── Connection, events, commands and the panel ─────────────────────

    @Test
    void newerAppClosesTheOlderConnection() throws Exception {
        // Each newer app pushes its track as it connects, which can come before the older one has
        // finished closing: that close must leave the newer app's track alone.
        for (int i = 0; i < 40; i++) {
            // Forty rounds make the race between the newer app's greeting and the older app's
            // close likely to show up.
            App older = app;
            // The greeting goes out from onOpen, so this track can reach the mod before the older
            // connection has finished closing.
            app = App.open("{\"event\":\"track_changed\",\"data\":{\"title\":\"Song " + i + "\",\"artist\":\"Band\",\"duration\":200}}");
            await(older::isClosed);
            // Exactly one connection must remain, and the newer app must not be closed by its own
            // arrival.
            await(() -> JalmeVanMod.wsServer.getConnections().size() == 1);
            assertTrue(app.isOpen());
            // With no events, send still pushes a fence, so the title is checked only after every
            // earlier message was handled.
            send();
            assertEquals("Song " + i, MusicState.getInstance().getTitle());
        }
    }

    @Test
    void appEventsUpdateMusicStateAndDisconnectClearsIt() throws Exception {
        // One event of each kind, then a line that is not JSON, which the mod must skip without
        // dropping the connection, as isOpen checks below.
        send("{\"event\":\"track_changed\",\"data\":{\"title\":\"Song\",\"artist\":\"Band\",\"duration\":200}}",
             "{\"event\":\"playback_state_changed\",\"data\":true}",
             "{\"event\":\"playlist_changed\",\"data\":\"p1\"}",
             "{\"event\":\"shuffle_changed\",\"data\":true}",
             "{\"event\":\"repeat_changed\",\"data\":\"all\"}",
             "{\"event\":\"library_sync\",\"data\":[{\"id\":\"t1\",\"title\":\"Song\"}]}",
             "{\"event\":\"playlists_sync\",\"data\":[{\"id\":\"p1\",\"name\":\"Mix\"}]}",
             "not json");
        MusicState state = MusicState.getInstance();
        assertEquals("Song", state.getTitle());
        assertEquals("Band", state.getArtist());
        assertEquals(200, state.getDuration());
        assertTrue(state.isPlaying());
        assertEquals("p1", state.getCurrentPlaylist());
        assertTrue(state.isShuffle());
        assertEquals("all", state.getRepeatMode());
        // Both maps go from the title or name to the id.
        assertEquals(Map.of("Song", "t1"), state.getLibraryTracks());
        assertEquals(Map.of("Mix", "p1"), state.getPlaylists());
        // The last time_changed was send's fence, so the current time equals it.
        assertEquals(fence, state.getCurrentTime());
        assertTrue(app.isOpen());

        app.closeBlocking();
        // Polled, because the close reaches the mod asynchronously.
        await(() -> state.getTitle().isEmpty() && !state.isPlaying());
    }

    @Test
    void transportCommandsSendTheirActions() throws Exception {
        // Each row holds the subcommand, the action the mod must send and the feedback it prints;
        // play and pause both send togglePlay.
        String[][] cases = {
            {"play", "togglePlay", "Toggled Play/Pause!"},
            {"pause", "togglePlay", "Toggled Play/Pause!"},
            {"next", "playNext", "Playing next track..."},
            {"previous", "playPrev", "Playing previous track..."},
            {"shuffle", "toggleShuffle", "Toggled Shuffle!"},
        };
        for (String[] c : cases) {
            // The host prefixes feedback with "[chat] " and errors with "[chat error] "; trim
            // drops the line end.
            assertEquals("[chat] " + c[2], type("/mewsic " + c[0]).trim());
            assertEquals("{\"action\":\"" + c[1] + "\"}", app.next());
        }
    }

    @Test
    void repeatSendsTheModeAsTyped() throws Exception {
        assertEquals("[chat] Set repeat mode to one", type("/mewsic repeat one").trim());
        assertEquals("{\"action\":\"setRepeatMode\",\"repeatMode\":\"one\"}", app.next());
    }

    @Test
    void trackOffersLibraryTitlesAndPlaysAKnownOne() throws Exception {
        send("{\"event\":\"library_sync\",\"data\":[{\"id\":\"t1\",\"title\":\"Hard Day\"},"
                + "{\"id\":\"t2\",\"title\":\"help\"},{\"id\":\"t3\",\"title\":\"Yesterday\"}]}");
        // "tab" asks the host to complete the rest of the line. With "H" typed, "help" is offered
        // too, so title matching ignores case, while "Yesterday" is left out.
        String tab = type("tab /mewsic track H");
        assertTrue(tab.contains("Hard Day") && tab.contains("help") && !tab.contains("Yesterday"), tab);

        // The title contains a space, so the argument takes the rest of the line.
        assertEquals("[chat] Playing track: Hard Day", type("/mewsic track Hard Day").trim());
        assertEquals("{\"action\":\"playTrack\",\"trackId\":\"t1\"}", app.next());
        assertEquals("[chat error] Track not found: Nope", type("/mewsic track Nope").trim());
        // An unknown title sends nothing, so no message arrives within 300 ms.
        assertNull(app.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void playlistOffersSyncedNamesAndPlaysAKnownOne() throws Exception {
        send("{\"event\":\"playlists_sync\",\"data\":[{\"id\":\"p1\",\"name\":\"Road_Trip\"},{\"id\":\"p2\",\"name\":\"Chill\"}]}");
        // Lower-case "r" completes "Road_Trip", so playlist matching ignores case as well.
        assertEquals("[tab] Road_Trip", type("tab /mewsic playlist r").trim());

        // Feedback shows the name with its underscore turned into a space, while the action
        // carries the id.
        assertEquals("[chat] Playing playlist: Road Trip", type("/mewsic playlist Road_Trip").trim());
        assertEquals("{\"action\":\"playPlaylist\",\"playlistId\":\"p1\"}", app.next());
        assertEquals("[chat error] Playlist not found: Nope", type("/mewsic playlist Nope").trim());
        assertNull(app.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void reconnectRestartsTheServerOnTheSamePort() throws Exception {
        // Kept to prove the reboot built a new server object.
        MewsicWebSocketServer before = JalmeVanMod.wsServer;
        assertEquals("[chat] Rebooting Mewsic Bridge...", type("/mewsic reconnect").trim());
        // The reboot drops this connection; App.open then retries until the new server listens on
        // the same WS_PORT.
        await(app::isClosed);

        app = App.open();
        assertNotSame(before, JalmeVanMod.wsServer);
        type("/mewsic next");
        assertEquals("{\"action\":\"playNext\"}", app.next());
    }

    @Test
    void pausePanelShowsTheTrackAndNothingWithoutOne() throws Exception {
        send("{\"event\":\"playlists_sync\",\"data\":[{\"id\":\"p1\",\"name\":\"Road_Trip\"}]}",
             "{\"event\":\"playlist_changed\",\"data\":\"p1\"}",
             "{\"event\":\"track_changed\",\"data\":{\"title\":\"Song\",\"artist\":\"Band\",\"duration\":200}}",
             "{\"event\":\"playback_state_changed\",\"data\":true}");
        String frame = type("pause");
        // The frame lists each drawn text, item and fill: ♪ before the title while playing, the
        // artist, the synced playlist name with spaces, and a music disc item.
        assertTrue(frame.contains("text \"♪ Song\"") && frame.contains("text \"Band\"")
                && frame.contains("text \"Playlist : Road Trip\"") && frame.contains("item music_disc_"), frame);
        setTime(50);
        frame = type("frame 0 0");
        // 50 of 200 means the white fill must be a quarter of the grey one; for example, a grey
        // track 100 wide gives 25.
        assertEquals(barWidth(frame, "FF555555") / 4, barWidth(frame, "FFFFFFFF"));

        send("{\"event\":\"playback_state_changed\",\"data\":false}");
        // When paused, the title gets ⏸ instead of ♪.
        assertTrue(type("frame 0 0").contains("text \"⏸ Song\""));

        send("{\"event\":\"track_changed\",\"data\":null}");
        frame = type("frame 0 0");
        // Without a track, the panel draws neither its FF444444 fill nor any item.
        assertFalse(frame.contains("FF444444") || frame.contains("item "), frame);
    }

    @Test
    void pauseButtonsSendActionsOnlyWithATrack() throws Exception {
        send("{\"event\":\"track_changed\",\"data\":{\"title\":\"Song\",\"artist\":\"Band\",\"duration\":200}}");
        String frame = type("pause");
        // Each row holds a button label and the action a click on it sends.
        for (String[] c : new String[][] {{"⏮", "playPrev"}, {"⏯", "togglePlay"}, {"⏭", "playNext"}}) {
            // at gives where the label was drawn, so clicking there presses that button.
            type("click " + at(frame, c[0]));
            assertEquals("{\"action\":\"" + c[1] + "\"}", app.next());
        }

        send("{\"event\":\"track_changed\",\"data\":null}");
        type("frame 0 0");
        // The track was cleared and a frame drawn; clicking the old ⏯ position from the first
        // frame must send nothing.
        type("click " + at(frame, "⏯"));
        assertNull(app.received.poll(300, TimeUnit.MILLISECONDS));
    }

    // ─── Missing or bad data, playlist names and the progress clamp ─────

    @Test
    void eventsWithMissingOrBadDataFollowTheirRules() throws Exception {
        MusicState state = MusicState.getInstance();
        // In order: a track with only a title, a playback event without data, and a library with a
        // duplicate title, entries missing id or title, and a bare string. Then come a library
        // that is not an array, a message that is a JSON array, and a track whose duration is
        // text.
        send("{\"event\":\"track_changed\",\"data\":{\"title\":\"Only title\"}}",
             "{\"event\":\"playback_state_changed\",\"data\":true}",
             "{\"event\":\"playback_state_changed\"}",
             "{\"event\":\"library_sync\",\"data\":[{\"id\":\"a\",\"title\":\"X\"},{\"id\":\"b\",\"title\":\"X\"},"
                     + "{\"title\":\"No id\"},{\"id\":\"c\"},\"text\"]}",
             "{\"event\":\"library_sync\",\"data\":\"not an array\"}",
             "[1, 2]",
             "{\"event\":\"track_changed\",\"data\":{\"title\":\"Other\",\"duration\":\"long\"}}");
        // The last track_changed, which had a text duration, left the title unchanged, so that
        // whole event was dropped.
        assertEquals("Only title", state.getTitle());
        // A missing artist defaults to "", and a missing duration defaults to 0.
        assertEquals("", state.getArtist());
        assertEquals(0, state.getDuration());
        // A playback event without data leaves playing true.
        assertTrue(state.isPlaying());
        // Of the two "X" entries, the later id wins. The incomplete entries and the string are
        // skipped, and the non-array library leaves the map as it was.
        assertEquals(Map.of("X", "b"), state.getLibraryTracks());

        // A null track clears the title, and an empty array empties the library.
        send("{\"event\":\"track_changed\",\"data\":null}", "{\"event\":\"library_sync\",\"data\":[]}");
        assertEquals("", state.getTitle());
        assertTrue(state.getLibraryTracks().isEmpty());
    }

    @Test
    void panelNamesItsPlaylist() throws Exception {
        send("{\"event\":\"playlists_sync\",\"data\":[{\"id\":\"p1\",\"name\":\"Road_Trip\"}]}",
             "{\"event\":\"track_changed\",\"data\":{\"title\":\"Song\",\"artist\":\"Band\",\"duration\":200}}");
        type("pause");
        // Each row holds the playlist_changed data and the expected label. "LIBRARY" and "" both
        // mean the library, a synced id shows its name, and an unknown id is shown as itself with
        // underscores as spaces.
        String[][] cases = {
            {"LIBRARY", "From Library"},
            {"", "From Library"},
            {"p1", "Playlist : Road Trip"},
            {"my_mix", "Playlist : my mix"},
        };
        for (String[] c : cases) {
            send("{\"event\":\"playlist_changed\",\"data\":\"" + c[0] + "\"}");
            String frame = type("frame 0 0");
            assertTrue(frame.contains("text \"" + c[1] + "\""), frame);
        }
    }

    @Test
    void progressBarStaysWithinItsTrack() throws Exception {
        send("{\"event\":\"track_changed\",\"data\":{\"title\":\"Song\",\"artist\":\"Band\",\"duration\":10}}");
        // Time 20 in a track 10 long clamps the bar to full, equal to the grey track and not past
        // it.
        setTime(20);
        String frame = type("pause");
        assertEquals(barWidth(frame, "FF555555"), barWidth(frame, "FFFFFFFF"));

        send("{\"event\":\"track_changed\",\"data\":{\"title\":\"Live\",\"artist\":\"Band\",\"duration\":0}}");
        setTime(5);
        // With duration 0, no white fill is drawn at all, so barWidth returns -1.
        assertEquals(-1, barWidth(type("frame 0 0"), "FFFFFFFF"));
    }

    // ─── Helpers ────────────────────────────────────────────────────────

    /** Sends the events, then a time_changed of its own, and waits until the mod has handled them all. */
    private void send(String... events) throws Exception {
        for (String event : events) app.send(event);
        // Pre-decrement gives a fence never used before.
        setTime(--fence);
    }

    private void setTime(int time) throws Exception {
        app.send("{\"event\":\"time_changed\",\"data\":" + time + "}");
        // Waits for this exact time, so a different time set earlier cannot satisfy it.
        await(() -> MusicState.getInstance().getCurrentTime() == time);
    }

    /** Types one line into the game and returns what it printed. */
    private static String type(String line) {
        SCREEN.reset();
        game.handle(line);
        return SCREEN.toString(UTF_8);
    }

    private static int barWidth(String frame, String color) {
        // Fill lines read "fill x1 y1 x2 y2 #color", and the width is x2 - x1 of the first fill in
        // that color. For example, "fill 10 5 110 7 #FFFFFFFF" gives 100; with no such fill, the
        // result is -1.
        Matcher m = Pattern.compile("fill (\\d+) \\d+ (\\d+) \\d+ #" + color).matcher(frame);
        return m.find() ? Integer.parseInt(m.group(2)) - Integer.parseInt(m.group(1)) : -1;
    }

    /** Where the panel last drew the button with this label. */
    private static String at(String frame, String label) {
        Matcher m = Pattern.compile("text \"" + label + "\" (\\d+) (\\d+)").matcher(frame);
        // A label can be drawn more than once in the output, so the last match wins; the result is
        // null when the label was never drawn.
        String where = null;
        while (m.find()) where = m.group(1) + " " + m.group(2);
        return where;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 500 times, 10 ms apart (about 5 s), then asserts once more so a late
        // success still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /** The Mewsic app's side of the bridge. */
    static class App extends WebSocketClient {
        /**
         * Filled by the client's thread in onMessage and drained by the test thread, so a blocking
         * queue hands the messages across.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        private final String[] greeting;

        App(String... greeting) {
            super(URI.create("ws://127.0.0.1:" + JalmeVanMod.WS_PORT));
            this.greeting = greeting;
        }

        /** Connects, retrying while the server is (re)starting, and sends the greeting as it opens. */
        static App open(String... greeting) throws InterruptedException {
            // Up to 50 tries, each with up to 1 s to connect plus a 100 ms pause; a new App is
            // built each time, since a Java-WebSocket client connects only once.
            for (int i = 0; i < 50; i++) {
                App app = new App(greeting);
                if (app.connectBlocking(1, TimeUnit.SECONDS)) return app;
                Thread.sleep(100);
            }
            // fail always throws; its generic return type lets it stand as the return value.
            return fail("the bridge did not accept a connection");
        }

        String next() throws InterruptedException {
            // Gives null after 5 s with nothing received, which fails the assertEquals that
            // follows.
            return received.poll(5, TimeUnit.SECONDS);
        }

        /**
         * The greeting goes out in onOpen, so it reaches the mod before anything the test sends
         * later.
         */
        @Override public void onOpen(ServerHandshake handshake) { for (String event : greeting) send(event); }
        @Override public void onMessage(String message) { received.add(message); }
        @Override public void onClose(int code, String reason, boolean remote) {}
        @Override public void onError(Exception ex) {}
    }
}
