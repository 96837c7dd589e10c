// Stand-in for Fabric API's LevelRenderEvents, not its real code: written from SymeDor's calls so the mod
// can run outside the game.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

/** The level-render stages, fired once per frame in the order declared here. */
public final class LevelRenderEvents {
    /** After opaque terrain is drawn, so the depth holds only terrain. */
    public static final Event<AfterOpaqueTerrain> AFTER_OPAQUE_TERRAIN = Event.create(listeners -> context -> {
        for (AfterOpaqueTerrain listener : listeners) {
            listener.afterOpaqueTerrain(context);
        }
    });

    /** While features are gathered; submits made here are drawn with them. */
    public static final Event<CollectSubmits> COLLECT_SUBMITS = Event.create(listeners -> context -> {
        for (CollectSubmits listener : listeners) {
            listener.collectSubmits(context);
        }
    });

    /** After entities and translucent features are drawn. */
    public static final Event<AfterTranslucentFeatures> AFTER_TRANSLUCENT_FEATURES = Event.create(listeners -> context -> {
        for (AfterTranslucentFeatures listener : listeners) {
            listener.afterTranslucentFeatures(context);
        }
    });

    /** At the end of the main level pass, after clouds. */
    public static final Event<EndMain> END_MAIN = Event.create(listeners -> context -> {
        for (EndMain listener : listeners) {
            listener.endMain(context);
        }
    });

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface AfterOpaqueTerrain {
        void afterOpaqueTerrain(LevelTerrainRenderContext context);
    }

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface AfterTranslucentFeatures {
        void afterTranslucentFeatures(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface EndMain {
        void endMain(LevelRenderContext context);
    }
}
