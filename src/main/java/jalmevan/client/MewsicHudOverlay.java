/*
 * Shows a draggable now-playing popup on the pause screen, built from the state in MusicState: a
 * music disc icon, the title, artist and playlist lines, a progress bar, and three buttons. Each
 * button sends "playPrev", "togglePlay" or "playNext" through JalmeVanMod.wsServer.broadcastAction
 * when that server is non-null. register hooks two screen events: BEFORE_INIT attaches render to
 * run after each pause screen's extract pass, and AFTER_INIT creates the buttons and adds them to
 * that screen's widgets. render then lays out the window again on every frame, moves and resizes
 * the buttons, and handles dragging by polling the left mouse button through GLFW. Static fields
 * carry the button references, the drag state and the last drawn bounds from one frame to the
 * next.
 */
package jalmevan.client;

import java.util.Map;
import java.util.Random;

import jalmevan.JalmeVanMod;
import jalmevan.MusicState;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/**
 * HUD overlay with transport controls.
 */
public class MewsicHudOverlay {
    /**
     * Gaps in GUI pixels between the popup and the right and bottom screen edges, used while the
     * popup has no custom position.
     */
    private static final int PADDING_RIGHT = 6;
    private static final int PADDING_BOTTOM = 6;
    private static final int LINE_GAP = 2;
    /**
     * ARGB colours with a fully opaque alpha byte; COLOR_PAUSED replaces COLOR_TITLE for the title
     * line while playback is paused.
     */
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_ARTIST = 0xFFAAAAAA;
    private static final int COLOR_PAUSED = 0xFF888888;
    /**
     * Prepended to the title so the first line shows whether playback is running.
     */
    private static final String NOTE_PLAYING = "♪ ";
    private static final String NOTE_PAUSED = "⏸ ";

    // Music discs shown as the track icon
    private static final Item[] DISCS = {
        Items.MUSIC_DISC_13,
        Items.MUSIC_DISC_CAT,
        Items.MUSIC_DISC_BLOCKS,
        Items.MUSIC_DISC_CHIRP,
        Items.MUSIC_DISC_FAR,
        Items.MUSIC_DISC_MALL,
        Items.MUSIC_DISC_MELLOHI,
        Items.MUSIC_DISC_STAL,
        Items.MUSIC_DISC_STRAD,
        Items.MUSIC_DISC_WARD,
        Items.MUSIC_DISC_11,
        Items.MUSIC_DISC_WAIT,
        Items.MUSIC_DISC_OTHERSIDE,
        Items.MUSIC_DISC_5,
        Items.MUSIC_DISC_PIGSTEP,
        Items.MUSIC_DISC_RELIC,
        Items.MUSIC_DISC_CREATOR,
        Items.MUSIC_DISC_CREATOR_MUSIC_BOX,
        Items.MUSIC_DISC_PRECIPICE
    };
    
    private static final Random RANDOM = new Random();
    /**
     * Starts empty, and a built key always contains " - ", so the first track that is drawn always
     * picks a disc.
     */
    private static String lastTrackKey = "";
    private static Item currentDisc = Items.MUSIC_DISC_CAT;

    /**
     * Picks a new random disc only when the "title - artist" key changes, so the icon stays the
     * same across frames of one track; e.g. "Song" and "Band" give "Song - Band". The random pick
     * can repeat the previous disc.
     */
    private static void updateDiscIfNeeded(String title, String artist) {
        String key = title + " - " + artist;
        if (!key.equals(lastTrackKey)) {
            lastTrackKey = key;
            currentDisc = DISCS[RANDOM.nextInt(DISCS.length)];
        }
    }

    /**
     * Created again each time a pause screen initialises, and read by render only after a null
     * check.
     */
    private static Button prevBtn;
    private static Button playPauseBtn;
    private static Button nextBtn;

    // Dragging state
    private static boolean hasCustomPosition = false;
    /**
     * Top-left corner of the popup in GUI coordinates, used only once hasCustomPosition is set by
     * the first drag.
     */
    private static int customX = 0;
    private static int customY = 0;
    private static boolean dragging = false;
    /**
     * Distance from the popup's corner to the cursor at the moment of the press, so the grabbed
     * point stays under the cursor while dragging.
     */
    private static int dragOffsetX = 0;
    private static int dragOffsetY = 0;
    /**
     * Button state from the previous frame, used to detect the press and release edges.
     */
    private static boolean wasMousePressed = false;

    // Last rendered window bounds (for clicking checks)
    private static int windowLeft = 0;
    /**
     * Bounds from the previous render; the next frame's press is hit-tested against them before
     * they are recomputed.
     */
    private static int windowTop = 0;
    private static int windowRight = 0;
    private static int windowBottom = 0;

    /** Registers the HUD overlay on the pause screen. */
    public static void register() {
        // The extract listener is registered on each pause screen instance, so it lasts only as
        // long as that screen.
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof PauseScreen) {
                ScreenEvents.afterExtract(screen).register(
                    (screenInstance, drawContext, mouseX, mouseY, tickDelta) -> 
                        render(drawContext, mouseX, mouseY, tickDelta));
            }
        });

        // The layout here uses a height of 60 and a centred 84-pixel button row, but render
        // replaces the size and position of every button on each frame.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof PauseScreen) {
                MusicState state = MusicState.getInstance();
                String title = state.getTitle();
                String artist = state.getArtist();
                // A track counts as present when either the title or the artist is non-empty.
                boolean hasTrack = !title.isEmpty() || !artist.isEmpty();

                // Calculate popup width based on text
                Font font = client.font;
                String prefix = state.isPlaying() ? NOTE_PLAYING : NOTE_PAUSED;
                String titleText = prefix + title;
                int titleWidth = font.width(titleText);
                int artistWidth = font.width(artist);
                int textWidth = Math.max(titleWidth, artistWidth);

                // Text starts 28 pixels in, after the icon, and the width never drops below 96;
                // e.g. a textWidth of 50 gives max(84, 96) = 96, and 100 gives 134.
                int windowWidth = Math.max(28 + textWidth + PADDING_RIGHT, 96);
                int windowRight = scaledWidth - PADDING_RIGHT;
                int windowLeft = windowRight - windowWidth;
                int windowHeight = 60;
                int windowTop = scaledHeight - windowHeight - PADDING_BOTTOM;

                // position buttons visually below the text
                int buttonsY = windowTop + 34;
                // 84 is the row width: 24 + 2 + 32 + 2 + 24.
                int buttonsStartX = windowLeft + (windowWidth - 84) / 2;

                prevBtn = Button.builder(Component.literal("⏮"), button -> {
                    if (JalmeVanMod.wsServer != null) JalmeVanMod.wsServer.broadcastAction("playPrev");
                    // Clears focus so the button does not stay highlighted after the click.
                    button.setFocused(false); // Clear focus after the click
                })
                    .bounds(buttonsStartX, buttonsY, 24, 20)
                    .build();
                prevBtn.visible = hasTrack;

                playPauseBtn = Button.builder(Component.literal("⏯"), button -> {
                    if (JalmeVanMod.wsServer != null) JalmeVanMod.wsServer.broadcastAction("togglePlay");
                    button.setFocused(false);
                })
                    .bounds(buttonsStartX + 26, buttonsY, 32, 20)
                    .build();
                playPauseBtn.visible = hasTrack;

                nextBtn = Button.builder(Component.literal("⏭"), button -> {
                    if (JalmeVanMod.wsServer != null) JalmeVanMod.wsServer.broadcastAction("playNext");
                    button.setFocused(false);
                })
                    .bounds(buttonsStartX + 60, buttonsY, 24, 20)
                    .build();
                nextBtn.visible = hasTrack;

                // Adding the buttons to the screen's widgets lets the screen deliver clicks to
                // them.
                Screens.getWidgets(screen).add(prevBtn);
                Screens.getWidgets(screen).add(playPauseBtn);
                Screens.getWidgets(screen).add(nextBtn);
            }
        });
    }

    private static void render(GuiGraphicsExtractor context, int mouseX, int mouseY, float tickDelta) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;

        MusicState state = MusicState.getInstance();
        String title = state.getTitle();
        String artist = state.getArtist();

        boolean hasTrack = !title.isEmpty() || !artist.isEmpty();
        // Visibility is synced on every frame, so the buttons hide if the track clears while the
        // menu is open.
        if (prevBtn != null) prevBtn.visible = hasTrack;
        if (playPauseBtn != null) playPauseBtn.visible = hasTrack;
        if (nextBtn != null) nextBtn.visible = hasTrack;

        if (!hasTrack) return; // Don't render popup window if no track

        updateDiscIfNeeded(title, artist);

        Font font = client.font;

        int screenWidth  = context.guiWidth();
        int screenHeight = context.guiHeight();

        String prefix = state.isPlaying() ? NOTE_PLAYING : NOTE_PAUSED;
        String titleText = prefix + title;
        int titleColor = state.isPlaying() ? COLOR_TITLE : COLOR_PAUSED;
        
        // Playlist indicator
        String playlistId = state.getCurrentPlaylist();
        String contextStr = "From Library";
        // An empty id or "library" in any letter case keeps the default "From Library" text.
        if (playlistId != null && !playlistId.equalsIgnoreCase("library") && !playlistId.isEmpty()) {
            // Look up the playlist name by its id, falling back to the id itself
            String resolvedName = playlistId;
            // The map is searched for an entry whose value equals the id, and that entry's key is
            // used as the name; the first match in the map's iteration order wins.
            for (Map.Entry<String, String> entry : state.getPlaylists().entrySet()) {
                if (entry.getValue().equals(playlistId)) {
                    resolvedName = entry.getKey();
                    break;
                }
            }
            // Show underscores as spaces
            resolvedName = resolvedName.replace("_", " ");
            contextStr = "Playlist : " + resolvedName;
        }

        int titleWidth = font.width(titleText);
        int artistWidth = font.width(artist);
        int contextWidth = font.width(contextStr);
        int textWidth = Math.max(Math.max(titleWidth, artistWidth), contextWidth);
        
        // Handle dragging
        boolean isPressed = GLFW.glfwGetMouseButton(client.getWindow().handle(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        if (isPressed && !wasMousePressed) {
            // Start dragging when pressed inside the last window bounds but not on a button
            if (mouseX >= windowLeft && mouseX <= windowRight && mouseY >= windowTop && mouseY <= windowBottom) {
                boolean overButton = false;
                if (prevBtn != null && prevBtn.isMouseOver(mouseX, mouseY)) overButton = true;
                if (playPauseBtn != null && playPauseBtn.isMouseOver(mouseX, mouseY)) overButton = true;
                if (nextBtn != null && nextBtn.isMouseOver(mouseX, mouseY)) overButton = true;
                if (!overButton) {
                    dragging = true;
                    // The first drag seeds the custom position from the default placement, so the
                    // popup does not jump when it is grabbed.
                    if (!hasCustomPosition) {
                        hasCustomPosition = true;
                        customX = windowLeft;
                        customY = windowTop;
                    }
                    dragOffsetX = mouseX - customX;
                    dragOffsetY = mouseY - customY;
                }
            }
        } else if (!isPressed && wasMousePressed) {
            dragging = false;
        }
        wasMousePressed = isPressed;

        if (dragging) {
            customX = mouseX - dragOffsetX;
            customY = mouseY - dragOffsetY;
        }

        // Calculate popup width based on text, using custom and default positioning logic
        int windowWidth = Math.max(28 + textWidth + PADDING_RIGHT, 96);
        // 72 leaves room for three text lines, the bar at +40 and 20-pixel buttons at +46.
        int windowHeight = 72; // Fits the playlist context line
        
        // The popup is clamped to the screen, left and top first and then right and bottom; if the
        // popup is wider or taller than the screen, the later clamp wins.
        if (hasCustomPosition) {
            if (customX < 0) customX = 0;
            if (customY < 0) customY = 0;
            if (customX + windowWidth > screenWidth) customX = screenWidth - windowWidth;
            if (customY + windowHeight > screenHeight) customY = screenHeight - windowHeight;
            
            windowLeft = customX;
            windowTop = customY;
        } else {
            // Anchored to the bottom-right corner; windowRight is set again just below from
            // windowLeft.
            windowRight = screenWidth - PADDING_RIGHT;
            windowLeft = windowRight - windowWidth;
            windowTop = screenHeight - windowHeight - PADDING_BOTTOM;
        }
        
        // Both branches derive right and bottom from left and top, and the next frame's drag hit
        // test uses these values.
        windowRight = windowLeft + windowWidth;
        windowBottom = windowTop + windowHeight;

        // Background
        context.fill(windowLeft, windowTop, windowRight, windowBottom, 0xFF444444);         // Border
        // Inset by 1 pixel inside the grey fill, which leaves a 1-pixel border; the alpha byte
        // 0xE0 makes the background slightly see-through.
        context.fill(windowLeft + 1, windowTop + 1, windowRight - 1, windowBottom - 1, 0xE0101010); // Background

        // Music disc icon
        context.item(new ItemStack(currentDisc), windowLeft + 6, windowTop + 8);

        // Text info
        context.text(font, titleText, windowLeft + 28, windowTop + 6, titleColor, true);
        // With no artist this line is skipped, and the playlist line keeps its fixed offset of
        // +28.
        if (!artist.isEmpty()) {
            context.text(font, artist, windowLeft + 28, windowTop + 17, COLOR_ARTIST, true);
        }
        context.text(font, contextStr, windowLeft + 28, windowTop + 28, COLOR_ARTIST, true);

        // Track progress bar
        float progress = (state.getDuration() > 0)
            ? state.getCurrentTime() / state.getDuration()
            : 0f;
        progress = Math.max(0f, Math.min(1f, progress));

        int barWidth = windowWidth - 12; // 6px margin on each side
        int barY = windowTop + 40;
        
        // Base grey line
        context.fill(windowLeft + 6, barY, windowLeft + 6 + barWidth, barY + 2, 0xFF555555);
        
        // Progress white line
        if (progress > 0f) {
            // The width is truncated toward zero; e.g. a barWidth of 84 at progress 0.5 fills 42
            // pixels.
            int filledWidth = (int)(barWidth * progress);
            context.fill(windowLeft + 6, barY, windowLeft + 6 + filledWidth, barY + 2, 0xFFFFFFFF);
        }

        // Lay out the buttons across the window width
        int availableWidth = windowWidth - 12;
        int spacing = 2;
        int buttonAreaWidth = availableWidth - (spacing * 2);
        int playPauseWidth = buttonAreaWidth * 40 / 100; // 40% for center button
        int prevNextWidth = (buttonAreaWidth - playPauseWidth) / 2; // Split remainder evenly
        playPauseWidth = buttonAreaWidth - (prevNextWidth * 2); // Center button takes the rounding remainder

        int buttonsY = windowTop + 46;
        int buttonsStartX = windowLeft + 6;

        if (prevBtn != null) {
            prevBtn.setWidth(prevNextWidth);
            prevBtn.setX(buttonsStartX);
            prevBtn.setY(buttonsY);
            // Each button is drawn here, after it is moved, and only while it is visible.
            if (prevBtn.visible) prevBtn.extractRenderState(context, mouseX, mouseY, tickDelta);
        }
        if (playPauseBtn != null) {
            playPauseBtn.setWidth(playPauseWidth);
            playPauseBtn.setX(buttonsStartX + prevNextWidth + spacing);
            playPauseBtn.setY(buttonsY);
            if (playPauseBtn.visible) playPauseBtn.extractRenderState(context, mouseX, mouseY, tickDelta);
        }
        if (nextBtn != null) {
            nextBtn.setWidth(prevNextWidth);
            // The next button's right edge is windowLeft + 6 + availableWidth, which keeps it 6
            // pixels inside the right border.
            nextBtn.setX(buttonsStartX + prevNextWidth + playPauseWidth + (spacing * 2));
            nextBtn.setY(buttonsY);
            if (nextBtn.visible) nextBtn.extractRenderState(context, mouseX, mouseY, tickDelta);
        }
    }
}
