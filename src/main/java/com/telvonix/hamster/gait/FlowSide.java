/*
 * Holds one end of an EdgeFlow: the water cell at one vertex of the edge, or a fallback depth when
 * there is none, together with its anchor, surface position and the step it chose this update.
 * Each update runs reset, refreshState, chooseStep, clampFoot, then tryHit for every hit, and
 * finally sweep. sweep spawns parts in subdivideStep and sets velocities on the recorded parts in
 * moveLimbs. Each side reads and writes its partner, so both sides of a flow must go through each
 * phase together.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.telvonix.boulder.particles.bodies.Bodies;
import com.telvonix.hamster.fight.ship.PartSystem;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.hamster.hex.PointInfo;
import com.telvonix.mathutil.Logger;
import com.telvonix.mathutil.MathUtils;

public class FlowSide {
  // encapsulates state for its side of the flow
  public final EdgeFlow flow;
  /**
   * Indices into waterParts or airParts, picked by stepForward: filled by tryHit and by the parts
   * subdivideStep adds, and cleared by reset.
   */
  public final IntArray indices = new IntArray();

  /**
   * Null when the vertex has no water cell; most methods then do nothing or fall back to fallbackX
   * or flow.centre.
   */
  public WaterCell cell;
  /**
   * Set by refreshState to the cell's water level, or without a cell to the y of flow.centre's
   * point; moveFeet compares the two sides' values.
   */
  float anchorX;

  public final boolean flipped;

  public boolean stepping;
  public float xPos;
  /**
   * stretchedMin means no water left, or a face param at or below 0; stretchedMax means no air
   * left, or a param at or above 1. Both override the position tests in the need checks.
   */
  private boolean stretchedMin;
  private boolean stretchedMax;
  public boolean stepForward;
  public boolean lifting;
  /**
   * Hits accepted by tryHit this update, compared by moveFeet against the target step count.
   */
  public int stepCount;

  /**
   * The anchor that currentAnchor returns when there is no cell; reset sets it to 0 whenever a
   * cell exists.
   */
  private float fallbackX;
  public FlowSide partner;

  public FlowSide(EdgeFlow flow, boolean flipped) {
    this.flow = flow;
    this.flipped = flipped;
  }

  // move the vertices of the indexed bodies along the scan vector
  private void moveLimbs(Vector2 scanVec, float ang, Vector2 oldFoot, Vector2 newFoot) {
    PartSystem parts = flow.terrain.level.parts;
    Bodies bodies = (stepForward) ? parts.waterParts : parts.airParts;
    Vector2[] vs = bodies.getPositions();
    Vector2 tip = EdgeFlow.tipPool.obtain();
    float mass = PartSystem.massFor(stepForward);
    // The absolute cosine means the vertical lift does not change sign when the edge faces the
    // other way.
    float cos = MathUtils.abs(MathUtils.cos(ang));
    for (int ix = 0, vCount = indices.size; ix < vCount; ix++) {
      int index = indices.get(ix);
      Vector2 v = vs[index];
      // d is the remaining vertical distance to the new foot for a forward step, or the distance
      // from the old foot for a backward one; speedToDistance turns a non-positive d into 0.
      float d = stepForward ? (newFoot.y - v.y) : (v.y - oldFoot.y);
      d = EdgeFlow.speedToDistance(d, stepForward);
      float other;
      other = MathUtils.abs(partner.getOffset());
      tip.set(scanVec);
      // Speed along the scan vector grows with d and with the partner's lean, plus an upward part
      // of 9.8 * |cos| * mass.
      tip.scl(d + 0.33f * mass * other);
      tip.y += 9.8f * cos * mass;
      bodies.setVelocity(index, tip);
    }
    EdgeFlow.tipPool.release();
  }

  private void subdivideStep(Vector2 scanVec, int stepCount, Vector2 oldFoot, Vector2 newFoot) {
    // Two counted hits make one visual sub-step, so an odd leftover is dropped.
    int nSteps = stepCount / 2;
    if (nSteps <= 0) return;
    scanVec.scl(0.0421875f);
    // draw the screen push animation
    Vector2 v = EdgeFlow.tipPool.obtain();
    // The lerp starts at randomTriangular(step) and rises by 1 / nSteps per iteration.
    float step = 1f / nSteps;
    // randomTriangular(step) lies between -step and step, so with 2 sub-steps the first point can
    // start just past newFoot before moving toward oldFoot.
    float lerp = com.badlogic.gdx.math.MathUtils.randomTriangular(step);
    for (int ix = 0; ix < nSteps; ix++) {
      v.set(newFoot);
      v.lerp(oldFoot, lerp);
      v.add(scanVec);
      // Each sub-step moves one unit from the partner's cell to this side's cell.
      partner.pushTarget(stepForward, -1f, 0f);
      pushTarget(!stepForward, 1f, cellPoison());
      Vector2 p = flow.terrain.velocityAt(v);
      // The new part takes the terrain velocity at its spawn point and the partner cell's poison,
      // and its id is recorded so moveLimbs sets its velocity in the same sweep.
      int newId = flow.terrain.level.parts.addPart(stepForward, v, p, partner.cellPoison());
      indices.add(newId);
      lerp += step;
    }
    EdgeFlow.tipPool.release();
  }

  private boolean isInRange(PointInfo p) {
    // Both bounds are exclusive, and the heights are the ones EdgeFlow.update scaled for slanted
    // sides.
    float w = flow.edge.side == 0 ? p.subX : p.subY;
    // check that the point is between current positions of our wheel ends
    return flow.heightA < w && w < flow.heightB;
  }

  void pushTarget(boolean oldRightNewLeft, float stepCount, float offVast) {
    if (cell == null) return;
    cell.addPull(oldRightNewLeft, stepCount, offVast);
  }

  private float computeProgress(PointInfo p) {
    float progress;
    if(flow.edge.side == 0) {
    // Example: on side 0 without flip, subY = ROW_SPACING - 0.084375 gives a progress of 0.5.
    progress = flipped ? p.subY : HexVertex.ROW_SPACING
    - p.subY;
    // Side 0 normalises by the raw 0.16875 length, while the slanted sides divide by EdgeFlow.stride.
    progress /= 0.16875f;
    } else if (flow.edge.side == 60) {
      progress = flipped ? -p.subZ : p.subZ;
      progress /= EdgeFlow.stride;
    } else {
    progress = flipped ? 2.3f - p.subX : p.subX;
    progress /= EdgeFlow.stride;
    }
    return progress;
  }

  boolean wouldOvershoot(boolean down){
    // Only a cell on an edge within isNearHorizontal(10f) can block; the result is whether the
    // edge point's y being below the cell vertex's y matches down.
    if(null == cell) return false;
    if(!flow.edge.isNearHorizontal(10f)) return false;
    Vector2 pos = flow.edge.getScreenPoints();
    boolean above = pos.y < cell.vertex.getScreenPos().y;
    return above == down;
  }
  
  // return the anchor position of this side
  private float currentAnchor() {
    if (cell == null) return fallbackX;
    // With a cell, the anchor is computeForce at the edge's screen point scaled by AREA.
    float f = cell.computeForce(flow.edge.getScreenPoints());
    f *= HexVertex.AREA;
    return f;
  }

  final boolean needsForwardStep() {
    // A side needs a forward step when xPos lies below footPos.y and a backward one when it lies
    // above footTarget.y, so an xPos inside the segment leads to lifting.
    if (stretchedMin) return true;
    if (stretchedMax) return false;
    return xPos < flow.footPos.y;
  }

  final boolean needsBackwardStep() {
    if (stretchedMax) return true;
    if (stretchedMin) return false;
    return flow.footTarget.y < xPos;
  }

  final float cellPoison() {
    if (cell == null) return 0f;
    return cell.poison;
  }

  public void reset() {
    stepping = false;
    lifting = false;
    stepCount = 0;
    indices.clear();
    // The corner cell is looked up again on every reset, and fallbackX is only computed when
    // there is no cell.
    WaterCell t = flow.terrain.getCornerOf(flow.edge.vertex(flipped));
    fallbackX = (t == null) ?
        flow.terrain.level.airspace.depthAt(flow.edge.getScreenPoints()) * HexVertex.AREA: 0;
    cell = t;
  }

  public void shiftTarget(float to) {
    if (cell == null) return;
    cell.addPull(false, -to, 0);
    cell.addPull(true, to, partner.cellPoison());
  }

  public void sweep(int steps, Vector2 oldFoot, Vector2 newFoot) {
    // rotate to get the correction needed to point into the current edge
    float angle = flow.edge.getAngle();
    Vector2 scanVec = EdgeFlow.pathPool.obtain();
    // The scan vector points along y, its sign set by flipped, and then turns with the edge angle.
    scanVec.set(0, MathUtils.sign(flipped));
    MathUtils.rotate(scanVec, angle);

    subdivideStep(scanVec, steps, oldFoot, newFoot);
    // subdivideStep scaled scanVec in place by 0.0421875, so it is normalised again before
    // moveLimbs uses it as a direction.
    scanVec.nor();
    moveLimbs(scanVec, angle, oldFoot, newFoot);
    EdgeFlow.pathPool.release();
  }

  public void refreshState() {
    if (cell == null) {
      anchorX = flow.centre.point.y;
      xPos = anchorX;
      stretchedMin = flow.centre.param <= 0;
      stretchedMax = 1 <= flow.centre.param;
    } else {
      anchorX = cell.waterLevel;
      // useBot chooses which end of the cell surface gives xPos, from whether the edge angle is
      // negative compared with flipped.
      boolean v = flow.edge.getAngle() < 0f;
      boolean useBot = (v == flipped);
      xPos = cell.surface.getEnd(useBot).getPoint().y;
      stretchedMin = cell.water <= 0f;
      // Min takes priority, so the two stretched flags are never both true.
      stretchedMax = !stretchedMin && cell.air <= 0;
    }
  }

  // how far we lean on the left or the right
  public float getOffset() {
    // The partner's getOffset is the negation of this one.
    return currentAnchor() - partner.currentAnchor();
  }

  // called on a side that is not stepping while its partner steps:
  // moves the partner's foot end onto this side's position
  public void clampFoot() {
    if (stepping) return;
    if (!partner.stepping) return;
    float s = flow.footPos.y;
    float e = flow.footTarget.y;
    // Only an xPos strictly between the two ends moves an end.
    if (xPos <= s) return;
    if (e <= xPos) return;
    
    float square = e - s;
    if (square == 0) return;
    // Reaching this line means EdgeFlow.update did not put footPos.y at or below footTarget.y.
    if (square < 0) throw new AssertionError();
    float lx = flow.footPos.x;
    float lxEnd = flow.footTarget.x;
    float lxDiff = lxEnd - lx;
    
    float a = (xPos - s);
    // Linear interpolation along the foot segment; for example xPos halfway between s and e gives
    // the midpoint x.
    float lXPos = lx + lxDiff * a / square;
    if (lXPos < -50) {
      Logger.error("bad xchg state", lx + " " + s + " " + lxDiff + " " + square + " " + xPos + " " + partner.xPos);
      throw new AssertionError();
    }
    
    // Moves whichever end the partner is stepping toward, footTarget for a forward step and
    // footPos for a backward one.
    Vector2 footToMove = partner.stepForward ? flow.footTarget : flow.footPos;
    footToMove.x = lXPos;
    footToMove.y = xPos;
  }

  public void chooseStep(boolean line) {
    // A side only starts stepping if its partner doesn't need a step
    // the same way and the parts aren't crowded.
    if (needsBackwardStep()) {
      // Backward need is checked first; when it blocks, a forward step is not tried and lifting
      // stays false.
      if (wouldOvershoot(false)) return;
      if (partner.needsBackwardStep()) return;
      if(flow.terrain.level.parts.isCrowded()) return;
      stepping = true;
      stepForward = false;
    }
    else if (needsForwardStep()) {
      // A forward step is blocked by the same three checks, and lifting then stays false as well.
      if (!wouldOvershoot(true)
       && !partner.needsForwardStep()
       && !flow.terrain.level.parts.isCrowded()) {
        stepping = true;
        stepForward = true;
      }
    } else lifting = true;
  }

  // Accept a hit if it's for this side.
  // only ever succeeds for stepping sides
  public boolean tryHit(boolean stepFwd, int index, PointInfo p) {
    // A hit counts only for a side stepping in the hit's direction, with a progress of at most 1
    // and within the height range.
    if (!this.stepping || this.stepForward != stepFwd) return false;
    float p1 = computeProgress(p);
    if (1f < p1) return false;
    if (!isInRange(p)) return false;
    stepCount++;
    // Only hits in the first half of the step record the index that moveLimbs later repositions.
    if (p1 < 0.5f) {
      // find out what indices we stand on
      indices.add(index);
    }
    return true;
  }

 
}
