package dev.symedor.mixin;

import dev.symedor.client.ClientHooks;
import dev.symedor.client.RimLightRenderer;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the two per-frame passes that no Fabric event reaches, around the first-person hand.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererFrameMixin {
    @Inject(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/GameRenderer;renderItemInHand(F)V"))
    private void symedor$afterLevelRender(float partialTick, CallbackInfo callback) {
        // Just before the hand: the level render, END_MAIN included, has finished, so the cartoon
        // post pass covers the whole level but not the hand.
        ClientHooks.afterLevelRender();
    }

    @Inject(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/GameRenderer;renderItemInHand(F)V", shift = At.Shift.AFTER))
    private void symedor$afterHand(float partialTick, CallbackInfo callback) {
        // Just after the hand and held item are drawn, so the first-person rim pass can light them.
        RimLightRenderer.renderFirstPerson();
    }
}
