package dev.symedor.mixin;

import dev.symedor.client.AtmosphereConfig;
import dev.symedor.client.AtmosphereEngine;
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
        // All four checks must hold; if any fails, vanilla clouds render as usual.
        if (AtmosphereEngine.isEnabled()
                && AtmosphereConfig.CLOUDS_ENABLED.get()
                && AtmosphereConfig.CUSTOM_CLOUDS_ENABLED.get()
                && AtmosphereRenderer.replacesVanillaClouds()) {
            // Cancelling at HEAD skips the whole vanilla cloud render for this call.
            callback.cancel();
        }
    }
}
