/*
 * Lets vanilla compute the sunrise color first, then replaces it with
 * AtmosphereEngine.applySunriseColor's result, so the adjustment layers on vanilla's value.
 */
package dev.symedor.mixin;

import dev.symedor.client.AtmosphereEngine;

import net.minecraft.client.renderer.DimensionSpecialEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DimensionSpecialEffects.class)
public abstract class DimensionSpecialEffectsMixin {
    /**
     * Passes vanilla's sunrise color through Symedor's atmosphere adjustments.
     */
    @Inject(method = "getSunriseColor", at = @At("RETURN"), cancellable = true)
    private void symedor$twilightColor(float timeOfDay, float partialTick,
                                         CallbackInfoReturnable<float[]> callback) {
        // At RETURN, getReturnValue already holds vanilla's array. The unused timeOfDay and
        // partialTick parameters keep the handler's signature matching the target method.
        callback.setReturnValue(AtmosphereEngine.applySunriseColor(callback.getReturnValue()));
    }
}
