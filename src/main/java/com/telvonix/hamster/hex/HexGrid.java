/*
 * Places hex cells on a terrain body and hands out one shared cell, edge or vertex object per grid
 * coordinate, creating each on first request. The objects are stored in six HexArrays by kind:
 * edges are split across three arrays by side and vertices across two by angle, so each array
 * holds one object per column and row. update copies the body's pose into origin and angle and
 * invalidates every object created so far, so screen positions follow the new pose on their next
 * read. locate maps a map point back to a cell and one of its two vertices.
 */
package com.telvonix.hamster.hex;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.hamster.gait.TerrainMesh;

public class HexGrid {
  public final TerrainMesh terrain;
  public final Vector2 center;
  public final Vector2 origin = new Vector2();
  public float angle;
  private final HexArray cells = new HexArray();
  private final HexArray flatEdges = new HexArray();
  private final HexArray upEdges = new HexArray();
  private final HexArray downEdges = new HexArray();
  private final HexArray cornersA = new HexArray();
  private final HexArray cornersB = new HexArray();
  /**
   * Shared scratch used when locate gets a null PointInfo, so each such call overwrites the
   * previous result.
   */
  private static final PointInfo defaultInfo = new PointInfo();

  public HexGrid(TerrainMesh terrain, Vector2 center) {
    this.terrain = terrain;
    this.center = center;
  }

  private static int axisCoord(float coordInLen, boolean byX) {
    // byX divides by the 2.3 cell width and otherwise by ROW_SPACING, so an x of 3.45 gives 1.5
    // and index 1.
    float v = coordInLen / (byX ? 2.3f : HexVertex.ROW_SPACING);
    // Shifts negative non-whole values down before truncation, so -0.5 maps to -1 and not to the
    // same index 0 as +0.5, while -1 stays -1.
    if (v < 0 && v != (int) v) v--;
    return (int) v;
  }

  public HexCell getCell(int col, int row) {
    HexCell res = (HexCell) cells.get(col, row);
    if (res == null) {
      res = new HexCell(this, col, row);
      cells.put(col, row, res);
    }
    return res;
  }

  public HexEdge getEdgeAt(int col, int row, int side) {
    HexCell cell = this.getCell(col, row);
    return getEdge(cell, side);
  }

  public HexEdge getEdge(HexCell cell, int side) {
    HexArray ha;
    if (side == 0) ha = flatEdges;
    else if (side == 60) ha = upEdges;
    else ha = downEdges;
    HexEdge res = (HexEdge) ha.get(cell.column, cell.row);
    if (res == null) {
      res = new HexEdge(cell, side);
      ha.put(cell.column, cell.row, res);
    }
    return res;
  }

  public HexVertex getVertexAt(int col, int row, int angle) {
    HexCell cell = this.getCell(col, row);
    return getVertex(cell, angle);
  }

  public HexVertex getVertex(HexCell cell, int angle) {
    HexArray ha;
    if (angle == 30) ha = cornersA;
    else ha = cornersB;
    HexVertex res = (HexVertex) ha.get(cell.column, cell.row);
    if (res == null) {
      res = new HexVertex(cell, angle);
      ha.put(cell.column, cell.row, res);
    }
    return res;
  }

  public HexVertex locate(Vector2 mapP, PointInfo pInfo) {
    if (pInfo == null) pInfo = defaultInfo;
    Vector2 gridP = pInfo.pos;
    MathUtils.toLocal(mapP, angle, origin, gridP);
    gridP.sub(center);
    float x = gridP.x;
    float y = gridP.y;
    // A cell center at column c, row r has x = 2.3c - 1.15r and y = r * ROW_SPACING, so adding
    // 1.15r back gives 2.3c.
    float hexesGridX = x + y * 2.3f / 2 / HexVertex.ROW_SPACING; // shift x by half a cell for each row
    int h2x = axisCoord(hexesGridX, true);
    int h2y = axisCoord(y, false);
    HexCell cell = this.getCell(h2x, h2y);
    pInfo.subX = hexesGridX - h2x * 2.3f;
    pInfo.subY = y - h2y * HexVertex.ROW_SPACING;
    // subZ is positive to the right of the diagonal from the cell origin to (2.3, ROW_SPACING), so
    // local (1, 0) gives subZ 1 and vertex 30, while (0, 0) gives 0 and vertex 90.
    pInfo.subZ = pInfo.subX - pInfo.subY / HexVertex.ROW_SPACING * 2.3f;
    int cornerAngle = pInfo.subZ > 0 ? 30 : 90;
    pInfo.vertex = getVertex(cell, cornerAngle);
    return pInfo.vertex;
  }

  /**
   * Call after the terrain body moves, so cached screen positions are recomputed lazily.
   */
  public void update() {
    Vector2 bhv = terrain.body.position;
    origin.set(bhv);
    angle = MathUtils.normalizeAngle(terrain.body.angle);
    // items holds every object ever put, so every created object is marked stale.
    for (HexCell cell : (Iterable<HexCell>) cells.items) cell.invalidate();
    for (HexEdge edge : (Iterable<HexEdge>) flatEdges.items) edge.invalidate();
    for (HexEdge edge : (Iterable<HexEdge>) upEdges.items) edge.invalidate();
    for (HexEdge edge : (Iterable<HexEdge>) downEdges.items) edge.invalidate();
    for (HexVertex vertex : (Iterable<HexVertex>) cornersA.items) vertex.invalidate();
    for (HexVertex vertex : (Iterable<HexVertex>) cornersB.items) vertex.invalidate();
  }
}
