/*
 * Immutable description of one placed colored light; withSelectionFade copies every field except
 * the fade, which it replaces.
 */
package dev.symedor.client;

import net.minecraft.core.BlockPos;

record ColoredLightSource(BlockPos pos, int rgb, float radius, float intensity, float selectionFade) {
    ColoredLightSource withSelectionFade(float fade) {
        return new ColoredLightSource(pos, rgb, radius, intensity, fade);
    }
}
