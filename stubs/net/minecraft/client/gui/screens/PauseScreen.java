// Stand-in for Minecraft (not served by any registry here): the game menu opened by Escape.
package net.minecraft.client.gui.screens;

/**
 * It has no buttons of its own here, unlike the game's menu.
 */
public class PauseScreen extends Screen {
}
