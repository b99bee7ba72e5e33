/*
 * Sets up the client side of the bridge. It registers the HUD overlay and a /mewsic command tree
 * whose subcommands turn chat input into actions sent through the static JalmeVanMod.wsServer.
 * Each handler reads that field when it runs, so after restartServer swaps in a new server the
 * commands use it without being registered again. The track and playlist subcommands resolve a
 * typed name to an id through the maps in MusicState, which Mewsic fills with its sync events, and
 * offer those names as tab suggestions.
 */
package jalmevan.client;

import com.mojang.brigadier.arguments.StringArgumentType;

import jalmevan.JalmeVanMod;
import jalmevan.MusicState;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * Main client-side entry point for the Mewsic Bridge mod.
 *
 * Registers:
 * - A HUD overlay that displays current track / play state.
 * - The /mewsic client commands.
 */
public class JalmeVanClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // ── HUD overlay ─────────────────────────────────────────────────
        MewsicHudOverlay.register();

        // ── Client commands ─────────────────────────────────────────────
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Registered through the Fabric client callback, so the tree exists only on the client
            // and its handlers run locally.
            dispatcher.register(
                ClientCommands.literal("mewsic")
                    .then(ClientCommands.literal("play")
                        .executes(context -> {
                            // The null check covers a server that was never created. Feedback
                            // below is sent either way, even if no Mewsic client received the
                            // action.
                            if (JalmeVanMod.wsServer != null) {
                                JalmeVanMod.wsServer.broadcastAction("togglePlay");
                            }
                            context.getSource().sendFeedback(Component.literal("Toggled Play/Pause!"));
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("pause")
                        .executes(context -> {
                            // Sends the same toggle as play, so running pause while already paused
                            // resumes playback.
                            if (JalmeVanMod.wsServer != null) {
                                JalmeVanMod.wsServer.broadcastAction("togglePlay");
                            }
                            context.getSource().sendFeedback(Component.literal("Toggled Play/Pause!"));
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("next")
                        .executes(context -> {
                            if (JalmeVanMod.wsServer != null) {
                                JalmeVanMod.wsServer.broadcastAction("playNext");
                            }
                            context.getSource().sendFeedback(Component.literal("Playing next track..."));
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("previous")
                        .executes(context -> {
                            if (JalmeVanMod.wsServer != null) {
                                JalmeVanMod.wsServer.broadcastAction("playPrev");
                            }
                            context.getSource().sendFeedback(Component.literal("Playing previous track..."));
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("shuffle")
                        .executes(context -> {
                            if (JalmeVanMod.wsServer != null) {
                                JalmeVanMod.wsServer.broadcastAction("toggleShuffle");
                            }
                            context.getSource().sendFeedback(Component.literal("Toggled Shuffle!"));
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("repeat")
                        .then(ClientCommands.argument("mode", StringArgumentType.word())
                            .executes(context -> {
                                // word() reads one unquoted word, and the value is forwarded
                                // without being checked against any list of modes; /mewsic repeat
                                // all sends {"action":"setRepeatMode","repeatMode":"all"}.
                                String mode = StringArgumentType.getString(context, "mode");
                                if (JalmeVanMod.wsServer != null) {
                                    JalmeVanMod.wsServer.broadcastActionWithPayload("setRepeatMode", "repeatMode", mode);
                                }
                                context.getSource().sendFeedback(Component.literal("Set repeat mode to " + mode));
                                return 1;
                            })
                        )
                    )
                    .then(ClientCommands.literal("track")
                        .then(ClientCommands.argument("title", StringArgumentType.greedyString())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                MusicState.getInstance().getLibraryTracks().keySet(),
                                builder))
                            .executes(context -> {
                                // greedyString takes the rest of the line, spaces included, so
                                // titles with spaces need no quotes.
                                String title = StringArgumentType.getString(context, "title");
                                // The lookup is an exact, case-sensitive match on the synced
                                // title. Before any library_sync the map is empty, so every title
                                // is reported as not found.
                                String id = MusicState.getInstance().getLibraryTracks().get(title);
                                if (id != null) {
                                    if (JalmeVanMod.wsServer != null) {
                                        JalmeVanMod.wsServer.broadcastActionWithPayload("playTrack", "trackId", id);
                                    }
                                    // Underscores become spaces only in this feedback; the id sent
                                    // above came from the title exactly as typed.
                                    context.getSource().sendFeedback(Component.literal("Playing track: " + title.replace("_", " ")));
                                } else {
                                    context.getSource().sendError(Component.literal("Track not found: " + title));
                                }
                                // Returns 1 on the not-found path too, so the command counts as
                                // run even though an error was shown.
                                return 1;
                            })
                        )
                    )
                    .then(ClientCommands.literal("playlist")
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                MusicState.getInstance().getPlaylists().keySet(),
                                builder))
                            .executes(context -> {
                                String name = StringArgumentType.getString(context, "name");
                                // Same exact-match lookup as track, against the names from
                                // playlists_sync.
                                String id = MusicState.getInstance().getPlaylists().get(name);
                                if (id != null) {
                                    if (JalmeVanMod.wsServer != null) {
                                        JalmeVanMod.wsServer.broadcastActionWithPayload("playPlaylist", "playlistId", id);
                                    }
                                    context.getSource().sendFeedback(Component.literal("Playing playlist: " + name.replace("_", " ")));
                                } else {
                                    context.getSource().sendError(Component.literal("Playlist not found: " + name));
                                }
                                return 1;
                            })
                        )
                    )
                    .then(ClientCommands.literal("reconnect")
                        .executes(context -> {
                            // The feedback appears at once. restartServer runs its stop,
                            // half-second pause and new start on its own thread, so the command
                            // returns before the new server is listening.
                            context.getSource().sendFeedback(Component.literal("Rebooting Mewsic Bridge..."));
                            JalmeVanMod.restartServer();
                            return 1;
                        })
                    )
            );
        });

        JalmeVanMod.LOGGER.info("[JalmeVan] Client initialised — HUD overlay and commands registered.");
    }

}
