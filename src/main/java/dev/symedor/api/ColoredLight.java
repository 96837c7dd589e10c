/*
 * Light colour with its top byte cleared, e.g. 0xFF112233 becomes 0x112233.
 */
package dev.symedor.api;

public record ColoredLight(int rgb, float radius, float intensity) {
    public ColoredLight {
        rgb &= 0x00FFFFFF;
        // Radius is raised to at least 0.1, so -5 becomes 0.1; intensity never drops below zero.
        radius = Math.max(0.1F, radius);
        intensity = Math.max(0.0F, intensity);
    }
}
