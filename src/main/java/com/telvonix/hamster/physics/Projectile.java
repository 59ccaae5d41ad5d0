package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.telvonix.phys.PhysBody;
import com.telvonix.hamster.fight.ship.PartHandler;
import com.telvonix.mathutil.MathUtils;

/**
 * Simulates a small thrown round body with a fuse. It is launched with a given velocity at twice
 * normal gravity and removed once its three-unit timer runs out. Each update probes the floor to
 * push it out of the ground and refresh the touching flags. It then counts down the timer by a
 * fixed 1/60 per call and reports a bomb bump to the world's listener when the velocity jumped
 * since the last update.
 */
public class Projectile implements PartHandler {
  public final float radius;
  public final PhysBody body;
  public boolean touchingGround, wasTouchingGround;
  public float timer;
  private final PhysicsWorld world;
  public final float area;
  public final float damping = 1;
  public final Vector2 velocity = new Vector2();
  public int bounceCount;

  public Projectile(PhysicsWorld world, Vector2 pos, Vector2 vel) {
    this.world = world;
    CircleShape s = new CircleShape();
    this.radius = .3f;
    s.setRadius(this.radius);
    area = MathUtils.circleArea(radius);
    this.body = world.createBodyWithFixture(true, pos, 0, this, s, false, 2400f, 0, 1, 1);
    this.body.setVelocity(vel);
    this.body.setGravityScale(2);
    this.timer = 3;
  }

  private void updateContact() {
    wasTouchingGround = touchingGround;
    Vector2 pos = getPosition();
    float floorY = world.raycaster.findSurfaceY(pos, radius, true);
    world.raycaster.applyGroundPush(this.body, floorY, radius, area, bounceCount, 1);
    touchingGround = pos.y - radius < floorY;
  }

  public void update() {
    updateContact();

    float timePerStep = 1f / 60;
    // The fixed step assumes one update per 1/60 of a second. A timer of 3 therefore lasts 180
    // updates.
    this.timer -= timePerStep;
    if (this.timer <= 0) {
      this.world.destroyBody(this.body);
      // The return skips bump reporting for a body that has just been destroyed.
      return;
    }

    // The non-floor hits counted by onHit have been used by the ground push above, so they restart
    // here.
    bounceCount = 0;
    Vector2 vel = this.body.velocity;
    // Each axis is compared within 0.5, the same bump test as Creature.
    if (!vel.epsilonEquals(velocity, .5f)) {
      world.listener.onBombBump(vel.dst(velocity));
    }

    velocity.set(vel);

  }

  @Override
  public void onHit(boolean floor, int angle) {
    if (!floor) bounceCount++;
  }

  public Vector2 getPosition() {
    return this.body.position;
  }

  public float getAngle() {
    return this.body.angle;
  }

  public Vector2 getVelocity() {
    return this.body.velocity;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public float getDamage() {
    return 1;
  }
}
