/*
 * Finds where the airspace boundary crosses the segment between an edge's cell centre and its
 * neighbour's, storing the crossing in point and a scaled distance in param. solve first sets
 * facingFront from the edge angle and whether the edge's first vertex has a corner. It then orders
 * the two centres by the angle's sign and either takes an endpoint directly or bisects.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.VectorPool;

public class EdgeFinder {
    private static final VectorPool leftPool = new VectorPool();
    private static final VectorPool rightPool = new VectorPool();
    private static final VectorPool tempPool = new VectorPool();
    private static final VectorPool scratchPool = new VectorPool();
    public final HexEdge edge;
    public final TerrainMesh owner;
    public boolean facingFront;
    public Vector2 point = new Vector2();
    public float param;

    public EdgeFinder(HexEdge edge, TerrainMesh owner) {
        this.edge = edge;
        this.owner = owner;
    }

    private boolean isInside(Vector2 point) {
        return owner.level.airspace.contains(point);
    }

    public void solve() {
        int iteration = 0;
        float angle = edge.getAngle();
        facingFront = false;
        // Edges at exactly -90 or 90 never face front; otherwise facingFront holds when the corner
        // test matches whether the angle lies in (-90, 90).
        if (angle != -90 && angle != 90) {
            boolean left = owner.hasCorner(edge.vertex(false));
            boolean diff = -90 < angle && angle < 90;
            facingFront = left == diff;
        }
        Vector2 leftCore = edge.cell.getScreenPos();
        Vector2 rightCore = edge.getNeighbor().getScreenPos();
        Vector2 start = rightCore, end = leftCore;
        if (angle < 0) {
            Vector2 temp = end;
            end = rightCore;
            start = temp;
        }
        // An outside end gives param 0 and an inside start gives param 1; only an inside end with
        // an outside start is bisected.
        if (!isInside(end)) {
            point.set(end);
            param = 0;
            return;
        }
        if (isInside(start)) {
            point.set(start);
            param = 1;
            return;
        }
        Vector2 left, right;
        left = leftPool.obtain(end);
        right = rightPool.obtain(start);
        Vector2 testPoint = tempPool.obtain();
        // bisect between the inside and outside ends
        while (iteration < 5) {
            testPoint.set(left).lerp(right, 0.5f);
            if (isInside(testPoint)) {
                left.set(testPoint);
            } else {
                right.set(testPoint);
            }
            iteration++;
        }
        left.lerp(right, 0.5f);
        point.set(left);
        // A crossing 1.15 from end gives param 0.5.
        param = point.dst(end) / 2.3f;
        owner.level.airspace.setBounds(left, right);
        leftPool.release();
        rightPool.release();
        tempPool.release();
    }
}
