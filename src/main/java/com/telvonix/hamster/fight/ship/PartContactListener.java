/*
 * Particle contact callbacks that act only when the physics body's userData is a PartHandler.
 * shouldCollide lets such a body collide only while the handler reports active. onCollide applies
 * an impulse to particles from the owner's water set, then passes the hit and the particle index
 * to the handler.
 */
package com.telvonix.hamster.fight.ship;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.phys.PhysBody;
import com.telvonix.boulder.particles.ContactListener;
import com.telvonix.boulder.particles.bodies.Bodies;
import com.telvonix.hamster.physics.Caster;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.mathutil.VectorPool;

public class PartContactListener implements ContactListener {

  private static final VectorPool vecPool = new VectorPool();
  private final PhysicsWorld owner;

  public PartContactListener(PhysicsWorld owner) {
    this.owner = owner;
  }

  @Override
  public void onCollide(PhysBody contact, Fixture fixture, Bodies bodies, int idx, Vector2 point, Vector2 trailVel) {
    Object collider = contact.userData;
    if (!(collider instanceof PartHandler)) return;
    PartHandler colliderObj = (PartHandler) collider;
    // Water is told apart by identity with owner.parts.waterParts. Any other set skips the impulse
    // but still reaches onHit.
    boolean water = bodies == owner.parts.waterParts;
    if (water) {
      // The handler's damage feeds Caster.hitImpulse, and its float result is applied to particle
      // idx.
      float trailAngle = Caster.hitImpulse(contact, point, trailVel, colliderObj.getDamage(), 300f, 0.112500004f);
      bodies.applyImpulse(idx, trailAngle);
    }
    colliderObj.onHit(water, idx);
  }

  @Override
  public boolean shouldCollide(PhysBody contact, Fixture fixture, Bodies bodies) {
    Object colliderObj = contact.userData;
    // Bodies whose userData is not a PartHandler are never filtered out here.
    if (!(colliderObj instanceof PartHandler)) return true;
    PartHandler collider = (PartHandler) colliderObj;
    return collider.isActive();
  }
}
