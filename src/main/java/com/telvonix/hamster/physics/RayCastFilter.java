package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.telvonix.phys.PhysBody;

/**
 * Reports whether the first fixture along the ray belongs to targetBody; the shooter's own body is
 * ignored.
 */
public class RayCastFilter implements RayCastCallback {
  public final PhysBody shooter;
  public final Vector2 shotPoint = new Vector2();
  public final Vector2 rayEnd = new Vector2();
  public PhysBody targetBody;
  public boolean targetHit;

  public RayCastFilter(PhysicsWorld physicsWorld, PhysBody shooter, Vector2 location) {
    this.shooter = shooter;
    shotPoint.set(location);
  }

  @Override
  public float reportRayFixture(Fixture f, Vector2 point, Vector2 normal, float fraction) {
    Body b = f.getBody();
    // Returning -1 tells Box2D to skip this fixture and continue.
    if (shooter != null && shooter.body == b) return -1;
    // targetBody must be set before the cast, otherwise this dereference fails.
    targetHit = b == targetBody.body;
    // Reports do not come in distance order, so the cast never ends on the target: returning the
    // fraction clips the ray to this hit, later reports are only for closer fixtures, and the last
    // one, the nearest, sets targetHit.
    return fraction;
  }
}
