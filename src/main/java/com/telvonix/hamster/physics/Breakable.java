/*
 * A square dynamic body that breaks under a hard contact or a shot, or is collected when the
 * player comes near. onContact and PhysicsWorld.shootAt only set broken. PhysicsWorld.step calls
 * update each tick, which either spawns three .13 pieces and sets remove, or pushes the body off
 * the ground and checks the player's distance. step then reads remove and destroys the body.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.telvonix.phys.PhysBody;
import com.telvonix.hamster.fight.ship.PartHandler;
import com.telvonix.mathutil.MathUtils;

public class Breakable implements PartHandler, ContactHandler {
  public final PhysBody body;
  public final float size, mass;
  private final PhysicsWorld world;
  private final float breakImpulse;
  public final float scale = 1f;

  public int contactCount;
  public boolean remove;
  public boolean broken;
  public boolean grounded, wasGrounded;

  public Breakable(PhysicsWorld world, Vector2 pos, float size) {
    this.world = world;
    this.size = size;
    this.mass = MathUtils.circleArea(size);
    // onContact sets broken when the total impulse exceeds four times this, that is 4800 times
    // mass.
    this.breakImpulse = this.mass * 1200f;

    Shape shape = createShape();
    // Dynamic, not a sensor, with a random starting angle in degrees, density 1200, group 0, and
    // category and mask 1.
    body = world.createBodyWithFixture(
      true, pos, com.badlogic.gdx.math.MathUtils.random(360), this, shape,
      false, 1200f, 0, 1, 1);
  }

  // splits into three smaller pieces flying outwards
  private void breakApart() {
    for (int i = 0; i < 3; i++) {
      final float theta = i * 120;
      // Each piece starts .105 from the centre in its own direction and gets an outward impulse of
      // length 4 plus the parent's velocity at that point.
      Vector2 o = new Vector2(0, .105f);
      MathUtils.rotate(o, theta);
      o.add(body.position);

      Vector2 vv = new Vector2(0, 4);
      MathUtils.rotate(vv, theta);
      vv.add(body.velocityAt(o));

      // scVel lies between 0 and about .71, so each piece adds up to that much to the parent's
      // spin.
      final float scVel = MathUtils.sqrt(com.badlogic.gdx.math.MathUtils.random(.5f));
      final float spin = 1 * scVel + body.spin;
      Breakable breakable = world.createBreakable(o, .13f);
      breakable.body.applyImpulse(vv);
      breakable.body.setSpin(spin);
    }
  }

  private void updateGround() {
    wasGrounded = grounded;
    Vector2 pos = getPosition();
    float raycastY = world.raycaster.findSurfaceY(pos, size, true);
    world.raycaster.applyGroundPush(body, raycastY, size, mass, contactCount, 1);
    grounded = pos.y - size < raycastY;
  }

  public Shape createShape() {
    PolygonShape ret = new PolygonShape();
    ret.setAsBox(size, size);
    return ret;
  }

  @Override
  public void onContact(
    Body b1, Fixture fixture1, Object comp1,
    Body b2, Fixture fixture2, Contact contact, ContactImpulse impulse
  ) {
    // Only full-size pieces of .21 can break, so the .13 fragments never break.
    if (size != .21f) return;
    float total = ContactRouter.totalImpulse(impulse);
    float dmg = total / breakImpulse;
    if (dmg > 4) broken = true;
  }

  @Override
  public void onHit(boolean killed, int src) {
    if (killed) return;
    contactCount++;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public float getDamage() {
    return 1;
  }

  public void update() {
    if (broken) {
      remove = true;
      breakApart();
      world.listener.onJewelBroken();
      return;
    }
    updateGround();

    Vector2 pos = getPosition();
    // epsilonEquals tests x and y separately, so collection happens inside a square, for example
    // within .61 on both axes for size .21.
    if (world.player.getPosition().epsilonEquals(pos, size + .4f)) {
      remove = true;
      world.listener.onJewelCollected(this);
    }

    // Cleared after use so that applyGroundPush only sees contacts counted by onHit since the last
    // tick.
    contactCount = 0;
  }

  public float getAngle() {
    return body.angle;
  }

  public Vector2 getPosition() {
    return body.position;
  }

  public Vector2 getVelocity() {
    return body.velocity;
  }
}
