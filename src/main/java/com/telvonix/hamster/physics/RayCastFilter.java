package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.telvonix.phys.BoulderContact;

/**
 * Reports whether the first fixture along the ray belongs to hitBody; the shooter's own body is
 * ignored.
 */
public class RayCastFilter implements RayCastCallback {
  public final BoulderContact target;
  public final Vector2 hitPoint = new Vector2();
  public final Vector2 hitNormal = new Vector2();
  public BoulderContact hitBody;
  public boolean hitFlag;

  public RayCastFilter(PhysicsWorld physicsWorld, BoulderContact shooter, Vector2 location) {
    this.target = shooter;
    hitPoint.set(location);
  }

  @Override
  public float reportRayFixture(Fixture f, Vector2 point, Vector2 normal, float fraction) {
    Body b = f.getBody();
    // Returning -1 tells Box2D to skip this fixture and continue.
    if (target != null && target.body == b) return -1;
    // hitBody must be set before the cast, otherwise this dereference fails.
    hitFlag = b == hitBody.body;
    // Returning 0 ends the cast on the target. Returning the fraction clips the ray to the nearer
    // hit, so later reports are only for closer fixtures.
    if (hitFlag) return 0;
    return fraction;
  }
}
