/*
 * Immutable set of atmosphere colors, fog distance scales and effect strengths that providers
 * transform one step at a time. Each with method returns a new profile differing only in the named
 * fields and leaves the receiver untouched, so a provider can chain calls such as
 * withFogColor(c).withEffects(h, a, w) and return the result.
 */
package dev.symedor.api;

import net.minecraft.world.phys.Vec3;

public record AtmosphereProfile(
    Vec3 fogColor,
    Vec3 skyColor,
    Vec3 cloudColor,
    Vec3 hazeColor,
    float fogStartScale,
    float fogEndScale,
    float hazeStrength,
    float airHazeStrength,
    float windStrength
) {
    public AtmosphereProfile withFogColor(Vec3 color) {
        return new AtmosphereProfile(color, skyColor, cloudColor, hazeColor, fogStartScale, fogEndScale, hazeStrength, airHazeStrength, windStrength);
    }

    public AtmosphereProfile withSkyColor(Vec3 color) {
        return new AtmosphereProfile(fogColor, color, cloudColor, hazeColor, fogStartScale, fogEndScale, hazeStrength, airHazeStrength, windStrength);
    }

    public AtmosphereProfile withCloudColor(Vec3 color) {
        return new AtmosphereProfile(fogColor, skyColor, color, hazeColor, fogStartScale, fogEndScale, hazeStrength, airHazeStrength, windStrength);
    }

    public AtmosphereProfile withHazeColor(Vec3 color) {
        return new AtmosphereProfile(fogColor, skyColor, cloudColor, color, fogStartScale, fogEndScale, hazeStrength, airHazeStrength, windStrength);
    }

    /**
     * Both fog scales change together; no check ties start to end, so start may exceed end.
     */
    public AtmosphereProfile withFogDistance(float startScale, float endScale) {
        return new AtmosphereProfile(fogColor, skyColor, cloudColor, hazeColor, startScale, endScale, hazeStrength, airHazeStrength, windStrength);
    }

    /**
     * Arguments map in order to hazeStrength, airHazeStrength and windStrength, unchecked, so
     * negative or large values pass through.
     */
    public AtmosphereProfile withEffects(float haze, float airHaze, float wind) {
        return new AtmosphereProfile(fogColor, skyColor, cloudColor, hazeColor, fogStartScale, fogEndScale, haze, airHaze, wind);
    }
}
