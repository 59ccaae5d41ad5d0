/*
 * Represents one hex cell at a column and row, with its grid-local center fixed at construction
 * and its screen position recomputed lazily after invalidate. Neighbors, edges and vertices are
 * fetched from the owning HexGrid, which creates them on demand, and are then cached on this cell
 * per side or angle. Each edge and vertex belongs to one cell: edges on sides 0, 60 and 120 and
 * vertices at 30 and 90 belong here, and the other directions are resolved through a neighbor.
 */
package com.telvonix.hamster.hex;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.mathutil.MathUtils;

public class HexCell {
  public final HexGrid grid;
  public final int column;
  public final int row;
  private boolean centerValid;
  public final Vector2 center = new Vector2();
  private final Vector2 screenPos = new Vector2();
  private final NeighborCache neighbors = new NeighborCache();
  private final NeighborCache edgeCache = new NeighborCache();
  private final CornerCache vertexCache = new CornerCache();

  public HexCell(HexGrid grid, int column, int row) {
    this.grid = grid;
    this.column = column;
    this.row = row;
    // Each row shifts left by half a cell width, so column 1, row 1 gives x = 2.3 - 1.15 = 1.15
    // and y = ROW_SPACING.
    center.x = column * 2.3f - row * 0.5f * 2.3f;
    center.y = row * HexVertex.ROW_SPACING;
    center.add(grid.center);
  }

  private void computeScreenPos() {
    MathUtils.rotateInto(center, grid.angle, grid.origin, screenPos);
    centerValid = true;
  }

  /**
   * A resolved cell is cached per side, and getCell creates any missing cell, so the result is
   * never null.
   */
  public HexCell neighbor(int side) {
    HexCell res = (HexCell) this.neighbors.get(side);
    if (res != null) return res;
    int c = this.column;
    int r = this.row;
    // Sides -60 and 120 change only the row, while 60 and -120 change both, matching the half-cell
    // shift per row.
    switch (side) {
      case 180:
        c--;
        break;
      case 0:
        c++;
        break;
      case 60:
        c++;
        r++;
        break;
      case -60:
        r--;
        break;
      case 120:
        r++;
        break;
      case -120:
        c--;
        r--;
        break;
    }
    res = this.grid.getCell(c, r);
    this.neighbors.set(side, res);
    return res;
  }

  public void invalidate() {
    centerValid = false;
  }

  public Vector2 getScreenPos() {
    if (!centerValid) computeScreenPos();
    return screenPos;
  }

  public HexEdge edge(int side) {
    HexEdge res = (HexEdge) this.edgeCache.get(side);
    if (res != null) return res;
    if (HexEdge.isValidSide(side)) {
      res = this.grid.getEdge(this, side);
    }
    else {
      // Sides 180, -60 and -120 are stored on the neighbor under the opposite side.
      HexCell c2 = neighbor(side);
      int side2 = HexEdge.reverseEdgeSide(side);
      res = grid.getEdge(c2, side2);
    }
    this.edgeCache.set(side, res);
    return res;
  }

  public HexVertex vertex(int angle) {
    HexVertex res = (HexVertex) this.vertexCache.get(angle);
    if (res != null) return res;
    if (HexVertex.isValidAngle(angle)) {
      res = this.grid.getVertex(this, angle);
    }
    else if (angle == 150) {
      res = this.grid.getVertex(neighbor(180), 30);
    }
    else if (angle == -30) {
      res = this.grid.getVertex(neighbor(-60), 90);
    }
    else {
      // The remaining angles, -90 and -150, are the 30 and 90 corners of the -120 neighbor.
      res = this.grid.getVertex(neighbor(-120), angle == -90 ? 30 : 90);
    }
    this.vertexCache.set(angle, res);
    return res;
  }

  @Override
  public String toString() {
    return column + "." + row;
  }
}
