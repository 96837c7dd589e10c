/*
 * Registers the mod's callbacks with the client's resource reload, tick, level-render, disconnect
 * and shutdown events. The cartoon post pass is deferred: END_MAIN only stores the render context,
 * and afterLevelRender later consumes it once. Disconnect clears per-world state, while client
 * stopping releases renderer resources.
 */
package dev.symedor.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Wires SymeDor renderers and state into client lifecycle, tick and level-render events.
 */
public final class ClientHooks {
    /**
     * Set at END_MAIN and cleared when consumed, on disconnect and on shutdown, so a stale context
     * never reaches the post pass.
     */
    private static LevelRenderContext pendingPostContext;

    private ClientHooks() {
    }

    public static void register() {
        SymeDorKeyBindings.register();

        // Both color caches are dropped on each resource reload, so they are rebuilt from the new
        // textures.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Identifier.fromNamespaceAndPath("symedor", "texture_color_cache"),
                (ResourceManagerReloadListener) resourceManager -> {
                    BlockTextureLightColor.clearCache();
                    ColoredLightManager.clear();
                }
        );
        // Key bindings tick first, and the atmosphere engine ticks before the renderers that read
        // its state.
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            SymeDorKeyBindings.tick(minecraft);
            AtmosphereEngine.tick(minecraft);
            AtmosphereRenderer.tick(minecraft);
            CartoonWorldRenderer.tick(minecraft);
        });

        LevelExtractionEvents.END_EXTRACTION.register(AtmosphereRenderer::extract);
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            AtmosphereRenderer.collectSubmits(context);
            CartoonWorldRenderer.collectSubmits(context);
        });
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.register(RimLightRenderer::captureTerrainDepth);
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(RimLightRenderer::captureEntityDepth);
        LevelRenderEvents.END_MAIN.register(context -> {
            pendingPostContext = context;
            ColoredLightRenderer.render(context);
            RimLightRenderer.render(context);
            SelectiveBloomRenderer.render();
        });
        // Resets per-world state without freeing GPU resources.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, minecraft) -> {
            pendingPostContext = null;
            ColoredLightManager.clear();
            ColoredLightRenderer.resetWorldState();
            RimLightRenderer.resetWorldState();
            CartoonPostRenderer.resetWorldState();
            OutlineVisibility.clear();
            AtmosphereEngine.clear();
            AtmosphereRenderer.clear();
            CartoonWorldRenderer.clear();
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(minecraft -> {
            pendingPostContext = null;
            ColoredLightRenderer.close();
            RimLightRenderer.close();
            SelectiveBloomRenderer.close();
            CartoonPostRenderer.close();
        });
    }

    /**
     * The field is cleared before rendering, so each stored context is drawn at most once. Nothing
     * is drawn if END_MAIN has not run since the last call.
     */
    public static void afterLevelRender() {
        LevelRenderContext context = pendingPostContext;
        pendingPostContext = null;
        if (context != null) {
            CartoonPostRenderer.render(context);
        }
    }
}
