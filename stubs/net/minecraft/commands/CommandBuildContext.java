// Stand-in for Minecraft (not served by any registry here): the registries a command may look up.
package net.minecraft.commands;

/**
 * It is empty here, while the game's gives registry lookups.
 */
public class CommandBuildContext {
}
