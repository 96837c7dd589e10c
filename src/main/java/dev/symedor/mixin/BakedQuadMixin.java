/*
 * Forces the quad shading check to return false when the block-shading option in RimLightConfig is
 * off; otherwise the vanilla result stands.
 */
package dev.symedor.mixin;

import dev.symedor.client.RimLightConfig;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces Minecraft's directional block lighting with one flat surface shade
 * when configured.
 */
@Mixin(BakedQuad.class)
public abstract class BakedQuadMixin {
    @Inject(method = "isShade", at = @At("HEAD"), cancellable = true)
    private void symedor$flatBlockShading(CallbackInfoReturnable<Boolean> callback) {
        // Setting a return value on this cancellable HEAD callback skips the original method, so
        // vanilla's check runs only while the option is on.
        if (!RimLightConfig.BLOCK_SHADING_ENABLED.get()) {
            callback.setReturnValue(false);
        }
    }
}
