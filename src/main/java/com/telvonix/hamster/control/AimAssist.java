package com.telvonix.hamster.control;

import com.badlogic.gdx.math.h;
import com.badlogic.gdx.utils.ak;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.fluid.PathFinder;
import com.telvonix.hamster.gait.Leg;
import com.telvonix.hamster.gait.Leg3;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.MathUtils;

/**
 * Steers the hamster towards a touch point or nudges it upward; does nothing while active is
 * false, and active starts false.
 */
public class AimAssist {
  public boolean active;
  public final h outputVec = new h();
  public final FrameBuilder controller;
  public final ak hits = new ak();
  public final h aimVec = new h();

  public AimAssist(FrameBuilder controller) {
    active = false;
    this.controller = controller;
  }

  /**
   * Rebuilds hits each call, so bodies from a previous frame never linger in the list.
   */
  public void collectHits() {
    if (!active) return;
    hits.a();
    PhysicsWorld world = controller.session.round;
    for (Leg3 leg : world.terrain.legs) {
      if (leg.isPrismatic()) continue;
      // Legs longer than 0.8 are skipped; only short, non-prismatic legs contribute bodies.
      if (0.8f < leg.getLength()) continue;
      hits.a(leg.body);
    }
  }

  public void aim(boolean assistEnabled, h touchPoint) {
    if (!active) return;

    PhysicsWorld round = controller.session.round;
    h hamsterPos = round.player.getPosition();
    Leg leg = round.terrain.legAt(hamsterPos);

    // Cleared first so every early return below leaves a zero output rather than last frame's
    // value.
    outputVec.f();

    if (computeAim(assistEnabled, touchPoint, hamsterPos, leg)) return;

    if (leg == null) return;

    // nudge upwards while the hamster is below the leg's tracked height
    boolean aimingUp = leg.stride > 0 && HamsterPlayer.isAboveThreshold(leg.angle);
    // The target sits 0.4 above the tracked height when aiming up and 0.2 below otherwise, so
    // upward nudging starts earlier on rising legs.
    float targetHeight = aimingUp
        ? leg.tracker.height + 0.4f
        : leg.tracker.height - 0.2f;
    if (hamsterPos.e < targetHeight) outputVec.e = 0.02f;
  }

  /**
   * Returns true only when outputVec was set from a touch target; false tells the caller to fall
   * back to the height nudge.
   */
  public boolean computeAim(boolean assistEnabled, h touchPoint, h hamsterPos, Leg leg) {
    if (!assistEnabled) return false;

    PhysicsWorld round = controller.session.round;
    Leg aimLeg = round.terrain.legAt(touchPoint);

    if (aimLeg == null) return false;
    if (leg == null) return false;

    aimVec.a(touchPoint);

    // On the same wheel the touch point is used as is; otherwise the aim moves onto the edge
    // returned by the route search.
    if (aimLeg.wheel != leg.wheel) {
      HexEdge goEdge = PathFinder.findRoute(leg.wheel, aimLeg.wheel, hits);
      if (goEdge == null) return false;
      if (goEdge.isNearHorizontal(5)) {
        aimVec.a(goEdge.getScreenPoints());
      } else {
        Leg nextLeg = round.terrain.legAtVertex(leg.wheel.getNextVertex(goEdge));

        boolean goingUp = leg.stride > 0 && HamsterPlayer.isAboveThreshold(leg.angle);
        goingUp |= nextLeg.stride > 0 && HamsterPlayer.isAboveThreshold(nextLeg.angle);

        Leg3 edgeLeg = round.terrain.edgeLeg(goEdge);
        // Default span is 0.5 / sin 60, about 0.577; with an edge leg of length 0.3 it becomes
        // (2.3 - 0.3) / 2 + 0.4 = 1.4.
        float wheelSpan = 0.5f / MathUtils.SIN_60;
        if (edgeLeg != null) wheelSpan = (2.3f - edgeLeg.getLength()) / 2 + 0.4f;

        h lowerPos = goEdge.getLowerCell().getScreenPos();
        h upperPos = goEdge.getUpperCell().getScreenPos();

        if (goingUp) {
          aimVec.a(lowerPos).a(upperPos, wheelSpan / 2.3f);
        } else {
          float height = MathUtils.max(leg.tracker.height, nextLeg.tracker.height);
          float safeAngle = goEdge.getAngle();
          float heightDiff = wheelSpan * MathUtils.abs(MathUtils.sin(safeAngle));
          // Keeps the aim at least heightDiff inside the edge ends; this assumes upperPos.e +
          // heightDiff does not exceed lowerPos.e - heightDiff.
          float clampedHeight = MathUtils.clamp(height, upperPos.e + heightDiff, lowerPos.e - heightDiff);
          // Fraction along the edge from upper to lower cell, for example a clamped height halfway
          // between gives 0.5.
          float progress = (clampedHeight - upperPos.e) / (lowerPos.e - upperPos.e);
          aimVec.a(upperPos).a(lowerPos, progress);
        }
      }
    }

    // The offset from hamster to aim, scaled by 0.02, becomes the velocity output.
    outputVec.a(aimVec).b(hamsterPos).b(0.02f);

    return true;
  }
}
