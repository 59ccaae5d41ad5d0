/*
 * Represents the edge on side 0, 60 or 120 of its owning cell, with its midpoint set at
 * construction. Screen position and screen angle are recomputed together on first use after
 * invalidate, which HexGrid.update triggers for every edge. The two end vertices and the cell
 * across the edge are looked up through the owning cell once and then cached in fields.
 */
package com.telvonix.hamster.hex;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.hamster.gait.EdgeFinder;
import com.telvonix.hamster.gait.EdgeFlow;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.leg.effect.Effect;

public class HexEdge {
  public final HexCell cell;
  public final int side;
  private boolean posValid;
  public final Vector2 center = new Vector2();
  private final Vector2 screenPoints = new Vector2();
  private float angleDeg;
  private HexCell nextCell;
  private HexVertex vertexBack;
  private HexVertex vertexFront;
  public Wall wall;
  public EdgeFlow joint;
  public EdgeFinder face;
  public Effect leftPath, rightPath;

  public HexEdge(HexCell cell, int side) {
    this.cell = cell;
    if (!isValidSide(side)) throw new AssertionError();
    this.side = side;
    center.set(cell.center);
    switch (side) {
      case 0:
        // 1.15 is half the 2.3 cell width, so side 0's midpoint lies halfway to the center of
        // column + 1.
        center.x += 1.15f;
        break;
      case 60:
        center.x += 0.575f;
        // The neighbors on the slanted sides sit one row up and 1.15 to either side, so their
        // midpoints are offset by 0.575 and half a row.
        center.y += HexVertex.ROW_SPACING / 2;
        break;
      case 120:
        center.x -= 0.575f;
        center.y += HexVertex.ROW_SPACING / 2;
        break;
    }
  }

  public static boolean isValidSide(int side) {
    return side == 0 || side == 60 || side == 120;
  }

  public static int reverseEdgeSide(int side) {
    return MathUtils.sign(side < 0) * 180 + side;
  }

  private void computeScreenPos() {
    HexGrid grid = cell.grid;
    MathUtils.rotateInto(center, grid.angle, grid.origin, screenPoints);
    // The screen angle is the grid rotation plus the side, so side 60 on a grid rotated 30 gives
    // 90.
    angleDeg = MathUtils.normalizeAngle(grid.angle + side);
    posValid = true;
  }

  public HexVertex vertex(boolean forward) {
    HexVertex res = forward ? vertexFront : vertexBack;
    if (res != null) return res;
    int sign = MathUtils.sign(forward);
    res = cell.vertex(side + sign * 30);
    if (forward) vertexFront = res;
    else vertexBack = res;
    return res;
  }

  public void invalidate() {
    posValid = false;
  }

  public Vector2 getScreenPoints() {
    if (!posValid) computeScreenPos();
    return screenPoints;
  }

  public float getAngle() {
    if (!posValid) computeScreenPos();
    return angleDeg;
  }

  public HexCell getNeighbor() {
    if (nextCell != null) return nextCell;
    nextCell = cell.neighbor(side);
    return nextCell;
  }

  /**
   * A positive screen angle makes the owning cell the upper one, and zero or a negative angle
   * picks the neighbor.
   */
  public HexCell getUpperCell() {
    return getAngle() > 0 ? cell : getNeighbor();
  }
  public HexCell getLowerCell() {
    return getAngle() > 0 ? getNeighbor() : cell;
  }

  public boolean isNearHorizontal(float angleStdDeg) {
    float actualAngle = MathUtils.abs(getAngle());
    // With angleStdDeg 20, an absolute angle of 10 or 170 passes and 90 fails.
    return actualAngle < angleStdDeg || 180 - angleStdDeg < actualAngle;
  }

  @Override
  public String toString() {
    return cell + "." + side;
  }
}
