// Stand-in for Fabric API (not served by any registry here): access to a screen's widgets.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {}

    /** The screen's own list: a widget added here is drawn and clicked by the screen. */
    public static List<Button> getWidgets(Screen screen) {
        return screen.widgets;
    }
}
