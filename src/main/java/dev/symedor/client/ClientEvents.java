/*
 * Connects Forge client events to the mod's static subsystems: key mapping registration, a
 * resource reload hook, a per-tick update, fog color and fog distance changes, depth captures and
 * drawing at three level render stages, and a reset on logout. The class keeps no fields; all
 * shared state lives in the classes it calls.
 */
package dev.symedor.client;

import dev.symedor.api.AtmosphereProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientEvents {

    private ClientEvents() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        SymeDorKeyBindings.register(event);
    }

    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // After each resource reload, cached texture light colors and colored lights are dropped
        // and post effects are reloaded, so they are rebuilt from the new resources.
        event.registerReloadListener(
                (ResourceManagerReloadListener) resourceManager -> {
                    BlockTextureLightColor.clearCache();
                    ColoredLightManager.clear();
                    PostEffectRenderer.reload();
                }
        );
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases; only END is handled, so each subsystem
        // updates once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        SymeDorKeyBindings.tick(minecraft);
        AtmosphereEngine.tick(minecraft);
        WorldEffectRenderer.tick(minecraft);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Only the config flag is checked here, unlike onRenderFog, which also checks
        // AtmosphereEngine.isEnabled().
        if (!AtmosphereConfig.FOG_ENABLED.get()) {
            return;
        }

        Vec3 vanilla = new Vec3(event.getRed(), event.getGreen(), event.getBlue());
        Vec3 color = AtmosphereEngine.applyFogColor(vanilla);
        event.setRed((float) color.f_82479_);
        event.setGreen((float) color.f_82480_);
        event.setBlue((float) color.f_82481_);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (!AtmosphereEngine.isEnabled() || !AtmosphereConfig.FOG_ENABLED.get()) {
            return;
        }

        AtmosphereProfile profile = AtmosphereEngine.current();
        // With no active profile, the vanilla fog distances are left unchanged.
        if (profile == null) {
            return;
        }

        // 以原版的距离作为参考，按当前配置的缩放和密度调整
        float density = AtmosphereConfig.FOG_DENSITY.get().floatValue();
        // For example, a vanilla far plane of 192 with fogEndScale 0.5 and density 2 gives 192 *
        // 0.5 / 2 = 48, so a higher density pulls the fog closer.
        event.setNearPlaneDistance(event.getNearPlaneDistance() * profile.fogStartScale() / density);
        event.setFarPlaneDistance(event.getFarPlaneDistance() * profile.fogEndScale() / density);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Terrain depth is captured after solid blocks and entity depth after particles, so both
        // are ready when post effects render at AFTER_LEVEL.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            PostEffectRenderer.captureTerrainDepth();
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            PostEffectRenderer.captureEntityDepth();
            WorldEffectRenderer.render(event);
        // 世界绘制结束之后
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            PostEffectRenderer.render(event.getPartialTick(), event.getProjectionMatrix());
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Per-world state is cleared so the next connection starts empty.
        ColoredLightManager.clear();
        PostEffectRenderer.close();
        WorldEffectRenderer.clear();
        OutlineVisibility.clear();
        AtmosphereEngine.clear();
    }
}
