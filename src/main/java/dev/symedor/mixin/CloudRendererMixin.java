/*
 * Stops vanilla cloud rendering whenever the mod's atmosphere renderer draws its own cloud layer
 * instead.
 */
package dev.symedor.mixin;

import dev.symedor.client.AtmosphereRenderer;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CloudRenderer.class)
public abstract class CloudRendererMixin {
    /**
     * Runs at HEAD so that a cancel skips the whole vanilla method body; the parameters only
     * mirror the target's signature and are not read.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void symedor$replaceVanillaClouds(
            int color,
            CloudStatus cloudStatus,
            float cloudHeight,
            int cloudDistance,
            Vec3 cameraPosition,
            long ticks,
            float partialTick,
            CallbackInfo callback
    ) {
        // Vanilla clouds render as usual unless the custom layer is drawn in their place.
        if (AtmosphereRenderer.replacesVanillaClouds()) {
            // Cancelling returns from render before any vanilla cloud work happens, so only the
            // custom layer shows clouds for this call.
            callback.cancel();
        }
    }
}
