// Stand-in for Minecraft (not served by any registry here): draws by printing one line a call.
package net.minecraft.client.gui;

import java.io.PrintStream;

import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final PrintStream out;
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(PrintStream out, int width, int height) {
        this.out = out;
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        out.printf("fill %d %d %d %d #%08X%n", x1, y1, x2, y2, color);
    }

    public void item(ItemStack stack, int x, int y) {
        out.printf("item %s %d %d%n", stack, x, y);
    }

    /**
     * The font argument is ignored here, whereas Minecraft lays out the glyphs with it.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        out.printf("text \"%s\" %d %d #%08X%s%n", text, x, y, color, shadow ? " shadow" : "");
    }
}
