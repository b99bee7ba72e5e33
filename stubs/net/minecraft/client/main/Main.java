// Example host: stands in for the game client and Fabric Loader (neither is served here). It starts
// the mod from fabric.mod.json, then reads typed lines: /command, tab /command, pause, frame X Y,
// click X Y, quit.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class Main {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private final PrintStream out;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource chat;
    private Minecraft client;
    private Screen screen;

    public Main(PrintStream out) {
        this.out = out;
        this.chat = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(Component message) {
                out.println("[chat] " + message.getString());
            }

            @Override
            public void sendError(Component message) {
                out.println("[chat error] " + message.getString());
            }
        };
    }

    /** Opens the window, then runs the mod's entrypoints as Fabric Loader does. */
    public void start() throws Exception {
        client = new Minecraft(new Window(openWindow()));
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        // Registration runs once here with an empty context, whereas Fabric API fires it when the
        // client receives the server's command tree, with the registries filled in.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
    }

    /**
     * Only a plain class name with a no-argument constructor works; Fabric Loader also accepts
     * entry objects naming a language adapter and Class::member references.
     */
    private static Object create(JsonElement className) throws Exception {
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    /** A real window with no graphics API where GLFW starts (a display is there); else a placeholder. */
    private static long openWindow() {
        if (GLFW.glfwInit()) {
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            long handle = GLFW.glfwCreateWindow(GUI_WIDTH, GUI_HEIGHT, "Minecraft", 0, 0);
            if (handle != 0) return handle;
            GLFW.glfwTerminate();
        }
        // GLFW not started: it reads every mouse button of this handle as released.
        return 1L;
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                dispatcher.execute(line.substring(1), chat);
            } else if (line.startsWith("tab /")) {
                out.println("[tab] " + String.join(" | ", dispatcher.getCompletionSuggestions(
                        dispatcher.parse(line.substring(5), chat)).join().getList()));
            } else if (words[0].equals("pause")) {
                screen = new PauseScreen();
                // No screen init runs between these two events, so the pause menu has none of
                // Minecraft's own buttons, only what handlers add.
                ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, screen, GUI_WIDTH, GUI_HEIGHT);
                ScreenEvents.AFTER_INIT.invoker().afterInit(client, screen, GUI_WIDTH, GUI_HEIGHT);
                frame(0, 0);
            } else if (words[0].equals("frame") && screen != null) {
                GLFW.glfwPollEvents();
                frame(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else if (words[0].equals("click") && screen != null) {
                screen.mouseClicked(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else {
                out.println("? /command, tab /command, pause, frame X Y, click X Y, quit");
            }
        } catch (CommandSyntaxException e) {
            out.println("[chat error] " + e.getMessage());
        }
    }

    private void frame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(out, GUI_WIDTH, GUI_HEIGHT);
        screen.extractRenderState(graphics, mouseX, mouseY, 0f);
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, mouseX, mouseY, 0f);
    }

    public static void main(String[] args) throws Exception {
        Main game = new Main(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        game.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            game.handle(line);
        }
    }
}
