// Stand-in for Fabric API's ClientPlayConnectionEvents, not its real code: written from
// SymeDor's calls so the mod can run outside the game.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    /** Fired by the host when the client leaves its world. */
    public static final Event<Disconnect> DISCONNECT = Event.create(listeners -> (handler, minecraft) -> {
        for (Disconnect listener : listeners) {
            listener.onPlayDisconnect(handler, minecraft);
        }
    });

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft minecraft);
    }
}
