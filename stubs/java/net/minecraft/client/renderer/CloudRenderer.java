// Stand-in for Minecraft 26.2's CloudRenderer, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CloudStatus;
import net.minecraft.world.phys.Vec3;

/**
 * The vanilla cloud layer. Its body records each call that runs into RENDERS, so a cancelled call
 * leaves no entry; clearRecords() empties it.
 */
public class CloudRenderer {
    public static final List<Render> RENDERS = new ArrayList<>();

    public void render(int color, CloudStatus cloudStatus, float cloudHeight, int cloudDistance, Vec3 cameraPosition,
            long ticks, float partialTick) {
        RENDERS.add(new Render(color, cloudStatus, cloudHeight, cloudDistance, cameraPosition, ticks, partialTick));
    }

    public static void clearRecords() {
        RENDERS.clear();
    }

    public record Render(int color, CloudStatus cloudStatus, float cloudHeight, int cloudDistance, Vec3 cameraPosition,
            long ticks, float partialTick) {
        @Override
        public String toString() {
            return String.format("vanilla clouds %s colour %08X height %.2f distance %d at tick %d",
                    this.cloudStatus, this.color, this.cloudHeight, this.cloudDistance, this.ticks);
        }
    }
}
