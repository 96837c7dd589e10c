// Stand-in for Minecraft 26.2's client class, not the game's code: a plain host written from
// SymeDor's calls so the mod can run outside the game. See the README's "Stand-ins" section.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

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

    /** Vanilla glows an entity only when it has the glowing flag; mixins may widen this. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }
}
