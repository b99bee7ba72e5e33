/*
 * Runs a WebSocket server on the loopback address that keeps one Mewsic client at a time and links
 * it to the shared MusicState instance. Outgoing traffic starts in broadcastAction or
 * broadcastActionWithPayload, which build a small JSON object and hand its text to
 * broadcastPayload for every open connection. Incoming text goes from onMessage to handleMessage,
 * which reads the "event" field and writes the matching values into MusicState. onClose clears the
 * track and play state once no connection remains, and parse failures are logged rather than
 * thrown out of onMessage.
 */
package jalmevan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A local WebSocket server that listens for connections from the
 * Mewsic app and relays audio-control messages to / from
 * the Minecraft game loop.
 *
 * <h3>Sending actions</h3>
 * Call {@link #broadcastAction(String)} from any game-thread context
 * (e.g. a Brigadier command) to send <code>{"action":"&lt;name&gt;"}</code>
 * to every connected WebSocket client.
 *
 * <h3>Receiving messages</h3>
 * Incoming messages are parsed as JSON and dispatched based on the "event"
 * field. The mod logs them and updates the shared {@link MusicState}.
 */
public class MewsicWebSocketServer extends WebSocketServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(JalmeVanMod.MOD_ID);

    /**
     * Takes the port from the caller; JalmeVanMod passes WS_PORT both at startup and in
     * restartServer.
     */
    public MewsicWebSocketServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        // Daemon threads let the JVM exit when the game closes, even if the server was never
        // stopped.
        setDaemon(true);
        // Connections that stay silent past this timeout are dropped. That fires onClose, which
        // resets MusicState when no other client is connected.
        setConnectionLostTimeout(30); // seconds
    }

    // ─── WebSocketServer overrides ──────────────────────────────────────

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        LOGGER.info("[JalmeVan] Client connected: {}", conn.getRemoteSocketAddress());
        // Disconnect any existing clients so we effectively have a 1-to-1 connection
        for (WebSocket ws : this.getConnections()) {
            // getConnections already holds the connection being opened, so it is skipped here;
            // sockets that are already closing are skipped too, which leaves only the newest
            // client open.
            if (ws != conn && ws.isOpen()) {
                LOGGER.info("[JalmeVan] Closing previous connection: {}", ws.getRemoteSocketAddress());
                // Close code 1000 is a normal closure. Its onClose runs later and leaves
                // MusicState untouched, because the new client is still connected.
                ws.close(1000, "New client connected");
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        LOGGER.info("[JalmeVan] Client disconnected: {} (code={}, reason={})",
                conn.getRemoteSocketAddress(), code, reason);
        // Reset state when the last client disconnects, not when a replaced one finishes closing
        if (getConnections().isEmpty()) {
            // An empty title and artist with zero duration is the same "no track" value that a
            // track_changed event without data writes.
            MusicState.getInstance().setTrack("", "", 0);
            MusicState.getInstance().setPlaying(false);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        LOGGER.debug("[JalmeVan] Received: {}", message);
        try {
            handleMessage(message);
        } catch (Exception e) {
            LOGGER.warn("[JalmeVan] Failed to parse message: {} — {}", message, e.getMessage());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        LOGGER.error("[JalmeVan] WebSocket error: {}", ex.getMessage());
    }

    @Override
    public void onStart() {
        LOGGER.info("[JalmeVan] WebSocket server started on ws://127.0.0.1:{}", getPort());
    }

    // ─── Public API ─────────────────────────────────────────────────────

    /**
     * Sends a simple action command to every connected client.
     *
     * @param action the action name (e.g. playNext, playPrev, togglePlay, toggleShuffle)
     */
    public void broadcastAction(String action) {
        // Gson escapes the action text, so "playNext" becomes {"action":"playNext"}.
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        String json = message.toString();
        broadcastPayload(json, action);
    }

    /**
     * Sends an action command with extra payload data.
     *
     * @param action    the action name
     * @param key       the payload key
     * @param value     the payload value
     */
    public void broadcastActionWithPayload(String action, String key, String value) {
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        // If key is "action", this second addProperty replaces the action set above, because a
        // JsonObject holds one value per key; ("playTrack","trackId","42") gives
        // {"action":"playTrack","trackId":"42"}.
        message.addProperty(key, value);
        String json = message.toString();
        broadcastPayload(json, action);
    }

    /**
     * Both public broadcast methods send through here; actionName is only used in the log line
     * when nobody is listening.
     */
    private void broadcastPayload(String json, String actionName) {

        // Check how many clients are currently connected
        Collection<WebSocket> clients = getConnections();
        // With no connection the message is dropped rather than queued, so an action issued before
        // Mewsic connects is lost.
        if (clients.isEmpty()) {
            LOGGER.warn("[JalmeVan] No clients connected — action '{}' was not sent.", actionName);
            return;
        }

        for (WebSocket ws : clients) {
            // Skips sockets that are not open, such as a client that onOpen has just asked to
            // close.
            if (ws.isOpen()) {
                ws.send(json);
            }
        }
        LOGGER.info("[JalmeVan] Broadcasted action: {}", json);
    }

    // ─── Internal handler ───────────────────────────────────────────────

    private void handleMessage(String jsonString) {
        try {
            // Throws for text that is not JSON or whose top level is not an object, such as an
            // array; the catch below logs it and MusicState keeps its previous values.
            JsonObject json = JsonParser.parseString(jsonString).getAsJsonObject();
            // Messages without an event field are ignored silently, unlike unknown events, which
            // are logged at debug level.
            if (!json.has("event")) {
                return;
            }

            String event = json.get("event").getAsString();
            MusicState state = MusicState.getInstance();

            switch (event) {
                case "track_changed" -> {
                    // A missing or null data field clears the track instead of being ignored,
                    // unlike the events handled below.
                    if (json.has("data") && !json.get("data").isJsonNull()) {
                        JsonObject data = json.getAsJsonObject("data");
                        String title = data.has("title") ? data.get("title").getAsString() : "";
                        String artist = data.has("artist") ? data.get("artist").getAsString() : "";
                        // Each missing field falls back on its own, so {"title":"A"} sets title A,
                        // an empty artist and duration 0.
                        int duration = data.has("duration") ? data.get("duration").getAsInt() : 0;
                        state.setTrack(title, artist, duration);
                        // Resets the position so the previous track's time isn't shown against the
                        // new one until the next time_changed arrives.
                        state.setCurrentTime(0f);
                        LOGGER.info("[JalmeVan] Track changed → {} — {} ({}s)", title, artist, duration);
                    } else {
                        state.setTrack("", "", 0);
                        state.setCurrentTime(0f);
                        LOGGER.info("[JalmeVan] Track cleared");
                    }
                }
                case "playback_state_changed" -> {
                    if (json.has("data") && !json.get("data").isJsonNull()) {
                        // Here data is a bare boolean, not an object, as in
                        // {"event":"playback_state_changed","data":true}.
                        boolean isPlaying = json.get("data").getAsBoolean();
                        state.setPlaying(isPlaying);
                        LOGGER.info("[JalmeVan] Playback state → {}", isPlaying ? "playing" : "paused");
                    }
                }
                case "playlist_changed" -> {
                    if (json.has("data") && !json.get("data").isJsonNull()) {
                        String playlist = json.get("data").getAsString();
                        state.setCurrentPlaylist(playlist);
                        LOGGER.info("[JalmeVan] Playlist changed → {}", playlist);
                    }
                }
                case "shuffle_changed" -> {
                    if (json.has("data") && !json.get("data").isJsonNull()) {
                        boolean shuffle = json.get("data").getAsBoolean();
                        state.setShuffle(shuffle);
                        LOGGER.info("[JalmeVan] Shuffle → {}", shuffle);
                    }
                }
                case "repeat_changed" -> {
                    if (json.has("data") && !json.get("data").isJsonNull()) {
                        String repeat = json.get("data").getAsString();
                        state.setRepeatMode(repeat);
                        LOGGER.info("[JalmeVan] Repeat → {}", repeat);
                    }
                }
                case "library_sync" -> {
                    // Only an array changes the library. Any other data leaves the previous
                    // library in place, while an empty array clears it.
                    if (json.has("data") && json.get("data").isJsonArray()) {
                        JsonArray data = json.getAsJsonArray("data");
                        Map<String, String> tracks = new HashMap<>();
                        for (JsonElement el : data) {
                            if (el.isJsonObject()) {
                                JsonObject obj = el.getAsJsonObject();
                                if (obj.has("id") && obj.has("title")) {
                                    // Keyed by title so typed command input can be looked up
                                    // directly. Entries that lack id or title are skipped, and
                                    // when two entries share a title the later one wins: titles
                                    // Song with ids a1 then b2 leave Song mapped to b2.
                                    tracks.put(obj.get("title").getAsString(), obj.get("id").getAsString());
                                }
                            }
                        }
                        state.updateLibrary(tracks);
                        LOGGER.info("[JalmeVan] Library synced ({} tracks)", tracks.size());
                    }
                }
                case "playlists_sync" -> {
                    if (json.has("data") && json.get("data").isJsonArray()) {
                        JsonArray data = json.getAsJsonArray("data");
                        Map<String, String> playlists = new HashMap<>();
                        for (JsonElement el : data) {
                            if (el.isJsonObject()) {
                                JsonObject obj = el.getAsJsonObject();
                                if (obj.has("id") && obj.has("name")) {
                                    // Same rules as library_sync, but keyed by playlist name.
                                    playlists.put(obj.get("name").getAsString(), obj.get("id").getAsString());
                                }
                            }
                        }
                        state.updatePlaylists(playlists);
                        LOGGER.info("[JalmeVan] Playlists synced ({} playlists)", playlists.size());
                    }
                }
                case "time_changed" -> {
                    if (json.has("data") && !json.get("data").isJsonNull()) {
                        // Stored without a log line and without being checked against the
                        // duration.
                        float time = json.get("data").getAsFloat();
                        state.setCurrentTime(time);
                    }
                }
                default -> {
                    LOGGER.debug("[JalmeVan] Unknown event: {}", event);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[JalmeVan] Error parsing JSON: {}", e.getMessage());
        }
    }
}
