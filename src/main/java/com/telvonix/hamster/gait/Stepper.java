package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.mathutil.VectorPool;

// balances the feet of two hex vertices against each other
public class Stepper {

  private static final VectorPool pool = new VectorPool();
  public final TerrainMesh terrain;

  public final HexVertex vertexOne;
  public final HexVertex vertexTwo;
  public final Vector2 foot1 = new Vector2();
  public final Vector2 foot2 = new Vector2();
  private float stepAccum;
  private float stepAccumAlt;

  public Stepper(TerrainMesh terrain, HexVertex vertexOne, HexVertex vertexTwo) {
    this.terrain = terrain;
    this.vertexOne = vertexOne;
    this.vertexTwo = vertexTwo;
  }

  public static Stepper create(TerrainMesh tm, Layout cl) {
    // Returns null when the layout has no start end, so callers must null-check the result;
    // lastEnd is passed through unchecked.
    if (cl.startEnd == null) return null;
    return new Stepper(tm,
        cl.resolveCorner(tm, cl.startEnd),
        cl.resolveCorner(tm, cl.lastEnd));
  }

  // find the screen projected position of the feet
  private void placeFoot(Vector2 footPos, HexVertex one, HexVertex two) {
    Vector2 pos = one.getScreenPos();
    // The foot starts as the vector from one vertex to the other, is scaled by SIDE-0.25, then
    // offset back onto the first vertex's screen position.
    footPos.set(two.getScreenPos()).sub(pos);
    footPos.setLength(HexVertex.SIDE-0.25f);
    footPos.add(pos);
  }

  private void drawFoot(boolean water, Vector2 footPos, float poison) {
    // The pooled copy takes the random jitter, so footPos itself is never altered; each obtain
    // here is paired with the release below.
    Vector2 p = pool.obtain(footPos);
    p.x += com.telvonix.mathutil.MathUtils.random(-0.15f, 0.15f);
    p.y += com.telvonix.mathutil.MathUtils.random(-0.15f, 0.15f);
    terrain.level.parts.addPart(water, p, Vector2.Zero, poison);
    pool.release();
  }

  public void update() {

    // find the screen projected position of the feet
    placeFoot(foot1, vertexOne, vertexTwo);
    placeFoot(foot2, vertexTwo, vertexOne);

    // On a y tie vertexTwo counts as the lower one, and other is then always the remaining one,
    // so the two are never the same vertex.
    HexVertex lower = foot1.y < foot2.y ? vertexOne : vertexTwo;
    HexVertex other = lower == vertexTwo ? vertexOne : vertexTwo;

    // the foot further down
    Vector2 lowerFeet = lower == vertexOne ? foot1 : foot2;
    Vector2 otherFeet = other == vertexOne ? foot1 : foot2;

    float heightLower = lower.waterCell.surface.heightAt(lowerFeet);
    float heightOther = other.waterCell.surface.heightAt(otherFeet);

    boolean lowerUnderground = lower.waterCell.isBelow(lowerFeet);
    boolean otherUnderground = other.waterCell.isBelow(otherFeet);

    float yOther = otherFeet.y;
    float yLower = lowerFeet.y;

    // xNo is true when only the other foot is underground
    boolean xNo = !lowerUnderground && otherUnderground;

    // Overshoot is positive when the lower foot's terrain height exceeds the other's; whatever
    // totalDiff absorbs is taken off before the lift side is picked.
    float overshoot = heightLower - heightOther;
    float totalDiff = 0.7901234f * (yOther - yLower);

    // With the other foot above ground, the allowance is the overshoot clamped to [0, totalDiff]
    // if only the lower foot is buried, and zero if neither is.
    if (!otherUnderground) {
      totalDiff = lowerUnderground ? MathUtils.clamp(overshoot, 0f, totalDiff)
          : 0f;
    }
    overshoot = overshoot - totalDiff;

    // A positive remaining overshoot lifts the lower foot; zero or negative lifts the other one.
    HexVertex lift = (overshoot > 0) ? lower : other;

    // push is the other end of the segment
    HexVertex push = (lift == vertexTwo) ? vertexOne : vertexTwo;
    Vector2 liftFeet = lift == vertexOne ? foot1 : foot2;
    Vector2 pushFeet = push == vertexOne ? foot1 : foot2;

    boolean liftUnderground = (lift == lower) ? lowerUnderground : otherUnderground;
    boolean pushUnderground = (lift == lower) ? otherUnderground : lowerUnderground;

    // upper bound of the steps accumulated per update
    float animStrengthMultiplier = 0.7f / 0.012656251f * 0.016666668f;
    float overshootNeeded = MathUtils.abs(HexVertex.AREA * overshoot / 2f);
    // Overshoots under one unit add nothing to stepAccum, so only larger imbalances move targets
    // on this path.
    if (1f <= overshootNeeded) {
      float capped = animStrengthMultiplier;
      if (capped < overshootNeeded) overshootNeeded = capped;
      stepAccum += overshootNeeded;
      // Only the whole part of the accumulator is spent; the fraction carries into later updates.
      int stepNum = (int) stepAccum;
      if (1 <= stepNum) {
        stepAccum -= stepNum;
        // The lifted side loses exactly the steps the pushed side gains, so the total across both
        // targets stays constant.
        lift.waterCell.addPull(liftUnderground, -stepNum, 0);
        push.waterCell.addPull(pushUnderground, stepNum, lift.waterCell.poison);

        // Feet are drawn only when the two ends are on opposite sides of the ground.
        if (pushUnderground != liftUnderground) {
          for (int i = 0; i < stepNum; i++) {
            drawFoot(liftUnderground, pushFeet, lift.waterCell.poison);
          }
        }
      }
    } else if (xNo) {
      // Near 0.92 per update, the accumulator reaches 2 about every third call, then each pair
      // fires one correction animation.
      stepAccumAlt += animStrengthMultiplier;
      int stepNum = (int) stepAccumAlt;
      if (2 <= stepNum) {
        stepAccumAlt -= stepNum;
        // how many times the correction animation will fire
        int iters = stepNum / 2;
        for (int i = 0; i < iters; i++) {
          drawFoot(true, lowerFeet, other.waterCell.poison);
          drawFoot(false, otherFeet, 0f);
        }
      }
    } else
      return;
  }
}
