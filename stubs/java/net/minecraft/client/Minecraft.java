// Stand-in for Minecraft 26.2's client class, not the game's code: a plain host written from
// SymeDor's calls so the mod can run outside the game. See the README's "Stand-ins" section.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.impl.MixinAgent;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * The host's driver: tick(), frame(partialTick), reloadResources(), disconnect() and stop() fire
 * the Fabric events; joinWorld() puts a caller-built world in place; input goes through the Gui.
 * Each driver call ends by rethrowing a recorded mixin failure, so a run cannot go on unmixed.
 */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final Font font;
    private final ResourceManager resourceManager;
    private final SoundManager soundManager = new SoundManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final ModelManager modelManager;
    private final BlockColors blockColors = new BlockColors();
    private ClientPacketListener connection;
    private boolean running = true;

    public Minecraft() {
        instance = this;
        this.font = new Font();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.resourceManager = new ResourceManager();
        this.modelManager = new ModelManager();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public LanguageManager getLanguageManager() {
        return this.languageManager;
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public BlockColors getBlockColors() {
        return this.blockColors;
    }

    public Entity getCameraEntity() {
        return this.player;
    }

    public boolean isRunning() {
        return this.running;
    }

    /** Enters a world the caller built; the player is added to it as the camera entity. */
    public void joinWorld(ClientLevel level, LocalPlayer player) {
        if (this.connection != null) {
            disconnect();
        }
        this.level = level;
        this.player = player;
        level.addEntity(player);
        this.connection = new ClientPacketListener(level);
    }

    /** Window size in pixels and the gui scale that divides it into gui coordinates. */
    public void setWindowSize(int width, int height, int guiScale) {
        this.gameRenderer.mainRenderTarget().resize(width, height);
        this.gui.setWindowSize(width / guiScale, height / guiScale);
    }

    /**
     * One client tick: the open screen ticks, the world ticks unless a pause screen is open, then
     * END_CLIENT_TICK fires.
     */
    public void tick() {
        this.gui.tick();
        Screen screen = this.gui.screen();
        if (this.level != null && (screen == null || !screen.isPauseScreen())) {
            this.level.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        MixinAgent.checkFailure();
    }

    /** One frame, drawn by the GameRenderer. */
    public void frame(float partialTick) {
        this.gameRenderer.render(partialTick);
        MixinAgent.checkFailure();
    }

    /** Runs every client resource reload listener against the resource manager. */
    public void reloadResources() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).reload(this.resourceManager);
        MixinAgent.checkFailure();
    }

    /** Selects a language; as in the game, resources reload after the change. */
    public void setLanguage(String code) {
        this.languageManager.setSelected(code);
        reloadResources();
    }

    /** Leaves the world: DISCONNECT fires, then the world and any screen are dropped. */
    public void disconnect() {
        if (this.connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this.connection, this);
        }
        this.connection = null;
        this.level = null;
        this.player = null;
        this.gui.setScreen(null);
        MixinAgent.checkFailure();
    }

    /** Shuts the client down: leaves any world, then CLIENT_STOPPING fires. */
    public void stop() {
        if (this.connection != null) {
            disconnect();
        }
        this.gui.setScreen(null);
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        this.running = false;
        MixinAgent.checkFailure();
    }

    /** A key press: to the open screen, or else queued as a click on the key mappings bound to it. */
    public boolean pressKey(int keyCode) {
        boolean taken = this.gui.keyPress(keyCode);
        MixinAgent.checkFailure();
        return taken;
    }

    /** A left click (press and release) at gui coordinates. */
    public boolean click(double x, double y) {
        boolean taken = this.gui.click(x, y, 0);
        MixinAgent.checkFailure();
        return taken;
    }

    /** A left-button drag between two gui points. */
    public void drag(double fromX, double fromY, double toX, double toY) {
        this.gui.drag(fromX, fromY, toX, toY);
        MixinAgent.checkFailure();
    }

    /** A wheel scroll at gui coordinates; positive scrolls up. */
    public boolean scroll(double x, double y, double vertical) {
        boolean taken = this.gui.scroll(x, y, vertical);
        MixinAgent.checkFailure();
        return taken;
    }

    /** Types text into the open screen. */
    public void type(String text) {
        this.gui.type(text);
        MixinAgent.checkFailure();
    }

    /** Vanilla glows an entity only when it has the glowing flag; mixins may widen this. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }
}
