// Stand-in for Fabric API's ClientLifecycleEvents, not its real code: written from SymeDor's
// calls so the mod can run outside the game.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    /** Fired by the host when the client begins to shut down. */
    public static final Event<ClientStopping> CLIENT_STOPPING = Event.create(listeners -> minecraft -> {
        for (ClientStopping listener : listeners) {
            listener.onClientStopping(minecraft);
        }
    });

    private ClientLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ClientStopping {
        void onClientStopping(Minecraft minecraft);
    }
}
