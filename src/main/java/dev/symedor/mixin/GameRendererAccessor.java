/*
 * Exposes GameRenderer's featureRenderDispatcher field through a Mixin-generated getter, reached
 * by casting the renderer to this interface.
 */
package dev.symedor.mixin;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
    /**
     * The name must match GameRenderer's field for Mixin to generate the body.
     */
    @Accessor("featureRenderDispatcher")
    FeatureRenderDispatcher symedor$getFeatureRenderDispatcher();
}
