package com.telvonix.boulder.particles;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.boulder.particles.bodies.Bodies;
import com.telvonix.phys.PhysBody;

/**
 * Told by a Bodies set when one of its parts meets a Box2D fixture.
 */
public interface ContactListener {
  /** Whether the part passes through (false) or hits (true) the fixture of body. */
  boolean shouldCollide(PhysBody body, Fixture fixture, Bodies bodies);

  /** Part idx hit the fixture at point while moving with trailVel (its velocity before the hit). */
  void onCollide(PhysBody body, Fixture fixture, Bodies bodies, int idx, Vector2 point, Vector2 trailVel);
}
