// Stand-in for Minecraft 26.2's SkyRenderState, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer.state.level;

/** Sky colour (0xRRGGBB), sunrise/sunset glow (0xAARRGGBB, 0 for none) and sun angle (0 at noon, in turns). */
public class SkyRenderState {
    public int skyColor;
    public int sunriseAndSunsetColor;
    public float sunAngle;

    @Override
    public String toString() {
        return String.format("skyColor=%06X sunriseAndSunsetColor=%08X sunAngle=%.4f",
                this.skyColor, this.sunriseAndSunsetColor, this.sunAngle);
    }
}
