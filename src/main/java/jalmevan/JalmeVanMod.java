package jalmevan;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mewsic ↔ Minecraft Bridge
 *
 * Entry point for the mod.
 * Starts an embedded WebSocket server on ws://127.0.0.1:3012
 * so the Mewsic app can connect to it and exchange actions and events.
 */
public class JalmeVanMod implements ModInitializer {

    public static final String MOD_ID = "mewsic-bridge";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** The port the WebSocket server will listen on. */
    public static final int WS_PORT = 3012;

    /** The server instance (keep a reference so we can send from commands). */
    public static MewsicWebSocketServer wsServer;

    @Override
    public void onInitialize() {
        LOGGER.info("[JalmeVan] Initializing Mewsic ↔ Minecraft bridge...");

        // Kept in a static field so the client commands and restartServer reach the same instance.
        // The server binds to the loopback address only.
        wsServer = new MewsicWebSocketServer(WS_PORT);
        // Set here too: the sockets that this server accepts inherit it, and restartServer can only
        // rebind the port while they are still closing if they have it.
        wsServer.setReuseAddr(true);
        wsServer.start();

        LOGGER.info("[JalmeVan] WebSocket server started on ws://127.0.0.1:{}", WS_PORT);
    }

    public static void restartServer() {
        // Runs on its own thread because stop can wait up to 2000 ms for connections to close.
        // Otherwise that wait would stall the caller, which is a command on the game thread.
        new Thread(() -> {
            
            if (wsServer != null) {
                try {
                    LOGGER.info("[JalmeVan] Stopping WebSocket server...");
                    wsServer.stop(2000);
                } catch (InterruptedException e) {
                    LOGGER.error("[JalmeVan] Interrupted while stopping server: {}", e.getMessage());
                } catch (Exception e) {
                    LOGGER.error("[JalmeVan] Error stopping WebSocket server: {}", e.getMessage());
                }
            }
            
            try {

                // Short pause before rebinding the same port that the old server has just
                // released.
                Thread.sleep(500);

                LOGGER.info("[JalmeVan] Starting new WebSocket server on port {}...", WS_PORT);
                wsServer = new MewsicWebSocketServer(WS_PORT);
                // Must be set before start so the new socket can bind the port while the old one
                // may still be releasing it.
                wsServer.setReuseAddr(true);
                wsServer.start();

            } catch (Exception e) {
                LOGGER.error("[JalmeVan] Error starting WebSocket server: {}", e.getMessage());
            }
        }, "Mewsic-Restart-Thread").start();
    }
    
}
