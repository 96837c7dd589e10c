package dev.symedor.mixin;

import dev.symedor.client.CartoonEffectsConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Provides stable semantic outline colors without changing rarity text or item name colors.
 */
@Mixin(Entity.class)
public abstract class EntityOutlineColorMixin {
    /**
     * Cancels only when a Symedor color applies; other entities keep their vanilla team color.
     */
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void symedor$stylizedOutlineColor(CallbackInfoReturnable<Integer> callback) {
        Object self = this;
        if (self instanceof ItemEntity item && CartoonEffectsConfig.RARITY_OUTLINES.get()
                && !item.getItem().isEmpty()) {
            // Covers every listed rarity with no default branch. Item entities are checked before
            // living entities, so this color takes precedence.
            callback.setReturnValue(switch (item.getItem().getRarity()) {
                case COMMON -> 0xE8EEFF;
                case UNCOMMON -> 0xFFE43A;
                case RARE -> 0x56EFFF;
                case EPIC -> 0xE071FF;
            });
        } else if (self instanceof LivingEntity living && CartoonEffectsConfig.DAMAGE_FLASH.get()
                && living.hurtTime > 0) {
            // Applies while hurtTime is positive.
            callback.setReturnValue(0xFF5A38);
        }
    }
}
