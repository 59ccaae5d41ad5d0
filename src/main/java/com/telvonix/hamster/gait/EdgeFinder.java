package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.h;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.VectorPool;

/**
 * Finds where an edge crosses the airspace boundary. The pools are static, so instances share them
 * and solve is not reentrant.
 */
public class EdgeFinder {
    private static final VectorPool leftPool = new VectorPool();
    private static final VectorPool rightPool = new VectorPool();
    private static final VectorPool tempPool = new VectorPool();
    private static final VectorPool scratchPool = new VectorPool();
    public final HexEdge edge;
    public final TerrainMesh owner;
    public boolean facingFront;
    public h point = new h();
    public float param;

    public EdgeFinder(HexEdge cell, TerrainMesh owner) {
        this.edge = cell;
        this.owner = owner;
    }

    private boolean isInside(h point) {
        return owner.level.airspace.contains(point);
    }

    /**
     * Faces along vertical edges (plus or minus 90) never face front. For others, facingFront
     * depends on whether the left vertex has a corner and whether the edge points rightward. The
     * ends are swapped for negative angles so that end and start keep a consistent orientation.
     */
    public void solve() {
        int iteration = 0;
        float angle = edge.getAngle();
        facingFront = false;
        if (angle != -90 && angle != 90) {
            boolean left = owner.hasCorner(edge.vertex(false));
            boolean diff = -90 < angle && angle < 90;
            facingFront = left == diff;
        }
        h leftCore = edge.cell.getScreenPos();
        h rightCore = edge.getNeighbor().getScreenPos();
        h start = rightCore, end = leftCore;
        if (angle < 0) {
            h temp = end;
            end = rightCore;
            start = temp;
        }
        // If end is outside, the crossing sits at end (param 0). If start is inside, it sits at
        // start (param 1). Only mixed cases are bisected.
        if (!isInside(end)) {
            point.a(end);
            param = 0;
            return;
        }
        if (isInside(start)) {
            point.a(start);
            param = 1;
            return;
        }
        h left, right;
        left = leftPool.obtain(end);
        right = rightPool.obtain(start);
        h testPoint = tempPool.obtain();
        // bisect between the inside and outside ends
        while (iteration < 5) {
            testPoint.a(left).a(right, 0.5f);
            if (isInside(testPoint)) {
                left.a(testPoint);
            } else {
                right.a(testPoint);
            }
            iteration++;
        }
        left.a(right, 0.5f);
        point.a(left);
        // param is the distance from end scaled by 1/2.3, so it is not clamped to [0,1].
        param = point.d(end) / 2.3f;
        owner.level.airspace.setBounds(left, right);
        leftPool.release();
        rightPool.release();
        tempPool.release();
    }
}
