/*
 * Represents a hex corner owned by a cell, at angle 30 (right and SIDE above center) or 90
 * (straight up by HEIGHT). The constants give the cell geometry for a 2.3 cell width. Each corner
 * touches three cells, its own and the two adjacent at angle ±30, and three edges. These and the
 * screen position are found lazily through the owning cell and cached in fields. getUpperCell and
 * getLowerCell choose among the three cells by the current screen angle.
 */
package com.telvonix.hamster.hex;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.hamster.gait.WaterCell;

public class HexVertex {
  /**
   * Vertical distance between row centers, 2.3 * sin 60, about 1.99.
   */
  public static final float ROW_SPACING = MathUtils.SIN_60 * 2.3f;
  public static final float AREA = ROW_SPACING * 2.3f / 2f;
  /**
   * Distance from center to corner, two thirds of ROW_SPACING, with SIDE half of it.
   */
  public static final float HEIGHT = ROW_SPACING / 3f * 2;
  public static final float SIDE = HEIGHT / 2f;
  public final HexCell cell;
  public final int angle;
  public final int prevAngle;
  public final int nextAngle;
  public final Vector2 center = new Vector2();
  public WaterCell waterCell;
  private boolean posValid;
  private final Vector2 screenPos = new Vector2();
  private float screenAngle;
  private HexCell frontCell;
  private HexCell backCell;
  private HexEdge frontEdge;
  private HexEdge backEdge;
  private HexEdge centerEdge;

  public HexVertex(HexCell cell, int angle) {
    this.cell = cell;
    if (!isValidAngle(angle)) throw new AssertionError();
    this.angle = angle;
    this.prevAngle = angle - 60;
    this.nextAngle = angle + 60;
    center.set(cell.center);
    if (angle == 30) {
      center.x += 0.5f * 2.3f;
      center.y += SIDE;
    }
    else {
      center.y += SIDE * 2.0f;
    }

  }

  public static boolean isValidAngle(int angle) {
    return angle == 30 || angle == 90;
  }

  private void computeScreenPos() {
    HexGrid grid = cell.grid;
    MathUtils.rotateInto(center, grid.angle, grid.origin, screenPos);
    screenAngle = MathUtils.normalizeAngle(grid.angle + angle);
    posValid = true;
  }

  public HexCell getAdjacentCell(boolean forward) {
    HexCell res = forward ? frontCell : backCell;
    if (res != null) return res;
    int sign = MathUtils.sign(forward);
    // Angle 30 reaches the neighbors on sides 0 and 60, and angle 90 those on 60 and 120.
    res = cell.neighbor(angle + sign * 30);
    if (forward) frontCell = res;
    else backCell = res;
    return res;
  }

  public HexEdge getEdgeBetween(HexCell otherCell, boolean otherIsForward) {
    // HexCell does not override equals, so these are identity checks, which work because HexGrid
    // keeps one cell per coordinate.
    if (otherCell.equals(cell)) return getEdge(otherIsForward);
    HexCell adjacent = getAdjacentCell(false);
    if (otherCell.equals(adjacent)) {
      if (otherIsForward) return cell.edge(angle - 30);
      return otherCell.edge(angle + 90);
    }
    adjacent = getAdjacentCell(true);
    if (otherCell.equals(adjacent)) {
      if (otherIsForward) return otherCell.edge(angle - 90);
      return cell.edge(angle + 30);
    }
    // otherCell must be one of the three cells around this corner.
    throw new AssertionError();
  }

  /**
   * Continues along forEdge to the corner at its far end; for angle 30, side 0 leads to the cell's
   * -30 corner.
   */
  public HexVertex getNextVertex(HexEdge forEdge) {
    if (angle == 30) {
      if (forEdge.side == 0) return cell.vertex(-30);
      if (forEdge.side == 60) return cell.vertex(90);
      return cell.neighbor(0).vertex(90);
    } else {
      if (forEdge.side == 60) return cell.vertex(30);
      if (forEdge.side == 120) return cell.neighbor(180).vertex(30);
      return cell.neighbor(120).vertex(30);
    }
  }

  public void invalidate() {
    posValid = false;
  }

  public Vector2 getScreenPos() {
    if (!posValid) computeScreenPos();
    return screenPos;
  }

  public float getScreenAngle() {
    if (!posValid) computeScreenPos();
    return screenAngle;
  }

  public HexEdge getEdge(boolean forward) {
    HexEdge res = forward ? frontEdge : backEdge;
    if (res != null) return res;
    int sign = MathUtils.sign(forward);
    res = cell.edge(angle + sign * 30);
    if (forward) frontEdge = res;
    else backEdge = res;
    return res;
  }

  public HexEdge getCenterEdge() {
    if (centerEdge != null) return centerEdge;
    // The third edge at the corner, owned by a neighbor rather than by this cell.
    if (angle == 30) centerEdge = cell.neighbor(0).edge(120);
    else centerEdge = cell.neighbor(120).edge(0);
    return centerEdge;
  }

  public HexCell getUpperCell() {
    float angle = getScreenAngle();
    // Each 120-degree band of screen angle chooses one surrounding cell, so angle 0 makes the
    // forward adjacent cell upper and the backward one lower.
    if (-150 <= angle && angle < -30) return cell;
    if (-30 <= angle && angle < 90) return getAdjacentCell(true);
    return getAdjacentCell(false);
  }

  public HexCell getLowerCell() {
    float angle = getScreenAngle();
    if (-90 <= angle && angle < 30) return getAdjacentCell(false);
    if (30 <= angle && angle < 150) return cell;
    return getAdjacentCell(true);
  }

  @Override
  public String toString() {
    return cell + "." + angle;
  }
}
