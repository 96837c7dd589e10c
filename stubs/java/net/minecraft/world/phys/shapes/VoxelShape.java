// Stand-in for Minecraft 26.2's VoxelShape, not the game's code: written from SymeDor's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape made of boxes in block-local coordinates. Build with Shapes.box / Shapes.or. */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** True when one box covers the whole unit cube. */
    public boolean isFullBlock() {
        for (AABB box : boxes) {
            if (box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1) {
                return true;
            }
        }
        return false;
    }

    /** Drops boxes that lie inside another box. */
    public VoxelShape optimize() {
        // This only drops boxes that another box contains and keeps one copy of each duplicate.
        // Adjacent boxes are never merged into larger ones, as the game's optimize does when it
        // rebuilds the shape.
        List<AABB> kept = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB box = boxes.get(i);
            boolean covered = false;
            for (int j = 0; j < boxes.size() && !covered; j++) {
                AABB other = boxes.get(j);
                covered = j != i && other.minX <= box.minX && other.minY <= box.minY && other.minZ <= box.minZ
                        && other.maxX >= box.maxX && other.maxY >= box.maxY && other.maxZ >= box.maxZ
                        && (j < i || !sameBox(box, other));
            }
            if (!covered) kept.add(box);
        }
        return new VoxelShape(kept);
    }

    private static boolean sameBox(AABB a, AABB b) {
        return a.minX == b.minX && a.minY == b.minY && a.minZ == b.minZ && a.maxX == b.maxX && a.maxY == b.maxY
                && a.maxZ == b.maxZ;
    }

    /** Ray cast against this shape placed at pos; null when the segment misses every box. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // A segment that starts inside a box gives null here, because AABB.clip misses from
        // inside. The game's clip instead reports a hit just past the start, marked as inside.
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB box : boxes) {
            AABB placed = box.move(pos.getX(), pos.getY(), pos.getZ());
            Optional<Vec3> hit = placed.clip(from, to);
            if (hit.isPresent() && (best == null || hit.get().distanceToSqr(from) < best.distanceToSqr(from))) {
                best = hit.get();
                bestBox = placed;
            }
        }
        return best == null ? null : new BlockHitResult(best, entryFace(bestBox, best, to.subtract(from)), pos);
    }

    private static Direction entryFace(AABB box, Vec3 hit, Vec3 ray) {
        double eps = 1.0E-7;
        if (ray.x > 0 && Math.abs(hit.x - box.minX) < eps) return Direction.WEST;
        if (ray.x < 0 && Math.abs(hit.x - box.maxX) < eps) return Direction.EAST;
        if (ray.y > 0 && Math.abs(hit.y - box.minY) < eps) return Direction.DOWN;
        if (ray.y < 0 && Math.abs(hit.y - box.maxY) < eps) return Direction.UP;
        if (ray.z > 0 && Math.abs(hit.z - box.minZ) < eps) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /**
     * Calls the consumer for each edge of the shape's outline. Boxes are merged on a grid of
     * their corner coordinates, so edges inside the union (for example between two adjacent
     * cubes) are left out.
     */
    public void forAllEdges(Shapes.DoubleLineConsumer consumer) {
        if (boxes.isEmpty()) return;
        double[][] coords = {axisCoords(0), axisCoords(1), axisCoords(2)};
        int nx = coords[0].length - 1;
        int ny = coords[1].length - 1;
        int nz = coords[2].length - 1;
        boolean[][][] filled = new boolean[nx][ny][nz];
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    double cx = (coords[0][i] + coords[0][i + 1]) * 0.5;
                    double cy = (coords[1][j] + coords[1][j + 1]) * 0.5;
                    double cz = (coords[2][k] + coords[2][k + 1]) * 0.5;
                    for (AABB box : boxes) {
                        if (box.contains(cx, cy, cz)) {
                            filled[i][j][k] = true;
                            break;
                        }
                    }
                }
            }
        }
        for (int axis = 0; axis < 3; axis++) {
            int a1 = (axis + 1) % 3;
            int a2 = (axis + 2) % 3;
            int cells = coords[axis].length - 1;
            for (int u = 0; u < coords[a1].length; u++) {
                for (int v = 0; v < coords[a2].length; v++) {
                    int runStart = -1;
                    for (int c = 0; c <= cells; c++) {
                        boolean edge = c < cells && isEdge(filled, axis, c, a1, u, a2, v);
                        if (edge && runStart < 0) runStart = c;
                        if (!edge && runStart >= 0) {
                            double[] start = new double[3];
                            double[] end = new double[3];
                            start[axis] = coords[axis][runStart];
                            end[axis] = coords[axis][c];
                            start[a1] = end[a1] = coords[a1][u];
                            start[a2] = end[a2] = coords[a2][v];
                            consumer.consume(start[0], start[1], start[2], end[0], end[1], end[2]);
                            runStart = -1;
                        }
                    }
                }
            }
        }
    }

    // A grid line is an outline edge unless its four neighbouring cells are all alike or form a
    // flat face (two filled cells side by side).
    private static boolean isEdge(boolean[][][] filled, int axis, int c, int a1, int u, int a2, int v) {
        boolean p00 = cell(filled, axis, c, a1, u - 1, a2, v - 1);
        boolean p10 = cell(filled, axis, c, a1, u, a2, v - 1);
        boolean p01 = cell(filled, axis, c, a1, u - 1, a2, v);
        boolean p11 = cell(filled, axis, c, a1, u, a2, v);
        if (p00 == p10 && p10 == p01 && p01 == p11) return false;
        if (p00 == p10 && p01 == p11) return false;
        return !(p00 == p01 && p10 == p11);
    }

    private static boolean cell(boolean[][][] filled, int axis, int c, int a1, int u, int a2, int v) {
        int[] index = new int[3];
        index[axis] = c;
        index[a1] = u;
        index[a2] = v;
        if (index[0] < 0 || index[1] < 0 || index[2] < 0) return false;
        if (index[0] >= filled.length || index[1] >= filled[0].length || index[2] >= filled[0][0].length) return false;
        return filled[index[0]][index[1]][index[2]];
    }

    private double[] axisCoords(int axis) {
        TreeSet<Double> values = new TreeSet<>();
        for (AABB box : boxes) {
            values.add(axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ);
            values.add(axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ);
        }
        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }
}
