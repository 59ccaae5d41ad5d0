/*
 * Routes each solved Box2D contact to the user data of both bodies involved. Each side that is a
 * ContactHandler receives the contact with its own body passed first. The begin, end and pre-solve
 * callbacks do nothing, so only postSolve dispatches.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.telvonix.mathutil.MathUtils;

public class ContactRouter implements ContactListener {
  private final PhysicsWorld owner;

  public ContactRouter(PhysicsWorld owner) {
    this.owner = owner;
  }

  /**
   * Sums the absolute normal impulses over the first getCount() points, so impulses 3 and -2 at
   * two points give 5. Array entries past the count are ignored.
   */
  public static float totalImpulse(ContactImpulse impulse) {
    float res = 0;
    float[] impulses = impulse.getNormalImpulses();
    int count = impulse.getCount();
    for (int i = 0; i < count; i++) {
      res += MathUtils.abs(impulses[i]);
    }
    return res;
  }

  @Override
  public void beginContact(Contact contact) {
  }

  @Override
  public void endContact(Contact contact) {
  }

  @Override
  public void preSolve(Contact contact, Manifold oldManifold) {
  }

  @Override
  public void postSolve(Contact contact, ContactImpulse impulse) {
    Fixture fa = contact.getFixtureA();
    Fixture fb = contact.getFixtureB();
    Body ba = fa.getBody();
    Body bb = fb.getBody();
    // Each Box2D body is mapped through the owner's physics world to its object, and that object's
    // userData decides who is told.
    Object oa = owner.physWorld.getObject(ba).userData;
    Object ob = owner.physWorld.getObject(bb).userData;
    // Both sides are notified in turn. Each gets its own body and fixture as the "this" arguments
    // and the other side's as "other". A side whose userData is not a ContactHandler is skipped.
    if (oa instanceof ContactHandler) {
      ((ContactHandler)oa).onContact(ba, fa, ob, bb, fb, contact, impulse);
    }
    if (ob instanceof ContactHandler) {
      ((ContactHandler)ob).onContact(bb, fb, oa, ba, fa, contact, impulse);
    }
  }
}
