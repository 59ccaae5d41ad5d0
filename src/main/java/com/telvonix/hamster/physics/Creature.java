/*
 * Models a round body in the physics world, placed at a layout's end corner, with a radius chosen
 * by the lego flag. Contact callbacks only record state: onContact sets a hit flag for a hard
 * contact with the player's body, and onHit counts non-floor hits. Each update consumes that
 * state. It first turns a recorded hit into a player explosion. It then probes the floor to push
 * the body out of the ground and refresh the touching flags, and reports a boulder bump when the
 * velocity jumped since the last update. The callbacks must therefore run before update in each
 * step for their effects to show.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.phys.PhysBody;
import com.telvonix.hamster.gait.Layout;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.hamster.fight.ship.PartHandler;
import com.telvonix.mathutil.MathUtils;

  public class Creature implements PartHandler, ContactHandler {
  public boolean hitFlag;
  private final PhysicsWorld world;
  public static final float baseRadius = HexVertex.ROW_SPACING * .5f - .25f;
  public final float radius;
  public final PhysBody body;
  public final float area;
  public int bounceCount;
  public boolean touchingGround, wasTouchingGround;
  public final Vector2 velocity = new Vector2();
  public final float mass = 1.3f;
  public boolean contacted;

  public Creature(PhysicsWorld world, Vector2 pos, boolean lego) {
    this.world = world;
    CircleShape s = new CircleShape();
    // Only the lego size equals baseRadius, which update relies on when reporting bumps.
    this.radius = lego ? baseRadius : .35f;
    s.setRadius(this.radius);
    area = MathUtils.circleArea(radius);
    this.body = world.createBodyWithFixture(true, pos, 0, this, s, false, 810.00006f, 0, 1, 3);
  }

  public static Creature create(PhysicsWorld world, Layout layout) {
    // Returns null when the layout has no end corner, so callers must handle a missing creature.
    if (layout.endCorner == null) return null;
    Vector2 pos = layout.resolveCorner(world.terrain, layout.endCorner).getScreenPos();
    return new Creature(world, pos, layout.closed);
  }

  private void updateContact() {
    this.wasTouchingGround = touchingGround;
    Vector2 pos = getPosition();
    // The surface height found here feeds both the push and the touching test, so both see the
    // same floor.
    float floorY = this.world.raycaster.findSurfaceY(pos, this.radius, true);
    world.raycaster.applyGroundPush(this.body, floorY, radius, area, bounceCount, mass);
    // The body touches the ground when the bottom of its circle lies below the surface height.
    this.touchingGround = pos.y - this.radius < floorY;
  }

  public void clearContact() {
   contacted = false;
  }

  @Override
  public void onContact(Body bodyA, Fixture fixtureA, Object userDataA, Body bodyB, Fixture fixtureB, Contact contact, ContactImpulse impulse) {
    contacted = true;
    float totalImpulse = ContactRouter.totalImpulse(impulse);
    // Only impulses above 600 from contacts where bodyB is the player's body count. The explosion
    // is deferred to update, not run inside the contact callback.
    if (totalImpulse > 600 && bodyB == world.player.body.body) {
      hitFlag = true;
    }
  }

  @Override
  public void onHit(boolean floor, int angle) {
    // Wall and ceiling hits are counted so that the next ground push can use them. update clears
    // the count afterwards.
    if (!floor) bounceCount++;
  }

  public void update() {
    if (hitFlag) {
      world.player.explode();
      hitFlag = false;
    }
    updateContact();
    // Reset only after updateContact has passed the count to the ground push.
    bounceCount = 0;
    Vector2 vel = this.body.velocity;
    // epsilonEquals compares each axis within 0.5. For example, a previous velocity of (0,0) and a
    // current one of (0.3,-0.6) differ by 0.6 on y, so a bump of speed about 0.67 is reported.
    if (!vel.epsilonEquals(velocity, .5f)) {
      // The lego argument is true only for the lego-sized creature.
      this.world.listener.onBoulderBump(vel.dst(velocity), radius == baseRadius);
    }
    // Keeps a copy of this step's velocity to compare against in the next update.
    velocity.set(vel);
  }

  public Vector2 getPosition() {
    return this.body.position;
  }

  public float getAngle() {
    return this.body.angle;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public float getDamage() {
    // The damage this part deals equals its mass, 1.3.
    return mass;
  }
}
