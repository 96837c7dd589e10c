/*
 * Makes baked quads report that they are unshaded whenever the block-shading setting is off, so
 * blocks render with flat lighting.
 */
package dev.symedor.mixin;

import dev.symedor.client.RimLightConfig;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BakedQuad.MaterialInfo.class)
public abstract class BakedQuadMaterialInfoMixin {
    /**
     * Injecting at RETURN keeps the vanilla value when shading is enabled, and only the disabled
     * case overrides it.
     */
    @Inject(method = "shade", at = @At("RETURN"), cancellable = true)
    private void symedor$flatBlockShading(CallbackInfoReturnable<Boolean> callback) {
        if (!RimLightConfig.BLOCK_SHADING_ENABLED.get()) {
            callback.setReturnValue(false);
        }
    }
}
