// Stand-in for Minecraft (not served by any registry here): a menu screen that draws and clicks its widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;

public class Screen {
    public final List<Button> widgets = new ArrayList<>();

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        for (Button widget : widgets) {
            if (widget.visible) widget.extractRenderState(graphics, mouseX, mouseY, tickDelta);
        }
    }

    /** A click goes to the first visible widget under it. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        for (Button widget : widgets) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                widget.onPress();
                return true;
            }
        }
        return false;
    }
}
