/*
 * Tracks one end of a water cell's surface line for WaterSurface. Each update runs four steps in a
 * fixed order: chooseSupport sets start from the owner's raw waterLevel, and updateLimitPoint
 * derives end from start and a neighbouring corner or face. updateSmooth then eases a stored
 * offset toward end and positions target, and updateSlope records the lower point of the support
 * found for that smoothed height. Each step reads what the previous one wrote, so the order in
 * update must be kept.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexCell;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.mathutil.MathUtils;

/**
 * Follows one end of a water cell's surface: a start height, a limit height bounded by the
 * support, and a smoothed target.
 */
public class SurfaceEnd {
  public final Vector2 start = new Vector2();
  public final Vector2 end = new Vector2();
  public final Vector2 target = new Vector2();
  public final Vector2 lowerPoint = new Vector2();
  private final boolean isFront;
  private final WaterCell owner;
  /**
   * Height of the smoothed point relative to the owner's vertex screen y, kept between updates so
   * that updateSmooth can ease it.
   */
  private float offset;
  private HexEdge support;
  /**
   * support is found from the raw water level and nextSupport from the smoothed height; only
   * nextSupport drives target and lowerPoint.
   */
  private HexEdge nextSupport;
  /**
   * While this is true, updateSmooth sets offset straight to the wanted value instead of easing
   * toward it.
   */
  private boolean firstStep = true;
  private boolean wasSupported;

  public SurfaceEnd(WaterCell owner, boolean front) {
    this.owner = owner;
    this.isFront = front;
  }

  /**
   * Tries the edges in a fixed order: the false edge, then the true edge, then the centre edge.
   */
  private HexEdge findSupport(float columnHeight) {
    HexEdge center = this.owner.vertex.getEdge(false);
    if (!this.isInRange(center, columnHeight)) {
      center = this.owner.vertex.getEdge(true);
      if (!this.isInRange(center, columnHeight)) {
        center = this.owner.vertex.getCenterEdge();
        if (!this.isInRange(center, columnHeight)) {
          // Null when no candidate spans the height on this end's side; placeTarget then falls
          // back to a cell position for target.
          return null;
        }
      }
    }
    return center;
  }

  private void placeTarget(float y, HexEdge edge, Vector2 point) {
    // Points other than target only take the height; only target is fully repositioned.
    if (point != this.target) {
      point.y = y;
      return;
    }
    if (edge == null) {
      HexVertex vertex = this.owner.vertex;
      // More water than air, meaning a length above half of AREA, picks the upper cell; water 3
      // and air 1 give three quarters of AREA.
      HexCell cell = HexVertex.AREA / 2f < this.owner.getLength()
          ? vertex.getUpperCell()
          : vertex.getLowerCell();
      point.set(cell.getScreenPos());
      return;
    }
    Vector2 cellScreen = edge.cell.getScreenPos();
    Vector2 neighborScreen = edge.getNeighbor().getScreenPos();
    float range = cellScreen.y - neighborScreen.y;
    // A level edge gives a ratio of 0.5; otherwise the height is interpolated between the
    // neighbour and the cell: y at the neighbour gives 0, y at the cell gives 1.
    float ratio = range == 0 ? .5f : (y - neighborScreen.y) / range;
    // The ratio is not clamped: with neighbour y 0 and cell y 2, y 0.5 gives 0.25, while y 3 would
    // land past the cell.
    point.set(neighborScreen).lerp(cellScreen, ratio);
  }

  private boolean hasSupport(HexEdge edge) {
    if (edge == null) return false;
    return this.owner.getTerrain().getJoint(edge).isConnected();
  }

  // the edge must lie on this end's side of the vertex and span the given height
  private boolean isInRange(HexEdge edge, float columnHeight) {
    boolean isInRange = true;
    Vector2 edgePos = edge.getScreenPoints();
    Vector2 wheelPos = this.owner.vertex.getScreenPos();
    // An edge level with the vertex, or on the wrong side, is rejected outright.
    if (edgePos.x != wheelPos.x && this.isFront != edgePos.x < wheelPos.x) {
      Vector2 cellPos = edge.cell.getScreenPos();
      Vector2 neighborPos = edge.getNeighbor().getScreenPos();
      boolean edgeAbove = columnHeight < cellPos.y;
      boolean neighborAbove = columnHeight < neighborPos.y;
      // The edge is rejected if both ends lie strictly above, or both strictly below, the height.
      if (edgeAbove && neighborAbove || cellPos.y < columnHeight && neighborPos.y < columnHeight) {
        isInRange = false;
      }
    } else {
      isInRange = false;
    }
    return isInRange;
  }

  final void update() {
    this.chooseSupport();
    this.updateLimitPoint();
    this.updateSmooth();
    this.updateSlope();
    // Must run last, so that the next update compares against this frame's support state.
    this.wasSupported = this.hasSupport(this.support);
  }

  private void chooseSupport() {
    float scaled = this.owner.waterLevel;
    // With no water or no air the support is dropped. Because start is not target, only start.y is
    // written here.
    boolean whatDoYouCallIt = this.owner.water <= 0 || this.owner.air <= 0;
    this.support = whatDoYouCallIt ? null : this.findSupport(scaled);
    this.placeTarget(scaled, this.support, this.start);
  }

  private void updateLimitPoint() {
    this.end.set(this.start);
    // Without a connected support, end stays equal to start.
    if (!this.hasSupport(this.support)) {
      return;
    }
    TerrainMesh config = this.owner.getTerrain();
    // The corner is the water cell at the vertex across the support. The end height is that face's
    // point, or the midpoint of start and the corner's level; start 4 and corner 2 give 3.
    WaterCell corner = config.getCornerOf(this.owner.vertex.getNextVertex(this.support));
    float limitY;
    if (corner == null) {
      limitY = config.getFace(this.support).point.y;
    } else {
      limitY = (this.start.y + corner.waterLevel) / 2f;
    }
    this.placeTarget(limitY, this.support, this.end);
  }

  private void updateSmooth() {
    // A change in support state turns off the snap, so the offset eases toward the wanted value.
    if (this.wasSupported != this.hasSupport(this.support)) {
      this.firstStep = false;
    }
    float end = this.end.y;
    float screenPosY = this.owner.vertex.getScreenPos().y;
    float offsetWanted = end - screenPosY;
    if (this.firstStep) {
      this.offset = offsetWanted;
    } else {
      // Moves at most 0.019166667 per update; snapping resumes once the offset catches up.
      this.offset = MathUtils.moveTowards(this.offset, offsetWanted, 0.019166667f);
      // Example: offset 0 with wanted 0.05 takes three updates, 0.0192, 0.0383 and then 0.05,
      // after which snapping resumes.
      this.firstStep = this.offset == offsetWanted;
    }
    float smoothY = this.offset + screenPosY;
    this.nextSupport = this.findSupport(smoothY);
    this.placeTarget(smoothY, this.nextSupport, this.target);
  }

  private void updateSlope() {
    if (this.nextSupport == null) {
      // NaN marks the lower point as unset; isUnset checks for it.
      this.lowerPoint.x = Float.NaN;
      return;
    }
    Vector2 start = this.nextSupport.cell.getScreenPos();
    Vector2 end = this.nextSupport.getNeighbor().getScreenPos();
    // Keeps the lower of the two screen points, the one with the smaller y.
    this.lowerPoint.set(start.y < end.y ? start : end);
  }

  public boolean isUnset() {
    return Float.isNaN(this.lowerPoint.x);
  }

  public Vector2 getPoint() {
    return this.target;
  }
}
