/*
 * Registry around a Box2D World. createBody makes a body and records its wrapper both in a list
 * for stepping and in a map keyed by the Box2D Body for lookups. The inner Fixtures class tracks
 * which wrapper each fixture belongs to. destroyBody drops all of these records before it frees
 * the body, and step refreshes every wrapper once the caller has stepped the world.
 */
package com.telvonix.phys;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Keeps a PhysBody for every body it creates in the Box2D world, finds it again from its
 * Body, and copies the bodies' state into their wrappers after each world step.
 */
public class PhysWorld {
  public final World world;
  public final Array<PhysBody> bodies = new Array<>();
  public final Fixtures fixtures = new Fixtures();
  private final ObjectMap<Body, PhysBody> byBody = new ObjectMap<>();

  public PhysWorld(World world) {
    this.world = world;
  }

  public PhysBody createBody(BodyDef def) {
    PhysBody b = new PhysBody(world.createBody(def));
    bodies.add(b);
    byBody.put(b.body, b);
    return b;
  }

  public void destroyBody(PhysBody b) {
    // A body missing from the map, for example one already destroyed, is ignored, so a second call
    // does nothing.
    if (byBody.remove(b.body) == null) return;
    bodies.removeValue(b, true);
    // Fixture records are removed before World.destroyBody frees the fixtures, so no map keeps a
    // freed fixture.
    for (Fixture f : b.body.getFixtureList()) fixtures.owners.remove(f);
    world.destroyBody(b.body);
  }

  /** The wrapper of body, or null for a body this registry did not create. */
  public PhysBody getObject(Body body) {
    return byBody.get(body);
  }

  /** Copies every body's state into its wrapper; called after World.step. */
  public void step() {
    for (PhysBody b : bodies) b.refresh();
  }

  /** The fixtures of the registered bodies, each with the wrapper it belongs to. */
  public class Fixtures {
    private final ObjectMap<Fixture, PhysBody> owners = new ObjectMap<>();

    public Fixture createFixture(PhysBody b, FixtureDef def) {
      Fixture f = b.body.createFixture(def);
      attach(b, f);
      return f;
    }

    /** Records f (a fixture of b's body) as belonging to b. */
    public void attach(PhysBody b, Fixture f) {
      owners.put(f, b);
      // A new fixture changes the mass, so the wrapper's mass and centre are recomputed at once.
      b.updateMass();
    }

    public void destroy(PhysBody b, Fixture f) {
      if (owners.remove(f) == null) return;
      b.body.destroyFixture(f);
      b.updateMass();
    }
  }
}
