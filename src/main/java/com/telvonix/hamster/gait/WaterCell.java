/*
 * Simulates the water cell at one vertex. It holds amounts of water and air, and water's share
 * drives the surface height, the fixture's mass and the placing of parts. Each update rescales the
 * fixture, recomputes waterLevel and ticks two cooldowns that may call placeFoot. placeFoot asks
 * canSupport whether walls or neighbouring corners already hold that side; if not, it shifts an
 * amount between water and air and adds a part. selectSupport is called separately and picks the
 * support and blendFactor that updateHeight uses.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.hamster.hex.HexCell;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexMath;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.mathutil.VectorPool;

public class WaterCell {
  public static final float shapeRadius = HexVertex.SIDE;
  public static final float shapeArea = MathUtils.circleArea(shapeRadius);
  /**
   * A new cell starts with air equal to capacity and water 0.
   */
  public static final float capacity = HexVertex.AREA / 0.012656251f;
  public static boolean onSurface, rearHit, frontHit;
  private static final VectorPool vectorPool = new VectorPool();
  public final HexVertex vertex;
  public final TerrainMesh terrain;
  public final WaterSurface surface;
  /**
   * getLength and computeForce use the sum of water and air and water's share of it. addPull does
   * not clamp either amount, so either may drop to 0 or below.
   */
  public float water;
  public float air = capacity;
  /**
   * Screen y written by updateHeight; SurfaceEnd and other cells' checkCrossRung read it.
   */
  public float waterLevel;
  public float poison;
  public boolean stepping;
  public float stepTimer;
  /**
   * Starts at 1, so blendedHeight returns the raw height until selectSupport sets a support.
   */
  public float blendFactor = 1f;
  public Object target;
  /**
   * Null on non-dynamic terrain, which makes updateFixture do nothing.
   */
  private final Fixture fixture;
  /**
   * Both start at 0, so the first update drops each to about -0.0167, adds 0.1 and calls placeFoot
   * at once for both sides.
   */
  private float frontCooldown, rearCooldown;
  private float appliedMass;
  /**
   * Holds a HexVertex, HexEdge, HexCell or null and is written only by selectSupport;
   * blendedHeight branches on its type.
   */
  private Object support;

  public WaterCell(HexVertex vertex, TerrainMesh terrain) {
    this.vertex = vertex;
    this.terrain = terrain;
    CircleShape shape = new CircleShape();
    shape.setPosition(vertex.center);
    shape.setRadius(shapeRadius);
    fixture = terrain.dynamic
        ? terrain.level.addFixture(terrain.body, shape, true, 0f, -terrain.zoneIndex, 0, 0)
        : null;
    // Box2D copies the shape into the fixture when it is created, so the shape can be disposed
    // straight away.
    shape.dispose();
    surface = new WaterSurface(this);
    // With water still 0, mass 0 matches appliedMass 0, so this call changes nothing. updateHeight
    // then snaps waterLevel to the lower cell.
    updateFixture();
    updateHeight();
  }

  /**
   * Rescales the fixture once the water mass has moved far enough from the last applied value.
   */
  private void updateFixture() {
    if (fixture == null) return;
    // Clamped at zero, so a negative water amount applies the same mass as no water.
    float mass = 3.7968752f * water;
    if (mass < 0) mass = 0;
    // Acts only when the mass differs from the last applied value by more than one water-unit
    // factor; smaller drifts are ignored, which avoids an updateMass every frame.
    if (3.7968752f < MathUtils.abs(mass - appliedMass)) {
      // Example: water 2 gives a mass of about 7.59, which is over the threshold from 0, so
      // density becomes 7.59 / shapeArea; a later water of 2.5 (mass 9.49) is then skipped.
      float density = mass / shapeArea;
      fixture.setDensity(density);
      terrain.body.updateMass();
      // Recorded only after the fixture change, so the next comparison is against what was
      // actually applied.
      appliedMass = mass;
    }
  }

  public float computeTorque(Vector2 pos) {
    float force = computeForce(pos);
    return 3.7968752f * force;
  }

  public float computeForce(Vector2 pos) {
    float xDist = getLength();
    // At or beyond AREA the result uses the fixed AREA divisor plus a term scaled by
    // the height gap to the vertex.
    if (HexVertex.AREA <= xDist) {
      // Reached only when water is positive and air is 0 or below; water 2 and air 0 give exactly
      // AREA.
      float yForce = (vertex.getScreenPos().y - pos.y) * 0.7901234f;
      return water / HexVertex.AREA + yForce;
    }
    float stepY = lineHeightAt(pos) - pos.y;
    // Used only when the point lies on or below the water surface line and the length is positive.
    if (0 < xDist && 0 <= stepY) {
      // Example: water 1 at length 0.5 with stepY 0.1 gives 2 + 0.079.
      return water / xDist + 0.7901234f * stepY;
    }
    // Fallback: xDist is below AREA here, so the divisor is always positive.
    return air / (HexVertex.AREA - xDist);
  }

  private float lineHeightAt(Vector2 pos) {
    return surface.heightAt(pos);
  }

  /**
   * Water's share of the total amount, scaled to AREA: water 1 and air 3 give
   * AREA / 4.
   */
  public float getLength() {
    float totalLength = getTotalLength();
    // Returns 0 for a non-positive water amount or a zero total, which avoids a division by zero.
    if (water <= 0 || totalLength == 0) return 0;
    return water / totalLength * HexVertex.AREA;
  }

  public void update() {
    updateFixture();
    updateHeight();
    // Each call subtracts one frame of 1/60 from both cooldowns; a foot is placed at most once per
    // 0.1 of accumulated time.
    tickCooldown(true);
    tickCooldown(false);
    if (stepping) {
      // Three consecutive stepping ticks bring stepTimer to 0.05.
      stepTimer += 0.016666668f;
    } else {
      stepTimer = 0;
    }
    // Cleared every tick, so stepTimer keeps counting only if stepping is set again before the
    // next update.
    stepping = false;
  }

  private void tickCooldown(boolean front) {
    if (front) {
      frontCooldown -= 0.016666668f;
      if (0 < frontCooldown) return;
      // Adds to the period rather than resetting it, so any overshoot below zero carries into the
      // next period.
      frontCooldown += .1f;
    } else {
      rearCooldown -= 0.016666668f;
      if (0 < rearCooldown) return;
      rearCooldown += .1f;
    }
    placeFoot(front);
  }

  private void placeFoot(boolean front) {
    float amount = front ? water : air;
    // canSupport also sets the static onSurface, frontHit and rearHit flags that the branches
    // below read.
    if (amount <= 0 || canSupport(front)) return;
    Vector2 offset = vectorPool.obtain();
    // Base distance of 0.1 plus a scaled term drawn from the range 1 to 2.
    float offsetDistance = .1f + 0.056250002f * MathUtils.random(1f, 2f);
    // offsetDistance lies between 0.15625 and 0.2125. On a surface the part starts at the vertex
    // and is shifted only in y.
    if (onSurface) {
      offset.set(vertex.getScreenPos());
      offset.y -= (HexVertex.SIDE - offsetDistance) * MathUtils.sign(front);
    } else {
      // Front uses the lower cell and rear the upper one, the same neighbour canSupport examined.
      // The part is placed offsetDistance from that cell along the angle taken between it and the
      // vertex, turned when one side was hit.
      HexCell neighbor = front ? vertex.getLowerCell() : vertex.getUpperCell();
      Vector2 screenPos = neighbor.getScreenPos();
      float angle = MathUtils.angleBetween(screenPos, vertex.getScreenPos());
      // Turns the placement by 60 degrees when exactly one side was hit.
      if (frontHit != rearHit) {
        angle += MathUtils.sign(frontHit == front) * 60;
      }
      offset.set(offsetDistance, 0);
      MathUtils.rotate(offset, angle);
      offset.add(screenPos);
    }
    Vector2 velocity = terrain.velocityAt(offset);
    int sign = MathUtils.sign(front);
    // The air pull and the water pull get opposite signs.
    addPull(false, sign, 0);
    // The two pulls change water and air by opposite amounts, so getTotalLength is unchanged. The
    // water pull carries this cell's own poison, so a positive pull leaves poison as it was.
    addPull(true, -sign, poison);
    terrain.level.parts.addPart(front, offset, velocity, poison);
    // Releases the vector obtained above; keep obtain and release paired on every path past the
    // early return.
    vectorPool.release();
  }

  private void updateHeight() {
    HexVertex vertex = this.vertex;
    Vector2 vertexPos = vertex.getScreenPos();
    // With no water or no air the height snaps to a neighbouring cell instead of
    // following the curve.
    if (water <= 0) {
      waterLevel = vertex.getLowerCell().getScreenPos().y;
      return;
    }
    if (air <= 0) {
      waterLevel = vertex.getUpperCell().getScreenPos().y;
      return;
    }
    float vertexAngle = vertex.getScreenAngle();
    // The curve offset depends on water's share and on the vertex's screen angle; the result is
    // then blended toward the support.
    float curveY = HexMath.getCurveOffset(getLength(), vertexAngle);
    waterLevel = blendedHeight(vertexPos.y + curveY);
  }

  private float blendedHeight(float raw) {
    // Example: base 2, raw 4 and blendFactor 0.5 give 3.
    float base = 0;
    if (support instanceof HexVertex) {
      HexVertex v = (HexVertex) support;
      base = v.getScreenPos().y;
    } else if (support instanceof HexEdge) {
      HexEdge e = (HexEdge) support;
      base = e.getScreenPoints().y;
    } else if (support instanceof HexCell) {
      HexCell cell = (HexCell) support;
      base = cell.getScreenPos().y;
    }
    // blendFactor 1 gives the raw height; smaller values pull it toward the support height, which
    // is 0 when there is no support.
    return base + (raw - base) * blendFactor;
  }

  public void addPull(boolean front, float amount, float poison) {
    if (front) {
      float prev = water, prevPoison = this.poison;
      water += amount;
      // Only positive pulls change the poison: a water-weighted mean of the old and new poison,
      // clamped to 0..1.
      if (0 < amount) {
        // Example: water 2 at poison 0.5 plus 2 at poison 1 gives (1 + 2) / 4 = 0.75. A resulting
        // water of exactly 0 gives poison 0, and negative pulls leave poison unchanged.
        this.poison = water == 0 ? 0 : MathUtils.clamp((prev * prevPoison + amount * poison) / water, 0, 1);
      }
    } else {
      air += amount;
    }
  }

  public boolean canSupport(boolean front) {
    // While physics is busy, support is always reported, which makes placeFoot return early.
    if (terrain.level.parts.isCrowded()) return true;
    // Returning true means the side is already held, which stops placeFoot. Front looks at the
    // lower cell and rear at the upper.
    HexCell neighbor = front ? vertex.getLowerCell() : vertex.getUpperCell();
    // These flags are static and shared by every WaterCell; they are reset here and read afterwards by
    // placeFoot.
    onSurface = false;
    rearHit = false;
    frontHit = false;
    // A near-horizontal edge decides on its own: the foot is supported only if both sides were
    // hit.
    if (tryRung(front, neighbor, true) || tryRung(front, neighbor, false)) {
      // Reached when the right edge, which is tried first, or the left edge is near horizontal;
      // the left edge is tested only if the right one is not.
      onSurface = true;
      return rearHit && frontHit;
    }
    // Checks the six edges of the neighbouring cell, then the six vertices between them, stopping
    // as soon as both sides have been hit.
    if (checkRung(neighbor, 0, front)) return true;
    if (checkRung(neighbor, 60, front)) return true;
    if (checkRung(neighbor, 120, front)) return true;
    if (checkRung(neighbor, 180, front)) return true;
    if (checkRung(neighbor, -60, front)) return true;
    if (checkRung(neighbor, -120, front)) return true;
    if (checkCrossRung(neighbor, 30, front)) return true;
    if (checkCrossRung(neighbor, 90, front)) return true;
    if (checkCrossRung(neighbor, 150, front)) return true;
    if (checkCrossRung(neighbor, -30, front)) return true;
    if (checkCrossRung(neighbor, -90, front)) return true;
    return checkCrossRung(neighbor, -150, front);
  }

  private boolean tryRung(boolean front, HexCell neighbor, boolean right) {
    HexEdge e = vertex.getEdgeBetween(neighbor, right);
    if (!e.isNearHorizontal(1)) return false;
    // A blocked rung still returns true, which ends the search while leaving both hit flags unset.
    if (!isRungFree(front, e)) return true;
    rearHit = true;
    frontHit = true;
    return true;
  }

  private boolean checkRung(HexCell cell, int angle, boolean front) {
    HexEdge edge = cell.edge(angle);
    Wall rung = terrain.getLineOf(edge);
    // Any wall on the edge counts here, open or not; edges without a wall are skipped.
    if (rung == null) return false;
    Vector2 edgePos = edge.getScreenPoints();
    Vector2 cellPos = cell.getScreenPos();
    // An edge level with the cell centre cannot show a direction, so it is skipped.
    if (cellPos.y == edgePos.y) return false;
    boolean edgeHigher = edgePos.y < cellPos.y;
    // Front keeps only edges whose y is larger than the cell centre's, and rear only those whose y
    // is smaller.
    if (front == edgeHigher) return false;
    // Which flag is set depends on whether the edge lies to the right or left of the vertex.
    if (vertex.getScreenPos().x < edgePos.x) frontHit = true;
    else rearHit = true;
    // The flags accumulate across the twelve checks, so this turns true only once both sides have
    // been hit by any of them.
    return rearHit && frontHit;
  }

  private boolean isRungFree(boolean front, HexEdge edge) {
    Wall rung = terrain.getLineOf(edge);
    // A wall that is not open makes the rung free, so tryRung goes on to set both flags.
    if (rung != null && !rung.isOpen()) return true;
    HexVertex vertex = this.vertex.getNextVertex(edge);
    WaterCell corner = this.terrain.getCornerOf(vertex);
    if (corner == null) {
      // Without a corner cell, front is free when the edge point lies in the level airspace and
      // rear when it does not. With a corner, front needs the corner to have no air and rear needs
      // it to have no water.
      return front == this.terrain.level.airspace.contains(edge.getScreenPoints());
    } else if (front) {
      return corner.air <= 0;
    } else {
      return corner.water <= 0;
    }
  }

  private boolean checkCrossRung(HexCell cell, int angle, boolean forward) {
    HexVertex vertex = cell.vertex(angle);
    // The cell's own vertex is skipped; p1 is always the neighbouring cell's position.
    if (this.vertex.equals(vertex)) return false;
    Vector2 p1 = cell.getScreenPos();
    Vector2 p2 = forward ? vertex.getUpperCell().getScreenPos() : vertex.getLowerCell().getScreenPos();
    if (p1.y == p2.y) return false;
    boolean rawHigher = p2.y < p1.y;
    // Forward keeps only vertices whose upper cell has a larger y than the neighbour; otherwise
    // only those whose lower cell has a smaller y pass.
    if (forward == rawHigher) return false;
    WaterCell corner = this.terrain.getCornerOf(vertex);
    boolean commits;
    if (corner == null) {
      commits = this.terrain.level.airspace.contains(p1);
    } else {
      if (corner.water <= 0) {
        commits = false;
      } else if (corner.air <= 0) {
        commits = true;
      } else {
        // When the heights are equal, the direction decides the outcome.
        if (p1.y == corner.waterLevel) {
          commits = forward;
        } else {
          commits = p1.y < corner.waterLevel;
        }
      }
    }
    // Example: moving forward, a corner with both water and air, p1.y 1 and a corner level of 2
    // commits, so the hit flag for the vertex's side is set.
    if (forward != commits) return false;
    if (this.vertex.getScreenPos().x < vertex.getScreenPos().x) frontHit = true;
    else rearHit = true;
    return rearHit && frontHit;
  }

  public float getTotalLength() {
    return water + air;
  }

  public boolean isBelow(Vector2 v) {
    float lineY = lineHeightAt(v);
    // A point exactly on the line counts as below.
    return v.y <= lineY;
  }

  public void selectSupport() {
    HexVertex vertex = this.vertex;
    HexEdge frontRung = vertex.getEdge(false);
    HexEdge rearRung = vertex.getEdge(true);
    HexEdge crossRung = vertex.getCenterEdge();
    // Each flag tests only whether a Wall exists on the edge, open or not.
    boolean hasFront = terrain.getLineOf(frontRung) != null;
    boolean hasRear = terrain.getLineOf(rearRung) != null;
    boolean hasCross = terrain.getLineOf(crossRung) != null;

    // These factors are all below 1 and fall as the offsets grow: more adjacent lines pull the
    // height closer to the support.
    final float edgeBlend = (HexVertex.ROW_SPACING - 0.1f) / HexVertex.ROW_SPACING;
    final float centerBlend = (HexVertex.ROW_SPACING - 0.2f) / HexVertex.ROW_SPACING;
    final float partialBlend = (HexVertex.ROW_SPACING - 0.3f) / HexVertex.ROW_SPACING;

    // Cases where only one rung has a line use the opposite rung or its neighbour as support; with
    // no lines at all the raw height is kept.
    if (hasFront) {
      if (hasRear) {
        if (hasCross) {
          // support and blendFactor are written only here and stay as chosen until the next call.
          this.support = this.vertex;
          this.blendFactor = partialBlend;
        } else {
          this.support = crossRung;
          this.blendFactor = centerBlend;
        }
      } else {
        if (hasCross) {
          this.support = rearRung;
          this.blendFactor = centerBlend;
        } else {
          this.support = rearRung.getNeighbor();
          this.blendFactor = edgeBlend;
        }
      }
    } else {
      if (hasRear) {
        if (hasCross) {
          this.support = frontRung;
          this.blendFactor = centerBlend;
        } else {
          this.support = frontRung.getNeighbor();
          this.blendFactor = edgeBlend;
        }
      } else {
        if (hasCross) {
          this.support = this.vertex.cell;
          this.blendFactor = edgeBlend;
        } else {
          this.support = null;
          this.blendFactor = 1f;
        }
      }
    }
  }

  public TerrainMesh getTerrain() {
    // Reads the terrain through the vertex's cell grid rather than the terrain field given to the
    // constructor.
    return vertex.cell.grid.terrain;
  }
}
