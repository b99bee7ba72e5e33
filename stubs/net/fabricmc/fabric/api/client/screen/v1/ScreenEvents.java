// Stand-in for Fabric API (not served by any registry here): screen init and draw events.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    private ScreenEvents() {}

    public static final Event<BeforeInit> BEFORE_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (BeforeInit listener : listeners) listener.beforeInit(client, screen, w, h);
    });

    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, w, h);
    });

    private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();

    /** The event fired after this one screen has drawn. */
    public static Event<AfterExtract> afterExtract(Screen screen) {
        // Listeners stay with the screen for as long as it is a key here, whereas Fabric resets a
        // screen's own events each time the screen is initialized.
        return AFTER_EXTRACT.computeIfAbsent(screen, s -> new Event<>(listeners -> (scr, graphics, x, y, delta) -> {
            for (AfterExtract listener : listeners) listener.afterExtract(scr, graphics, x, y, delta);
        }));
    }

    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
