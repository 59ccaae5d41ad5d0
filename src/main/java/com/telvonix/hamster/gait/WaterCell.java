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
  public static final float radiusMeters = MathUtils.circleArea(shapeRadius);
  public static final float maxPullSpeed = HexVertex.HALF_WIDTH / 0.012656251f;
  public static boolean onSurface, rearHit, frontHit;
  private static final VectorPool vectorPool = new VectorPool();
  public final HexVertex wheel;
  public final TerrainMesh hamster;
  public final FootPair tracker;
  public float stride;
  public float restLength = maxPullSpeed;
  public float groundHeight;
  public float angle;
  public boolean stepping;
  public float stepTimer;
  public float blendFactor = 1f;
  public Object target;
  private final Fixture fixture;
  private float frontCooldown, rearCooldown;
  private float appliedTorque;
  private Object support;

  public WaterCell(HexVertex wheel, TerrainMesh hamster) {
    this.wheel = wheel;
    this.hamster = hamster;
    CircleShape shape = new CircleShape();
    shape.setPosition(wheel.center);
    shape.setRadius(shapeRadius);
    fixture = hamster.projected
        ? hamster.level.addFixture(hamster.projection, shape, true, 0f, -hamster.zoneIndex, 0, 0)
        : null;
    shape.dispose();
    tracker = new FootPair(this);
    updateFixture();
    updateHeight();
  }

  /**
   * Rescales the fixture once the stride torque has moved far enough from the last applied value.
   */
  private void updateFixture() {
    if (fixture == null) return;
    // Clamped at zero, so a negative stride applies the same torque as a zero stride.
    float torque = 3.7968752f * stride;
    if (torque < 0) torque = 0;
    // Acts only when the torque differs from the last applied value by more than one stride-unit
    // factor; smaller drifts are ignored, which avoids an updateMass every frame.
    if (3.7968752f < MathUtils.abs(torque - appliedTorque)) {
      float wheelForce = torque / radiusMeters;
      fixture.setDensity(wheelForce);
      hamster.projection.updateMass();
      // Recorded only after the fixture change, so the next comparison is against what was
      // actually applied.
      appliedTorque = torque;
    }
  }

  public float computeTorque(Vector2 pos) {
    float force = computeForce(pos);
    return 3.7968752f * force;
  }

  public float computeForce(Vector2 pos) {
    float xDist = getLength();
    // At or beyond HALF_WIDTH the result uses the fixed HALF_WIDTH divisor plus a term scaled by
    // the height gap to the wheel.
    if (HexVertex.HALF_WIDTH <= xDist) {
      float yForce = (wheel.getScreenPos().y - pos.y) * 0.7901234f;
      return stride / HexVertex.HALF_WIDTH + yForce;
    }
    float stepY = lineHeightAt(pos) - pos.y;
    // Used only when the point lies on or below the tracked foot line and the length is positive.
    if (0 < xDist && 0 <= stepY) {
      return stride / xDist + 0.7901234f * stepY;
    }
    // Fallback: xDist is below HALF_WIDTH here, so the divisor is always positive.
    return restLength / (HexVertex.HALF_WIDTH - xDist);
  }

  private float lineHeightAt(Vector2 pos) {
    return tracker.heightAt(pos);
  }

  /**
   * Stride's share of the total length, scaled to HALF_WIDTH: stride 1 and restLength 3 give
   * HALF_WIDTH / 4.
   */
  public float getLength() {
    float totalLength = getTotalLength();
    // Returns 0 for a non-positive stride or a zero total, which avoids a division by zero.
    if (stride <= 0 || totalLength == 0) return 0;
    return stride / totalLength * HexVertex.HALF_WIDTH;
  }

  public void update() {
    updateFixture();
    updateHeight();
    // Each call subtracts one frame of 1/60 from both cooldowns; a foot is placed at most once per
    // 0.1 of accumulated time.
    tickCooldown(true);
    tickCooldown(false);
    if (stepping) {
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
    float amount = front ? stride : restLength;
    // canSupport also sets the static onSurface, frontHit and rearHit flags that the branches
    // below read.
    if (amount <= 0 || canSupport(front)) return;
    Vector2 offset = vectorPool.obtain();
    // Base distance of 0.1 plus a scaled term drawn from the range 1 to 2.
    float offsetDistance = .1f + 0.056250002f * MathUtils.random(1f, 2f);
    if (onSurface) {
      offset.set(wheel.getScreenPos());
      offset.y -= (HexVertex.SIDE - offsetDistance) * MathUtils.sign(front);
    } else {
      HexCell neighbor = front ? wheel.getLowerCell() : wheel.getUpperCell();
      Vector2 screenPos = neighbor.getScreenPos();
      float angle = MathUtils.angleBetween(screenPos, wheel.getScreenPos());
      // Turns the placement by 60 degrees when exactly one side was hit.
      if (frontHit != rearHit) {
        angle += MathUtils.sign(frontHit == front) * 60;
      }
      offset.set(offsetDistance, 0);
      MathUtils.rotate(offset, angle);
      offset.add(screenPos);
    }
    Vector2 globalStart = hamster.toWorld(offset);
    int sign = MathUtils.sign(front);
    // The rest pull and the stride pull get opposite signs.
    addPull(false, sign, 0);
    addPull(true, -sign, angle);
    hamster.level.parts.addPart(front, offset, globalStart, angle);
    // Releases the vector obtained above; keep obtain and release paired on every path past the
    // early return.
    vectorPool.release();
  }

  private void updateHeight() {
    HexVertex wheel = this.wheel;
    Vector2 wheelPos = wheel.getScreenPos();
    // With no stride or no rest length the height snaps to a neighbouring cell instead of
    // following the curve.
    if (stride <= 0) {
      groundHeight = wheel.getLowerCell().getScreenPos().y;
      return;
    }
    if (restLength <= 0) {
      groundHeight = wheel.getUpperCell().getScreenPos().y;
      return;
    }
    float wheelAngle = wheel.getScreenAngle();
    float curveY = HexMath.getCurveOffset(getLength(), wheelAngle);
    groundHeight = blendedHeight(wheelPos.y + curveY);
  }

  private float blendedHeight(float raw) {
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

  public void addPull(boolean front, float amount, float angle) {
    if (front) {
      float prev = stride, prevAngle = this.angle;
      stride += amount;
      // Only positive pulls change the angle: a stride-weighted mean of the old and new angles,
      // clamped to 0..1.
      if (0 < amount) {
        this.angle = stride == 0 ? 0 : MathUtils.clamp((prev * prevAngle + amount * angle) / stride, 0, 1);
      }
    } else {
      restLength += amount;
    }
  }

  public boolean canSupport(boolean front) {
    // While physics is busy, support is always reported, which makes placeFoot return early.
    if (hamster.level.parts.isCrowded()) return true;
    HexCell neighbor = front ? wheel.getLowerCell() : wheel.getUpperCell();
    // These flags are static and shared by every WaterCell; they are reset here and read afterwards by
    // placeFoot.
    onSurface = false;
    rearHit = false;
    frontHit = false;
    // A near-horizontal edge decides on its own: the foot is supported only if both sides were
    // hit.
    if (tryRung(front, neighbor, true) || tryRung(front, neighbor, false)) {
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
    HexEdge e = wheel.getEdgeBetween(neighbor, right);
    if (!e.isNearHorizontal(1)) return false;
    // A blocked rung still returns true, which ends the search while leaving both hit flags unset.
    if (!isRungFree(front, e)) return true;
    rearHit = true;
    frontHit = true;
    return true;
  }

  private boolean checkRung(HexCell cell, int angle, boolean front) {
    HexEdge edge = cell.edge(angle);
    Wall rung = hamster.getLineOf(edge);
    if (rung == null) return false;
    Vector2 edgePos = edge.getScreenPoints();
    Vector2 cellPos = cell.getScreenPos();
    // An edge level with the cell centre cannot show a direction, so it is skipped.
    if (cellPos.y == edgePos.y) return false;
    boolean edgeHigher = edgePos.y < cellPos.y;
    if (front == edgeHigher) return false;
    // Which flag is set depends on whether the edge lies to the right or left of the wheel.
    if (wheel.getScreenPos().x < edgePos.x) frontHit = true;
    else rearHit = true;
    return rearHit && frontHit;
  }

  private boolean isRungFree(boolean front, HexEdge edge) {
    Wall rung = hamster.getLineOf(edge);
    if (rung != null && !rung.isOpen()) return true;
    HexVertex vertex = this.wheel.getNextVertex(edge);
    WaterCell corner = this.hamster.getCornerOf(vertex);
    if (corner == null) {
      return front == this.hamster.level.airspace.contains(edge.getScreenPoints());
    } else if (front) {
      return corner.restLength <= 0;
    } else {
      return corner.stride <= 0;
    }
  }

  private boolean checkCrossRung(HexCell cell, int angle, boolean forward) {
    HexVertex vertex = cell.vertex(angle);
    if (this.wheel.equals(vertex)) return false;
    Vector2 p1 = cell.getScreenPos();
    Vector2 p2 = forward ? vertex.getUpperCell().getScreenPos() : vertex.getLowerCell().getScreenPos();
    if (p1.y == p2.y) return false;
    boolean rawHigher = p2.y < p1.y;
    if (forward == rawHigher) return false;
    WaterCell corner = this.hamster.getCornerOf(vertex);
    boolean commits;
    if (corner == null) {
      commits = this.hamster.level.airspace.contains(p1);
    } else {
      if (corner.stride <= 0) {
        commits = false;
      } else if (corner.restLength <= 0) {
        commits = true;
      } else {
        // When the heights are equal, the direction decides the outcome.
        if (p1.y == corner.groundHeight) {
          commits = forward;
        } else {
          commits = p1.y < corner.groundHeight;
        }
      }
    }
    if (forward != commits) return false;
    if (this.wheel.getScreenPos().x < vertex.getScreenPos().x) frontHit = true;
    else rearHit = true;
    return rearHit && frontHit;
  }

  public float getTotalLength() {
    return stride + restLength;
  }

  public boolean isBelow(Vector2 v) {
    float lineY = lineHeightAt(v);
    return v.y <= lineY;
  }

  public void selectSupport() {
    HexVertex wheel = this.wheel;
    HexEdge frontRung = wheel.getEdge(false);
    HexEdge rearRung = wheel.getEdge(true);
    HexEdge crossRung = wheel.getCenterEdge();
    boolean hasFront = hamster.getLineOf(frontRung) != null;
    boolean hasRear = hamster.getLineOf(rearRung) != null;
    boolean hasCross = hamster.getLineOf(crossRung) != null;

    // These factors are all below 1 and fall as the offsets grow: more adjacent lines pull the
    // height closer to the support.
    final float edgeBlend = (HexVertex.WIDTH - 0.1f) / HexVertex.WIDTH;
    final float centerBlend = (HexVertex.WIDTH - 0.2f) / HexVertex.WIDTH;
    final float partialBlend = (HexVertex.WIDTH - 0.3f) / HexVertex.WIDTH;

    // Cases where only one rung has a line use the opposite rung or its neighbour as support; with
    // no lines at all the raw height is kept.
    if (hasFront) {
      if (hasRear) {
        if (hasCross) {
          this.support = this.wheel;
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
          this.support = this.wheel.cell;
          this.blendFactor = edgeBlend;
        } else {
          this.support = null;
          this.blendFactor = 1f;
        }
      }
    }
  }

  public TerrainMesh getConfig() {
    return wheel.cell.grid.map;
  }
}
