/*
 * Physics helpers for bodies against terrain: a static drag and lift force, a static hit impulse,
 * and instance methods that find a surface height by bisection and push a body up out of the
 * ground. The temporary vectors are static and shared by every call. The vector that applyDrag
 * returns is tmpForce itself, so the next applyDrag or hitImpulse overwrites it. applyGroundPush
 * ends in applyDrag and uses how deep the body sits below the given surface height.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.phys.PhysBody;
import com.telvonix.hamster.gait.WaterCell;
import com.telvonix.hamster.gait.TerrainMesh;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.mathutil.VectorPool;

public class Caster {
  private static final VectorPool rangeA = new VectorPool();
  private static final VectorPool rangeB = new VectorPool();
  private static final Vector2 tmpDir = new Vector2();
  private static final Vector2 tmpForce = new Vector2();
  private static final Vector2 tmpProbe = new Vector2();
  private final PhysicsWorld world;

  public Caster(PhysicsWorld world) {
    this.world = world;
  }

  // applies drag against the relative velocity plus an upward lift; returns the reaction force
  public static Vector2 applyDrag(
    PhysBody b, Vector2 at, Vector2 dir, float dragCoef, float width, float submersion
  ) {
    tmpForce.setZero();
    // A zero width or submersion returns a zero vector and applies no force.
    if (width <= 0 || submersion <= 0) return tmpForce;
    if (dragCoef > 0) {
      Vector2 vel = b.velocityAt(at);
      tmpDir.set(vel).sub(dir);
      float relSpeed = tmpDir.len();
      if (relSpeed > 0) {
        // The force that would cancel the relative speed within one 1/60 s step.
        float forceCap = b.mass * relSpeed / 0.016666668f;
        float res =
          2.5f * width * relSpeed * submersion * dragCoef;
        float maxPush =
          width * submersion * submersion *
          relSpeed / 0.016666668f;
        // Takes the smallest of three limits. With width 1, relative speed 2, submersion .5 and
        // dragCoef 1, res is 2.5 and maxPush is 30, so the drag is 2.5 unless mass is below about
        // .021.
        float dragForce = MathUtils.min(res, MathUtils.min(forceCap, maxPush));
        float k = -dragForce / relSpeed;
        tmpForce.set(tmpDir).scl(k);
      }
    }
    float submergedYVol = submersion * submersion;
    // Lift is added even when dragCoef is zero, and it grows with the square of submersion.
    tmpForce.y +=
      submergedYVol * width * 9.8f;
    b.applyForce(tmpForce, at, true);
    tmpForce.scl(-1);
    return tmpForce;
  }

  /**
   * A part of the given density and size moving at vel pushes b at point with the momentum of its
   * motion relative to b, scaled by factor; returns the change of the part's speed (never positive).
   */
  public static float hitImpulse(PhysBody b, Vector2 point, Vector2 vel, float factor, float density, float size) {
    float partMass = density * size * size;
    tmpDir.set(vel).sub(b.velocityAt(point));
    float relSpeed = tmpDir.len();
    tmpForce.set(tmpDir).scl(partMass * factor);
    b.applyImpulse(tmpForce, point);
    return -relSpeed * factor;
  }

  private boolean isFreeAt(Vector2 p, boolean fore) {
    return fore ? world.isSolidAt(p) : world.airspace.contains(p);
  }

  // bisects between the bottom and top of the radius to find the surface height
  public float findSurfaceY(Vector2 pos, float radius, boolean fore) {
    // The obtained vector is released on every return path.
    Vector2 probe = rangeA.obtain(pos);
    float bottomY = pos.y - radius;
    probe.y = bottomY;
    // If the test fails at the bottom, the bottom is returned; if it passes at the top, the top is
    // returned.
    if (!isFreeAt(probe, fore)) {
      rangeA.release();
      return bottomY;
    }
    float topY = pos.y + radius;
    probe.y = topY;
    if (isFreeAt(probe, fore)) {
      rangeA.release();
      return topY;
    }
    float freeY = bottomY;
    float blockedY = topY;
    // Five halvings keep the test true at freeY and false at blockedY. For radius .21 the interval
    // shrinks from .42 to about .013, and its midpoint is returned.
    for (int i = 0; i < 5; i++) {
      float midY = (freeY + blockedY) / 2;
      probe.y = midY;
      boolean midFree = isFreeAt(probe, fore);
      if (midFree) freeY = midY;
      else blockedY = midY;
    }
    rangeA.release();
    return (blockedY + freeY) / 2;
  }

  public void applyGroundPush(
    PhysBody b, float contactY, float radius, float area, int contactCount, float liftCoef
  ) {
    if (radius <= 0) return;
    Vector2 pos = b.position;
    float bottomY = pos.y - radius;
    if (contactY <= bottomY) return;
    float restDepth = contactY - bottomY;
    // The fraction of the diameter that lies below contactY. Radius .21 with contactY .1 above the
    // bottom gives about .24, and springForce is that value times area.
    float blockageRate = restDepth / (2 * radius);
    // Each contact counted this tick lowers the push; if the push drops to zero or below, nothing
    // is applied.
    float bounce = contactCount * 0.012656251f;
    float springForce = blockageRate * area;
    float pushForce = springForce - bounce;
    if (pushForce <= 0) return;

    float centerY = bottomY + restDepth / 2;
    tmpProbe.set(pos.x, centerY);
    WaterCell closestCell = world.terrain.cornerAtPoint(tmpProbe);
    float fluidSpeed;
    Vector2 groundPos;
    // Without a terrain cell at the probe, the airspace supplies the width and the ground
    // velocity; otherwise the cell and the terrain supply them.
    if (closestCell == null) {
      fluidSpeed = world.airspace.distanceTo(tmpProbe);
      groundPos = world.airspace.project(tmpProbe);
    } else {
      fluidSpeed = closestCell.computeTorque(tmpProbe);
      groundPos = world.terrain.velocityAt(tmpProbe);
    }

    // The square root of the push becomes the submersion for applyDrag, with liftCoef as its drag
    // coefficient and the ground velocity as the velocity the body is dragged toward.
    float pushRate = MathUtils.sqrt(pushForce);
    Vector2 drag = applyDrag(b, tmpProbe, groundPos, liftCoef, fluidSpeed, pushRate);
    if (closestCell != null) {
      boolean terrainThinner = world.terrain.dynamic;
      if (terrainThinner) {
        drag.scl(1f);
        throw new AssertionError();
      }
    }
    if (pos.y < contactY) {
      float targetSpin = b.spin;
    }
  }

  public void assertNotLocked(TerrainMesh terrain) {
    if (!terrain.dynamic) return;
    throw new AssertionError();
  }
}
