/*
 * Adds a screen-space coloured-light pass to each level frame. Block lights from
 * ColoredLightManager and dynamic lights (held items, burning entities) are packed camera-relative
 * into a std140 uniform block. One pipeline is then drawn twice: into the main colour target and
 * into a half-resolution bloom-source mask. Both draws sample a copy of the scene colour and the
 * main depth texture. Per-light occlusion comes from a raycast once per game tick and is faded
 * every frame. All state is static: ensureTargets rebuilds the GPU targets on resize, and close or
 * resetWorldState drop them or the per-world state.
 */
package dev.symedor.client;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import dev.symedor.api.ColoredLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class ColoredLightRenderer {
    /**
     * Fixed slot count of the light arrays in the uniform block; unused slots stay zero.
     */
    public static final int SHADER_MAX_LIGHTS = 64;
    // 4 * mat4 + 3 * vec4 + 2 * 64 * vec4 (std140).
    private static final int UBO_SIZE = 2352;
    /**
     * Binds no vertex buffer; draw issues three vertices and relies on the screenquad vertex
     * shader for positions, with the samplers and uniform block bound by name in draw.
     */
    private static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("symedor", "pipeline/colored_light"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(Identifier.fromNamespaceAndPath("symedor", "post/colored_light"))
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withSampler("DiffuseSampler")
                    .withSampler("DepthSampler")
                    .withUniform("ColoredLightData", UniformType.UNIFORM_BUFFER)
                    .build())
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .build());

    // Per-light ray-occlusion state, keyed by the light's block position.
    private static final Map<Long, OcclusionState> OCCLUSION_STATES = new HashMap<>();

    /**
     * Two rings, because the scene draw and the mask draw need different output sizes and render
     * modes within the same frame.
     */
    private static MappableRingBuffer sceneUniforms;
    private static MappableRingBuffer maskUniforms;
    /**
     * Snapshot of the main colour taken before drawing, so the pass can read the scene while
     * writing over it.
     */
    private static TextureTarget sceneCopy;
    private static TextureTarget bloomSourceMask;
    /**
     * -1 means no targets exist, so ensureTargets always rebuilds after close.
     */
    private static int width = -1;
    private static int height = -1;
    private static ClientLevel occlusionLevel;
    /**
     * 0 marks "no previous frame", which beginOcclusionFrame turns into a nominal 1/60 s step.
     */
    private static long lastFrameNanos;
    private static boolean bloomSourceReady;

    private ColoredLightRenderer() {
    }

    public static void render(LevelRenderContext context) {
        // Cleared before any early return, so the bloom stage never reads a mask left over from an
        // earlier frame.
        bloomSourceReady = false;
        Minecraft minecraft = Minecraft.getInstance();
        if (!RimLightConfig.COLORED_LIGHT_ENABLED.get() || minecraft.level == null || ShaderPackCompatibility.isShaderPackActive()) {
            return;
        }

        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        if (main.getColorTexture() == null || main.getDepthTexture() == null || main.width <= 0 || main.height <= 0) {
            return;
        }

        CameraRenderState camera = context.levelState().cameraRenderState;
        Vec3 cameraPos = camera.pos;
        List<ColoredLightSource> lights = ColoredLightManager.updateAndGet(minecraft.level, cameraPos);
        List<DynamicLight> dynamicLights = collectDynamicLights(minecraft, cameraPos);
        if (lights.isEmpty() && dynamicLights.isEmpty()) {
            return;
        }

        ensureTargets(main);
        // Dynamic lights take the budget first and block lights get the rest; e.g. max 16, 3
        // dynamic, 40 block gives dynamicCount 3, blockCount 13, count 16.
        int maxLights = Math.min(RimLightConfig.COLORED_LIGHT_MAX_LIGHTS.get(), RimLightConfig.COLORED_LIGHT_GPU_CAP.get());
        int dynamicCount = Math.min(dynamicLights.size(), maxLights);
        int blockCount = Math.min(lights.size(), Math.max(0, maxLights - dynamicCount));
        int count = Math.min(blockCount + dynamicCount, SHADER_MAX_LIGHTS);
        // Pack lights in camera-relative space (xyz, radius) and colour (rgb, intensity).
        float[] positions = new float[SHADER_MAX_LIGHTS * 4];
        float[] colors = new float[SHADER_MAX_LIGHTS * 4];

        // Must run before updateOcclusion so a level change wipes stale states before lookups.
        float dt = beginOcclusionFrame(minecraft.level);
        Set<Long> activeKeys = new HashSet<>(blockCount);
        for (int i = 0; i < blockCount; i++) {
            ColoredLightSource light = lights.get(i);
            long key = light.pos().asLong();
            activeKeys.add(key);
            float occlusion = updateOcclusion(minecraft.level, minecraft.getCameraEntity(), cameraPos, light, key, dt);
            int offset = i * 4;
            // The camera offset is subtracted in double before the cast, so the float keeps
            // precision far from the world origin; +0.5 targets the block centre.
            positions[offset] = (float) (light.pos().getX() + 0.5D - cameraPos.x);
            positions[offset + 1] = (float) (light.pos().getY() + 0.5D - cameraPos.y);
            positions[offset + 2] = (float) (light.pos().getZ() + 0.5D - cameraPos.z);
            positions[offset + 3] = light.radius();
            // Unpacks 0xRRGGBB; e.g. 0xFF842E gives 1.0, 0.518, 0.180.
            colors[offset] = ((light.rgb() >> 16) & 0xff) / 255.0F;
            colors[offset + 1] = ((light.rgb() >> 8) & 0xff) / 255.0F;
            colors[offset + 2] = (light.rgb() & 0xff) / 255.0F;
            // An occluded light fades toward zero intensity but still occupies its slot.
            colors[offset + 3] = light.intensity() * light.selectionFade() * occlusion;
        }
        for (int localIndex = 0; localIndex < dynamicCount; localIndex++) {
            DynamicLight light = dynamicLights.get(localIndex);
            // Dynamic lights fill the slots after the block lights.
            int offset = (blockCount + localIndex) * 4;
            positions[offset] = (float) (light.position.x - cameraPos.x);
            positions[offset + 1] = (float) (light.position.y - cameraPos.y);
            positions[offset + 2] = (float) (light.position.z - cameraPos.z);
            positions[offset + 3] = light.radius;
            colors[offset] = ((light.rgb >> 16) & 0xff) / 255.0F;
            colors[offset + 1] = ((light.rgb >> 8) & 0xff) / 255.0F;
            colors[offset + 2] = (light.rgb & 0xff) / 255.0F;
            colors[offset + 3] = light.intensity;
        }
        OCCLUSION_STATES.keySet().removeIf(key -> !activeKeys.contains(key));

        Matrix4f projection = new Matrix4f(camera.projectionMatrix);
        Matrix4f inverseProjection = new Matrix4f(projection).invert();
        Matrix4f viewRotation = new Matrix4f(camera.viewRotationMatrix);
        Matrix4f inverseViewRotation = new Matrix4f(viewRotation).invert();

        // The two blocks differ only in output size and render mode (0 for the scene, 1 for the
        // mask).
        fillUniforms(sceneUniforms, inverseProjection, inverseViewRotation, projection, viewRotation,
                main.width, main.height, count, 0, positions, colors);
        fillUniforms(maskUniforms, inverseProjection, inverseViewRotation, projection, viewRotation,
                bloomSourceMask.width, bloomSourceMask.height, count, 1, positions, colors);

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // The copy must precede both draws, since each samples sceneCopy while the first writes
        // into main.
        encoder.copyTextureToTexture(main.getColorTexture(), sceneCopy.getColorTexture(), 0, 0, 0, 0, 0, main.width, main.height);
        draw(encoder, main.getColorTextureView(), sceneUniforms.currentBuffer(), main);
        draw(encoder, bloomSourceMask.getColorTextureView(), maskUniforms.currentBuffer(), main);
        // Rotated after both draws, so the next frame maps a different buffer.
        sceneUniforms.rotate();
        maskUniforms.rotate();
        bloomSourceReady = true;
    }

    private static void fillUniforms(MappableRingBuffer ring, Matrix4f inverseProjection,
            Matrix4f inverseViewRotation, Matrix4f projection, Matrix4f viewRotation, int outWidth,
            int outHeight, int count, int renderMode, float[] positions, float[] colors) {
        // The mapped view is closed by try-with-resources before the buffer is bound in a pass.
        try (GpuBufferSlice.MappedView mapped = ring.currentBuffer().map(false, true)) {
            Std140Builder builder = Std140Builder.intoBuffer(mapped.data())
                    .putMat4f(inverseProjection)
                    .putMat4f(inverseViewRotation)
                    .putMat4f(projection)
                    .putMat4f(viewRotation)
                    .putVec4(outWidth, outHeight, count, renderMode)
                    .putVec4(RimLightConfig.COLORED_LIGHT_STRENGTH.get().floatValue(),
                            RimLightConfig.COLORED_LIGHT_SCAN_RADIUS.get().floatValue(), 0.0F, 0.0F)
                    .putVec4(RenderSystem.getDevice().getDeviceInfo().isZZeroToOne() ? 1.0F : 0.0F,
                            0.0F, 0.0F, 0.0F);
            // All 64 slots are written regardless of count, so the block always fills UBO_SIZE.
            for (int i = 0; i < SHADER_MAX_LIGHTS; i++) {
                int offset = i * 4;
                builder.putVec4(positions[offset], positions[offset + 1], positions[offset + 2],
                        positions[offset + 3]);
            }
            for (int i = 0; i < SHADER_MAX_LIGHTS; i++) {
                int offset = i * 4;
                builder.putVec4(colors[offset], colors[offset + 1], colors[offset + 2],
                        colors[offset + 3]);
            }
        }
    }

    private static void draw(CommandEncoder encoder, GpuTextureView target, GpuBuffer uniforms,
            RenderTarget main) {
        // No depth attachment; depth is only sampled through DepthSampler.
        try (RenderPass pass = encoder.createRenderPass(() -> "SymeDor colored light", target, Optional.empty())) {
            pass.setPipeline(PIPELINE);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("ColoredLightData", uniforms);
            pass.bindTexture("DiffuseSampler", sceneCopy.getColorTextureView(), RenderSystem.getSamplerCache()
                    .getClampToEdge(FilterMode.NEAREST));
            pass.bindTexture("DepthSampler", main.getDepthTextureView(), RenderSystem.getSamplerCache()
                    .getClampToEdge(FilterMode.NEAREST));
            pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * Reuses targets while the main size is unchanged; any resize destroys and recreates
     * everything.
     */
    private static void ensureTargets(RenderTarget main) {
        if (sceneCopy != null && width == main.width && height == main.height) {
            return;
        }
        // close also calls resetWorldState, so a resize clears occlusion fades and they restart
        // from zero.
        close();
        width = main.width;
        height = main.height;
        sceneCopy = new TextureTarget("SymeDor colored scene", width, height, false,
                main.getColorTexture().getFormat());
        // Half resolution, at least 1 pixel; e.g. 1920x1080 gives 960x540, and 1x1 stays 1x1.
        bloomSourceMask = new TextureTarget("SymeDor bloom source", Math.max(1, width / 2),
                Math.max(1, height / 2), false, main.getColorTexture().getFormat());
        sceneUniforms = new MappableRingBuffer(() -> "SymeDor colored UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, UBO_SIZE);
        maskUniforms = new MappableRingBuffer(() -> "SymeDor source-mask UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, UBO_SIZE);
    }

    static boolean isBloomSourceReady() {
        return bloomSourceReady && bloomSourceMask != null;
    }

    /**
     * Like the two size getters below, assumes the mask exists; callers should check
     * isBloomSourceReady first.
     */
    static GpuTextureView bloomSourceView() {
        return bloomSourceMask.getColorTextureView();
    }

    static int bloomSourceWidth() {
        return bloomSourceMask.width;
    }

    static int bloomSourceHeight() {
        return bloomSourceMask.height;
    }

    /**
     * Returns an empty list when there is no player or level, letting render bail out if there are
     * no block lights either.
     */
    private static List<DynamicLight> collectDynamicLights(Minecraft minecraft, Vec3 cameraPos) {
        ArrayList<DynamicLight> result = new ArrayList<>();
        if (minecraft.player == null || minecraft.level == null) {
            return result;
        }
        if (RimLightConfig.DYNAMIC_HELD_LIGHTS.get()) {
            ColoredLightResolver resolver = ColoredLightResolver.fromConfig();
            // Offsets are added in world axes to the camera position, not rotated with the view.
            addHeldLight(result, resolver, minecraft.player.getMainHandItem(), minecraft, cameraPos,
                    new Vec3(0.22D, -0.30D, 0.12D));
            addHeldLight(result, resolver, minecraft.player.getOffhandItem(), minecraft, cameraPos,
                    new Vec3(-0.22D, -0.30D, 0.12D));
        }
        if (!RimLightConfig.BURNING_ENTITY_LIGHTS.get()) {
            return result;
        }
        int added = 0;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == minecraft.player || entity.isRemoved() || !entity.isOnFire()) {
                continue;
            }
            // Places the light at 55% of the entity's bounding-box height.
            Vec3 pos = entity.position().add(0.0D, entity.getBbHeight() * 0.55D, 0.0D);
            // Compares squared distances, so burning entities beyond 48 blocks are skipped without
            // a square root.
            if (pos.distanceToSqr(cameraPos) > 48.0D * 48.0D) {
                continue;
            }
            result.add(new DynamicLight(pos, 0xFF842E, 8.5F, 0.78F));
            // At most four burning entities are taken, in iteration order.
            if (++added >= 4) {
                break;
            }
        }
        return result;
    }

    private static void addHeldLight(List<DynamicLight> target, ColoredLightResolver resolver,
            ItemStack stack, Minecraft minecraft, Vec3 cameraPos, Vec3 cameraOffset) {
        ColoredLight light = resolver.resolveHeld(stack, minecraft.level, minecraft.player.blockPosition());
        // Items that resolve to no light, or to non-positive intensity or radius, add nothing.
        if (light == null || light.intensity() <= 0.0F || light.radius() <= 0.0F) {
            return;
        }
        // Held lights get a radius of at least 6 blocks.
        target.add(new DynamicLight(cameraPos.add(cameraOffset), light.rgb(),
                Math.max(light.radius(), 6.0F), light.intensity()));
    }

    /**
     * Clears per-world state only; GPU targets and buffers are kept.
     */
    public static void resetWorldState() {
        bloomSourceReady = false;
        OCCLUSION_STATES.clear();
        occlusionLevel = null;
        lastFrameNanos = 0L;
    }

    /**
     * Null checks let this run repeatedly or before any render.
     */
    public static void close() {
        resetWorldState();
        if (sceneUniforms != null) {
            sceneUniforms.close();
        }
        if (maskUniforms != null) {
            maskUniforms.close();
        }
        if (sceneCopy != null) {
            sceneCopy.destroyBuffers();
        }
        if (bloomSourceMask != null) {
            bloomSourceMask.destroyBuffers();
        }
        sceneUniforms = null;
        maskUniforms = null;
        sceneCopy = null;
        bloomSourceMask = null;
        width = -1;
        height = -1;
    }

    /**
     * Returns the frame time step in seconds, capped at 0.1; e.g. a 250 ms stall yields 0.1, so
     * fades never jump far in one frame.
     */
    private static float beginOcclusionFrame(ClientLevel level) {
        if (occlusionLevel != level) {
            OCCLUSION_STATES.clear();
            occlusionLevel = level;
            lastFrameNanos = 0L;
        }
        long now = System.nanoTime();
        float dt = lastFrameNanos == 0L ? 1.0F / 60.0F : Math.min((now - lastFrameNanos) / 1_000_000_000.0F, 0.1F);
        lastFrameNanos = now;
        return dt;
    }

    /**
     * Visibility is recomputed at most once per game tick, while the fade advances every frame by
     * speed * dt; e.g. speed 4 at dt 1/60 moves 0.067 per frame, reaching full in 15 frames.
     */
    private static float updateOcclusion(ClientLevel level, Entity entity, Vec3 cameraPos, ColoredLightSource light, long key, float dt) {
        OcclusionState state = OCCLUSION_STATES.computeIfAbsent(key, ignored -> new OcclusionState());
        // lastCheckTick starts at Long.MIN_VALUE, so a new state is checked on its first frame.
        if (state.lastCheckTick != level.getGameTime()) {
            state.lastCheckTick = level.getGameTime();
            // With world occlusion disabled every light counts as visible and no ray is cast.
            state.visible = !RimLightConfig.COLORED_LIGHT_WORLD_OCCLUSION.get() || hasLineOfSight(level, entity, cameraPos, light);
        }

        float target = state.visible ? 1.0F : 0.0F;
        float rate = RimLightConfig.COLORED_LIGHT_OCCLUSION_FADE_SPEED.get().floatValue() * dt;
        state.fade = state.fade < target ? Math.min(target, state.fade + rate) : Math.max(target, state.fade - rate);
        return state.fade;
    }

    private static boolean hasLineOfSight(ClientLevel level, Entity entity, Vec3 cameraPos, ColoredLightSource light) {
        // Without a camera entity, or with the light within 0.8 blocks, no ray is cast and the
        // light counts as visible.
        if (entity == null) return true;
        Vec3 lightCenter = Vec3.atCenterOf(light.pos());
        Vec3 toLight = lightCenter.subtract(cameraPos);
        double distance = toLight.length();
        if (distance <= 0.8D) return true;

        // The ray stops short of the light centre by min(0.65, distance/4); e.g. at distance 10 it
        // stops 0.65 short, at distance 2 it stops 0.5 short.
        Vec3 stop = lightCenter.subtract(toLight.scale(Math.min(0.65D, distance * 0.25D) / distance));
        BlockHitResult hit = level.clip(new ClipContext(cameraPos, stop,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // Hitting the light's own block still counts as visible, so a collider light source does
        // not occlude itself.
        return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(light.pos());
    }

    /**
     * fade starts at 0, so newly selected lights fade in instead of popping.
     */
    private static final class OcclusionState {
        long lastCheckTick = Long.MIN_VALUE;
        boolean visible;
        float fade;
    }

    /**
     * Position is in world space; render subtracts the camera position when packing.
     */
    private record DynamicLight(Vec3 position, int rgb, float radius, float intensity) {
    }
}
