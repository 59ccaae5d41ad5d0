/*
 * Models the exchange across one hex edge between the water cells at its two vertices, each
 * handled by a FlowSide. update must run first each step. It resets both sides, builds the foot
 * segment from the edge's wall line or from the two cell centres, and orders it by y. It then lets
 * each side choose a step and records the heights used for hit tests. routeHit feeds hits to the
 * stepping side, moveFeet turns counted hits into sweeps, and adjustBalance pulls the two cells
 * toward each other. The static pools are shared by all instances.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.fight.ship.PartSystem;
import com.telvonix.hamster.hex.HexCell;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.hamster.hex.PointInfo;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.mathutil.VectorPool;

public class EdgeFlow {
  /**
   * The stride is measured along a hex side, so the base length is divided by sin 60 to correct
   * for the slope.
   */
  public static final float stride = 0.16875f / MathUtils.SIN_60;
  /**
   * Scratch pools shared with FlowSide: pathPool holds the sweep direction and tipPool holds
   * per-part velocities and spawn points, each obtain being followed by a release in the same
   * method.
   */
  static final VectorPool pathPool = new VectorPool();
  static final VectorPool tipPool = new VectorPool();

  /**
   * Used only by moveFeet, and only when both sides step, for the shared intermediate foot point.
   */
  private static final VectorPool footPool = new VectorPool();

  public static float speedToDistance(float speed, boolean water) {
    if (speed <= 0f) return 0f;
    // Example: speed 0.084375 gives massFor(water) * 0.84375 / 0.084375, which is 10 times
    // that mass.
    return PartSystem.massFor(water) * (10f * speed) / 0.084375f;
  }

  // how many animation steps we need to animate the distance
  // along walking; non-positive distances give none
  public static int toSteps(float distance) {
    if (distance <= 0) return 0;
    // 118.51851 * 0.16875 is about 20, so each unit of distance gives about 20 steps, truncated
    // toward zero.
    return (int) (118.51851f * distance * 0.16875f);
  }
  
  public final TerrainMesh terrain;
  public final HexEdge edge;
  public final FlowSide leftSide;
  public final FlowSide rightSide;

  public final Vector2 footPos = new Vector2();
  public final Vector2 footTarget = new Vector2();
  // distances of the foot positions from the cell centre,
  // used by FlowSide.isInRange
  public float heightA;
  public float heightB;

  /**
   * Set from terrain.getFace on every update; refreshState reads its point and param for a side
   * without a cell, so it must be assigned first.
   */
  EdgeFinder centre;

  /**
   * The sides get opposite flipped flags and are linked as partners; FlowSide code dereferences
   * partner without checks.
   */
  public EdgeFlow(HexEdge edge, TerrainMesh terrain) {
    this.edge = edge;
    this.terrain = terrain;
    leftSide = new FlowSide(this, false);
    rightSide = new FlowSide(this, true);
    leftSide.partner = rightSide;
    rightSide.partner = leftSide;
  }

  private int stepsFor(FlowSide l) {
    if (!l.stepping) return 0;
    float partnerOff = l.partner.getOffset();
    if (partnerOff <= 0) return 0;
    // The partner's offset becomes 0 to 3 whole steps, truncated, and is counted only while this
    // side is stepping.
    if (3 < partnerOff) return 3;
    return (int) partnerOff;
  }

  // return the number of steps we can allow the side to do,
  // limited by the partner's cell
  private int clampSteps(FlowSide l, int allowed) {
    if (!l.stepping) return 0;
    if (allowed <= 0) return 0;
    WaterCell partTarg = l.partner.cell;
    // no cell -- don't clamp
    if (null == partTarg) return allowed;
    // A forward step is limited by the partner cell's water, a backward step by its
    // air; a non-positive margin allows no steps at all.
    float margin = l.stepForward ? partTarg.water : partTarg.air;
    if (margin <= 0) return 0;
    // Example: allowed 5 with a margin of 3.4 gives 3; allowed 2 with the same margin gives 2.
    return (allowed < com.badlogic.gdx.math.MathUtils.floor(margin)) ? allowed
        : com.badlogic.gdx.math.MathUtils.floor(margin);
  }

  /**
   * Tests two other edges of one cell for a line: for the front, the edge's own cell at side
   * +/-60; for the back, the neighbour at side +/-120. For side 0 that means 60 and -60, or 120
   * and -120.
   */
  private boolean hasGroundContact(boolean front) {
    HexCell cell = front ? (edge.cell) : edge.getNeighbor();
    int edge1, edge2;
    if (front) {
      edge1 = edge.side + 60;
      edge2 = edge.side - 60;
    }
    else {
      // Side 120 maps to edge -120 rather than 240, so the edge index stays within +/-180.
      if (edge.side == 120)
        edge1 = -120;
      else
        edge1 = edge.side + 120;
      edge2 = edge.side - 120;
    }
    return terrain.hasLine(cell.edge(edge1))
        || terrain.hasLine(cell.edge(edge2));
  }

  private int getTargetSteps() {
    boolean forward;
    // The direction comes from the left side when it steps; otherwise it is the opposite of the
    // right side's stepForward, even when the right side is not stepping.
    if (leftSide.stepping) {
      forward = leftSide.stepForward;
    } else if (!rightSide.stepForward) {
      forward = true;
    } else {
      forward = false;
    }

    float angle = edge.getAngle();
    // Climbers with an angle between -90 and 90 degrees count as flipped; when that matches the
    // step direction the full point distance is used, otherwise only the vertical gap.
    boolean flipped = -90f < angle && angle < 90f;
    float distance = (forward == flipped) ? footTarget.dst(footPos)
        : footTarget.y - footPos.y;
    int targetSteps = toSteps(distance);
    // Large counts are reduced by 2 and a count of 3 by 1, for example 5 becomes 3 and 3 becomes
    // 2.
    if (3 < targetSteps) targetSteps -= 1;
    if (2 < targetSteps) targetSteps -= 1;
    return targetSteps;
  }

  public void update() {

    // Resets come before getFace and refreshState, because reset picks each side's cell and
    // refreshState reads both centre and cell.
    leftSide.reset();
    rightSide.reset();

    centre = terrain.getFace(edge);

    leftSide.refreshState();
    rightSide.refreshState();
    Wall line = terrain.getLineOf(edge);
    Vector2 center = edge.cell.getScreenPos();
    if (null != line) {
      // A line that exists but is not open leaves footPos, footTarget and the heights from
      // the previous update untouched.
      if (!line.isOpen()) return;
      footPos.set(line.getPosA());
      footTarget.set(line.getPosB());
    }
    else {
      Vector2 neighbor = edge.getNeighbor().getScreenPos();
      // scan is 0.1 / sin 60 / 2.3, about 0.0502, so an end with contact moves about 5% of the way
      // toward the other centre.
      float scan = 0.1f / MathUtils.SIN_60 / 2.3f;
      footPos.set(center);
      // With ground contact, each end is pulled a short scan fraction toward the opposite cell
      // rather than sitting on a cell centre.
      if(hasGroundContact(true)) footPos.lerp(neighbor, scan);
      footTarget.set(neighbor);
      if(hasGroundContact(false)) footTarget.lerp(center, scan);
    }

    // remember whether the ends get swapped by the ordering
    boolean flipped = footTarget.y < footPos.y;
    // After this footPos.y is never greater than footTarget.y; clampFoot depends on that order and
    // throws if it is broken.
    MathUtils.ensureOrder(footPos, footTarget);

    // chooseStep reads footPos.y and footTarget.y through the need tests, so it has to run after
    // the ordering.
    leftSide.chooseStep(line != null);
    rightSide.chooseStep(line != null);

    // clampFoot needs both sides' stepping flags, so it runs after both have chosen; it can move
    // one end of the segment before the heights below are measured.
    leftSide.clampFoot();
    rightSide.clampFoot();
    // Save these values as they will be used later in FlowSide.isInRange()
    heightA = footPos.dst(center);
    heightB = footTarget.dst(center);
    
    // When the ordering swapped the ends, the heights are swapped back so that heightA belongs to
    // the end first placed in footPos.
    if (flipped) {
      float aux = heightA;
      heightA = heightB;
      heightB = aux;
    }
    // Heights on slanted sides are scaled by sin 60 so they match the sub-coordinates tested in
    // isInRange.
    if (edge.side != 0) {
      heightA *= MathUtils.SIN_60;
      heightB *= MathUtils.SIN_60;
    }
  }

  public boolean routeHit(boolean part, int index, PointInfo p) {
    if (!leftSide.stepping && !rightSide.stepping) return false;
    // Hits at the edge's vertex(false) go to leftSide, which took its cell from that vertex; all
    // others go to rightSide.
    FlowSide side = (p.vertex == edge.vertex(false)) ? leftSide : rightSide;
    return side.tryHit(part, index, p);
  }

  public void moveFeet() {
    if (isBothStretched()) {
      float to, from;
      from = 0.5f * HexVertex.SIDE;
      // The anchor difference is clamped to half a side and then scaled by 0.05 / 0.01266, about
      // 3.95.
      to = MathUtils.clamp(leftSide.anchorX - rightSide.anchorX, -from, from);
      final float f = 0.05f;
      to = to * f / 0.012656251f;
      leftSide.shiftTarget(-to);
      rightSide.shiftTarget(to);
      return;
    }
    if (!(leftSide.stepping || rightSide.stepping)) return;
    int targetSteps = getTargetSteps();

    int lSteps, rSteps;
    Vector2 lOldFoot, rOldFoot, lNewFoot, rNewFoot;

      // move both sides simultaneously
    if (leftSide.stepping && rightSide.stepping) {
      // Half of the step deficit goes to each side; integer division truncates toward zero.
      int reduction = (targetSteps - leftSide.stepCount
          - rightSide.stepCount) / 2;
      lSteps = clampSteps(leftSide, stepsFor(leftSide) + reduction);
      rSteps = clampSteps(rightSide, stepsFor(rightSide) + reduction);

      int primeStep = (leftSide.stepForward) ? leftSide.stepCount
          : rightSide.stepCount;
          
      // With no target steps the sides meet halfway.
      float moveRatio = (targetSteps == 0) ? 0.5f
          : (1f * (primeStep + reduction)) / targetSteps;

      Vector2 realStepTarget = footPool.obtain(footPos);
      realStepTarget.lerp(footTarget, moveRatio);
      // the sides share the intermediate point between them
      if (leftSide.stepForward) {
        lOldFoot = footPos;
        rOldFoot = realStepTarget;
        lNewFoot = realStepTarget;
        rNewFoot = footTarget; 
      }
      else {
        lOldFoot = realStepTarget;
        rOldFoot = footPos;
        lNewFoot = footTarget;
        rNewFoot = realStepTarget; 
      }
    }
    else {
      // one side is stepping
      lSteps = clampSteps(leftSide, targetSteps - leftSide.stepCount
          + stepsFor(leftSide));
      rSteps = clampSteps(rightSide, targetSteps - rightSide.stepCount
          + stepsFor(rightSide));
      lOldFoot = footPos;
      rOldFoot = footPos;
      lNewFoot = footTarget;
      rNewFoot = footTarget; 
    }

    leftSide.sweep(lSteps, lOldFoot, lNewFoot);
    rightSide.sweep(rSteps, rOldFoot, rNewFoot);

    // release the pooled step target
    if (leftSide.stepping && rightSide.stepping) {
      footPool.release();
    }
  }

  /**
   * The edge lets the two cells meet when it carries no line or its line is open.
   */
  public boolean isConnected() {
    Wall line = terrain.getLineOf(edge);
    return line == null || line.isOpen();
  }

  /**
   * lifting is set only when chooseStep finds no need in either direction, so this is true only
   * when neither side needs a step.
   */
  public boolean isBothStretched() {
    return leftSide.lifting && rightSide.lifting;
  }

  public void adjustBalance() {
    Wall line = terrain.getLineOf(edge);
    // Without a line the full 2.3 length is assumed; a line of zero or negative length stops the
    // balancing.
    float len = (line == null) ? 2.3f : line.getLength();
    if (len <= 0) return;
    // don't mess with sides too much when they're approx. symmetric
    float offset = rightSide.getOffset();
    // Offsets below 0.1 in magnitude are ignored so that nearly balanced sides stay still.
    if (MathUtils.abs(offset) < 0.1f) return;
    // ease down so we don't overshoot
    if (leftSide.cell != null && rightSide.cell != null) offset *= 0.9f;
    // The perturbation is capped at 0.9 * len / 2.3, so with no line (len 2.3) the cap is 0.9.
    float maxPerturbation = 0.9f * len / 2.3f;
    // Example: a line of length 1.15 gives a cap of 0.45, so an offset of 0.7 is cut down to 0.45.
    if (offset < -maxPerturbation) offset = -maxPerturbation;
    if (maxPerturbation < offset) offset = maxPerturbation;
    // both is true when neither side needs a forward step; it is passed to pushTarget as the first
    // flag.
    boolean both = !leftSide.needsForwardStep()
        && !rightSide.needsForwardStep();
    boolean lb = leftSide.needsBackwardStep();
    boolean rb = rightSide.needsBackwardStep();
    if (!both && (lb || rb)) {
      // detect whether force applied to the side that'll be fixed is in the same direction as its needed step
      boolean aligned = ((0f < offset) == rb);
      // offset is the right anchor minus the left one, so a positive offset picks the left side.
      FlowSide victim = (0f < offset) ? leftSide : rightSide;
      // The correction is skipped unless the chosen side would overshoot.
      if (!victim.wouldOvershoot(aligned))
        return;
      // After the overshoot check, both is overwritten with the same value as aligned.
      both = (0f < offset) == rb;
    }
    // Equal and opposite pushes, so the net pull on the pair is zero.
    rightSide.pushTarget(both, -offset, leftSide.cellPoison());
    leftSide.pushTarget(both, offset, rightSide.cellPoison());
  }
}
