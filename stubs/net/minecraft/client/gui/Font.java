// Stand-in for Minecraft (not served by any registry here): the game font, 6 px a character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        // Every code point counts 6 px here, while the game's font measures each glyph.
        return text.codePointCount(0, text.length()) * 6;
    }
}
