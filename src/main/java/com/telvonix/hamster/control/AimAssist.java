package com.telvonix.hamster.control;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.fluid.PathFinder;
import com.telvonix.hamster.gait.WaterCell;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.MathUtils;

/**
 * Steers the hamster towards a touch point or nudges it upward; does nothing while active is
 * false, and active starts false.
 */
public class AimAssist {
  public boolean active;
  public final Vector2 outputVec = new Vector2();
  public final FrameBuilder frameBuilder;
  public final ObjectSet hits = new ObjectSet();
  public final Vector2 aimVec = new Vector2();

  public AimAssist(FrameBuilder frameBuilder) {
    active = false;
    this.frameBuilder = frameBuilder;
  }

  /**
   * Rebuilds hits each call, so bodies from a previous frame never linger in the list.
   */
  public void collectHits() {
    if (!active) return;
    hits.clear();
    PhysicsWorld world = frameBuilder.session.round;
    for (Wall wall : world.terrain.lines) {
      if (wall.isDoor()) continue;
      // Walls longer than 0.8 are skipped; only short, non-door walls contribute bodies.
      if (0.8f < wall.getLength()) continue;
      hits.add(wall.edge);
    }
  }

  public void aim(boolean assistEnabled, Vector2 touchPoint) {
    if (!active) return;

    PhysicsWorld round = frameBuilder.session.round;
    Vector2 hamsterPos = round.player.getPosition();
    WaterCell cell = round.terrain.cornerAtPoint(hamsterPos);

    // Cleared first so every early return below leaves a zero output rather than last frame's
    // value.
    outputVec.setZero();

    if (computeAim(assistEnabled, touchPoint, hamsterPos, cell)) return;

    if (cell == null) return;

    // nudge upwards while the hamster is below the cell's tracked height
    boolean aimingUp = cell.water > 0 && HamsterPlayer.isAboveThreshold(cell.poison);
    // The target sits 0.4 above the tracked height when aiming up and 0.2 below otherwise, so
    // upward nudging starts earlier in rising cells.
    float targetHeight = aimingUp
        ? cell.surface.midHeight + 0.4f
        : cell.surface.midHeight - 0.2f;
    if (hamsterPos.y < targetHeight) outputVec.y = 0.02f;
  }

  /**
   * Returns true only when outputVec was set from a touch target; false tells the caller to fall
   * back to the height nudge.
   */
  public boolean computeAim(boolean assistEnabled, Vector2 touchPoint, Vector2 hamsterPos, WaterCell hamsterCell) {
    if (!assistEnabled) return false;

    PhysicsWorld round = frameBuilder.session.round;
    WaterCell aimCell = round.terrain.cornerAtPoint(touchPoint);

    if (aimCell == null) return false;
    if (hamsterCell == null) return false;

    aimVec.set(touchPoint);

    // On the same vertex the touch point is used as is; otherwise the aim moves onto the edge
    // returned by the route search.
    if (aimCell.vertex != hamsterCell.vertex) {
      HexEdge goEdge = PathFinder.findNextEdge(hamsterCell.vertex, aimCell.vertex, hits);
      if (goEdge == null) return false;
      if (goEdge.isNearHorizontal(5)) {
        aimVec.set(goEdge.getScreenPoints());
      } else {
        WaterCell nextCell = round.terrain.getCornerOf(hamsterCell.vertex.getNextVertex(goEdge));

        boolean goingUp = hamsterCell.water > 0 && HamsterPlayer.isAboveThreshold(hamsterCell.poison);
        goingUp |= nextCell.water > 0 && HamsterPlayer.isAboveThreshold(nextCell.poison);

        Wall edgeWall = round.terrain.getLineOf(goEdge);
        // Default span is 0.5 / sin 60, about 0.577; with an edge hamsterCell of length 0.3 it becomes
        // (2.3 - 0.3) / 2 + 0.4 = 1.4.
        float wheelSpan = 0.5f / MathUtils.SIN_60;
        if (edgeWall != null) wheelSpan = (2.3f - edgeWall.getLength()) / 2 + 0.4f;

        Vector2 lowerPos = goEdge.getLowerCell().getScreenPos();
        Vector2 upperPos = goEdge.getUpperCell().getScreenPos();

        if (goingUp) {
          aimVec.set(lowerPos).lerp(upperPos, wheelSpan / 2.3f);
        } else {
          float height = MathUtils.max(hamsterCell.surface.midHeight, nextCell.surface.midHeight);
          float edgeAngle = goEdge.getAngle();
          float heightDiff = wheelSpan * MathUtils.abs(MathUtils.sin(edgeAngle));
          // Keeps the aim at least heightDiff inside the edge ends; this assumes upperPos.y +
          // heightDiff does not exceed lowerPos.y - heightDiff.
          float clampedHeight = MathUtils.clamp(height, upperPos.y + heightDiff, lowerPos.y - heightDiff);
          // Fraction along the edge from upper to lower cell, for example a clamped height halfway
          // between gives 0.5.
          float progress = (clampedHeight - upperPos.y) / (lowerPos.y - upperPos.y);
          aimVec.set(upperPos).lerp(lowerPos, progress);
        }
      }
    }

    // The offset from hamster to aim, set to length 0.02, becomes the velocity output.
    outputVec.set(aimVec).sub(hamsterPos).setLength(0.02f);

    return true;
  }
}
