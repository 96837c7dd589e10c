// Stand-in for Minecraft 26.2's LocalPlayer, not the game's code: written from SymeDor's calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** The player this client controls. */
public class LocalPlayer extends LivingEntity {
    private boolean spectator;

    public LocalPlayer(ClientLevel level) {
        super(EntityType.PLAYER, level);
    }

    public void setSpectator(boolean value) {
        this.spectator = value;
    }

    public boolean isSpectator() {
        return spectator;
    }
}
