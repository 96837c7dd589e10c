// Stand-in for Fabric API's ClientTickEvents, not its real code: written from SymeDor's calls
// so the mod can run outside the game.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    /** Fired by the host at the end of every client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = Event.create(listeners -> minecraft -> {
        for (EndTick listener : listeners) {
            listener.onEndTick(minecraft);
        }
    });

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft minecraft);
    }
}
