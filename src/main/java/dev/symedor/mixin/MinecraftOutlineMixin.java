/*
 * Forces the client's glowing check to true for two kinds of entity, when OutlineVisibility judges
 * that entity fully visible. These are non-empty item entities while rarity outlines are on, and
 * living entities with positive hurtTime while damage flash is on.
 */
package dev.symedor.mixin;

import dev.symedor.client.CartoonEffectsConfig;
import dev.symedor.client.OutlineVisibility;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends vanilla's persistent glowing path to Symedor-specific rarity and damage outlines.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftOutlineMixin {
    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void symedor$showStylizedOutline(Entity entity, CallbackInfoReturnable<Boolean> callback) {
        // An empty stack never gets a rarity outline.
        boolean rarityOutline = entity instanceof ItemEntity item && CartoonEffectsConfig.RARITY_OUTLINES.get()
                && !item.getItem().isEmpty();
        boolean damageOutline = entity instanceof LivingEntity living && CartoonEffectsConfig.DAMAGE_FLASH.get()
                && living.hurtTime > 0;
        // If neither case applies, or the entity is not fully visible, nothing is set and vanilla
        // decides. For example, a hurt mob half behind a wall keeps vanilla's answer.
        if ((rarityOutline || damageOutline) && OutlineVisibility.isFullyVisible(entity)) {
            callback.setReturnValue(true);
        }
    }
}
