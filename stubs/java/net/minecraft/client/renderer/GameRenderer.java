// Stand-in for Minecraft 26.2's GameRenderer, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws a frame. The host's Minecraft calls render(partialTick) once per frame; the window size is
 * the main render target's, which the host resizes. What each frame did is kept in static lists
 * (STAGES, LEVEL_STATES here, plus CommandEncoder.RECORDED, FeatureRenderDispatcher's lists and
 * CloudRenderer.RENDERS) until clearRecords().
 */
public class GameRenderer {
    /** Stage names in the order they ran. */
    public static final List<String> STAGES = new ArrayList<>();
    /** For each entry of STAGES, how many commands CommandEncoder.RECORDED held when it ran. */
    public static final List<Integer> STAGE_COMMANDS = new ArrayList<>();
    /** Each frame's level render state, as the level render read it after extraction. */
    public static final List<LevelRenderState> LEVEL_STATES = new ArrayList<>();

    private static final float NEAR_PLANE = 0.05F;
    /** Vanilla's cloud layer height in sky-lit dimensions. */
    private static final float CLOUD_HEIGHT = 192.33F;
    /** Blocks this far from the camera on each axis are meshed every frame. */
    private static final int MESH_RADIUS = 8;
    private static final Direction[] DIRECTIONS = Direction.values();

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new TextureTarget("Main", 854, 480, true, GpuFormat.RGBA8);
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private final CloudRenderer cloudRenderer = new CloudRenderer();
    public CloudStatus cloudStatus = CloudStatus.FANCY;
    /** In chunks of 16 blocks. */
    public int renderDistance = 12;
    public float fov = 70.0F;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public RenderTarget mainRenderTarget() {
        return this.mainRenderTarget;
    }

    public Camera mainCamera() {
        return this.mainCamera;
    }

    /** One frame: the level and the hand, when there is a level and a camera entity. */
    public void render(float partialTick) {
        if (this.minecraft.level == null || this.minecraft.getCameraEntity() == null) {
            return;
        }
        renderLevel(partialTick);
    }

    public void renderLevel(float partialTick) {
        ClientLevel level = this.minecraft.level;
        Entity cameraEntity = this.minecraft.getCameraEntity();
        this.mainCamera.setup(cameraEntity, partialTick);

        LevelRenderState state = new LevelRenderState();
        FrameContext context = new FrameContext(state, new PoseStack(), this.featureRenderDispatcher);
        stage("extract");
        extractLevel(state, level, cameraEntity, partialTick);
        extractEntities(state, level, cameraEntity);
        extractChunkQuads(state, level);
        LevelExtractionEvents.END_EXTRACTION.invoker().endExtraction(context);
        stage("END_EXTRACTION");
        LEVEL_STATES.add(state);

        stage("opaque terrain");
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.invoker().afterOpaqueTerrain(context);
        stage("AFTER_OPAQUE_TERRAIN");
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
        stage("COLLECT_SUBMITS");
        this.featureRenderDispatcher.renderAllFeatures();
        stage("features");
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.invoker().afterTranslucentFeatures(context);
        stage("AFTER_TRANSLUCENT_FEATURES");
        this.cloudRenderer.render(state.cloudColor, this.cloudStatus, state.cloudHeight, this.renderDistance,
                state.cameraRenderState.pos, state.gameTime, partialTick);
        stage("clouds");
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
        stage("END_MAIN");
        stage("weather and world border");

        renderItemInHand(partialTick);
    }

    /** Draws the first-person hand and held item. */
    public void renderItemInHand(float partialTick) {
        stage("hand");
    }

    /** Sky, clouds, sun and fog from the world at the camera; camera matrices from the main camera. */
    private void extractLevel(LevelRenderState state, ClientLevel level, Entity cameraEntity, float partialTick) {
        Vec3 cameraPos = this.mainCamera.position();
        boolean skyLit = level.dimensionType().hasSkyLight();
        state.gameTime = level.getGameTime();

        // Sky and fog colours are the biome's at the camera, read through the environment attributes.
        EnvironmentAttributeProbe probe = new EnvironmentAttributeProbe();
        probe.tick(level, cameraPos);
        int skyColor = probe.getValue(EnvironmentAttributes.SKY_COLOR, partialTick);
        int fogColor = probe.getValue(EnvironmentAttributes.FOG_COLOR, partialTick);

        // The sun angle is in turns from noon (tick 6000), so 0.25 is sunset and 0.75 sunrise.
        long time = Math.floorMod(level.getDefaultClockTime(), 24_000L);
        float sunAngle = Math.floorMod(time - 6_000L, 24_000L) / 24_000.0F;
        float sunHeight = (float) Math.cos(sunAngle * Math.PI * 2.0D);
        float daylight = Math.clamp(0.5F + sunHeight * 0.5F, 0.0F, 1.0F);
        state.skyRenderState.skyColor = skyColor & 0xFFFFFF;
        state.skyRenderState.sunAngle = sunAngle;
        state.skyRenderState.sunriseAndSunsetColor = skyLit ? sunriseColor(sunHeight) : 0;
        // Clouds are white by day and dim toward night.
        int cloudLevel = Math.round(255.0F * (0.15F + 0.85F * daylight));
        state.cloudColor = ARGB.color(0xCC, cloudLevel, cloudLevel, cloudLevel);
        state.cloudHeight = skyLit ? CLOUD_HEIGHT : Float.NaN;

        RenderTarget target = this.mainRenderTarget;
        float far = this.renderDistance * 16.0F * 4.0F;
        CameraRenderState camera = state.cameraRenderState;
        camera.pos = cameraPos;
        camera.orientation = new Quaternionf(this.mainCamera.rotation());
        camera.viewRotationMatrix = new Matrix4f().rotation(new Quaternionf(this.mainCamera.rotation()).conjugate());
        camera.projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(this.fov),
                (float) target.width / Math.max(1, target.height), NEAR_PLANE, far,
                RenderSystem.getDevice().getDeviceInfo().isZZeroToOne());
        camera.depthFar = far;

        camera.fogType = cameraEntity.isUnderWater() ? FogType.WATER : FogType.NONE;
        camera.fogData.color.set(ARGB.red(fogColor) / 255.0F, ARGB.green(fogColor) / 255.0F, ARGB.blue(fogColor) / 255.0F, 1.0F);
        if (camera.fogType == FogType.WATER) {
            camera.fogData.environmentalStart = -8.0F;
            camera.fogData.environmentalEnd = 96.0F;
        } else {
            // Open-air fog closes in over the last fifth of the render distance.
            float end = this.renderDistance * 16.0F;
            camera.fogData.environmentalStart = end * 0.8F;
            camera.fogData.environmentalEnd = end;
        }
    }

    /** An orange glow while the sun is within 0.4 of the horizon, strongest on it; 0 otherwise. */
    private static int sunriseColor(float sunHeight) {
        float distance = Math.abs(sunHeight);
        if (distance >= 0.4F) {
            return 0;
        }
        float glow = 1.0F - distance / 0.4F;
        return ARGB.color(Math.round(glow * glow * 255.0F), 255, Math.round(110.0F + 60.0F * glow), 60);
    }

    /** Entities in render distance that should glow, with their team colour as the outline colour. */
    private void extractEntities(LevelRenderState state, ClientLevel level, Entity cameraEntity) {
        double range = this.renderDistance * 16.0D;
        for (Entity entity : level.entitiesForRendering()) {
            // In first person the camera entity itself is not drawn.
            if (entity == cameraEntity || entity.position().distanceToSqr(state.cameraRenderState.pos) > range * range) {
                continue;
            }
            if (this.minecraft.shouldEntityAppearGlowing(entity)) {
                state.outlinedEntities.add(new LevelRenderState.OutlinedEntity(entity, entity.getTeamColor()));
            }
        }
    }

    /** Meshes the blocks around the camera, reading each quad's shade flag as terrain meshing does. */
    private void extractChunkQuads(LevelRenderState state, ClientLevel level) {
        BlockPos center = BlockPos.containing(state.cameraRenderState.pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        for (int dx = -MESH_RADIUS; dx <= MESH_RADIUS; dx++) {
            for (int dy = -MESH_RADIUS; dy <= MESH_RADIUS; dy++) {
                for (int dz = -MESH_RADIUS; dz <= MESH_RADIUS; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState blockState = level.getBlockState(pos);
                    if (blockState.isAir()) {
                        continue;
                    }
                    BlockStateModel model = this.minecraft.getModelManager().getBlockStateModelSet().get(blockState);
                    parts.clear();
                    model.collectParts(RandomSource.create(blockState.getSeed(pos)), parts);
                    for (BlockStateModelPart part : parts) {
                        addQuads(state, pos, blockState, part, null);
                        for (Direction direction : DIRECTIONS) {
                            addQuads(state, pos, blockState, part, direction);
                        }
                    }
                }
            }
        }
    }

    private static void addQuads(LevelRenderState state, BlockPos pos, BlockState blockState, BlockStateModelPart part,
            Direction direction) {
        for (BakedQuad quad : part.getQuads(direction)) {
            state.chunkQuads.add(new LevelRenderState.ChunkQuad(pos, blockState, direction, quad.materialInfo().shade()));
        }
    }

    private static void stage(String name) {
        STAGES.add(name);
        STAGE_COMMANDS.add(CommandEncoder.RECORDED.size());
    }

    /** Empties every frame record: stages, level states, GPU commands, submits and vanilla cloud calls. */
    public static void clearRecords() {
        STAGES.clear();
        STAGE_COMMANDS.clear();
        LEVEL_STATES.clear();
        CommandEncoder.clearRecords();
        FeatureRenderDispatcher.clearRecords();
        CloudRenderer.clearRecords();
    }

    /** The one context every level event of a frame sees. */
    private record FrameContext(LevelRenderState levelState, PoseStack poseStack, FeatureRenderDispatcher submitNodeCollector)
            implements LevelExtractionContext, LevelRenderContext {
    }
}
