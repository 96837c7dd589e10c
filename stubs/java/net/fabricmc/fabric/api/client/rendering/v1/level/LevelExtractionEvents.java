// Stand-in for Fabric API's LevelExtractionEvents, not its real code: written from SymeDor's calls so the mod
// can run outside the game.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelExtractionEvents {
    /** Fired once per frame after the level render state is filled from the world. */
    public static final Event<EndExtraction> END_EXTRACTION = Event.create(listeners -> context -> {
        for (EndExtraction listener : listeners) {
            listener.endExtraction(context);
        }
    });

    private LevelExtractionEvents() {
    }

    @FunctionalInterface
    public interface EndExtraction {
        void endExtraction(LevelExtractionContext context);
    }
}
