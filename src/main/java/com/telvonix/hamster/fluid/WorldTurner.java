/*
 * Keeps the level consistent when the configured world angle changes. update compares
 * settings.worldAngle with the terrain body's angle and moves the terrain to the target first.
 * Every other physics body and the water and air part layers are then rotated about the terrain
 * position by the difference, and the camera and listener are told of it afterwards.
 */
package com.telvonix.hamster.fluid;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.phys.PhysBody;
import com.telvonix.boulder.particles.bodies.Bodies;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.mathutil.MathUtils;

/**
 * Rotates bodies, player and body layers around the anchor position by the angle the world turned
 * since the anchor's last update; one shared scratch vector means calls must not overlap.
 */
public class WorldTurner {
  public final PhysicsWorld world;
  private final Vector2 scratch = new Vector2();

  public WorldTurner(PhysicsWorld world) {
    this.world = world;
  }

  /**
   * Iterates the live body list of the physics world; the water and air layers are handled
   * separately because they are not PhysBody objects.
   */
  private void turnAll(Vector2 pivot, float angle) {
    for (PhysBody body : world.physWorld.bodies) {
      // The surface itself is moved by moveTo() in update(), so it is skipped here.
      if (body == world.terrain.body) {
        continue;
      }
      turnBody(body, angle, pivot);
    }
    turnLayer(world.parts.waterParts, angle, pivot);
    turnLayer(world.parts.airParts, angle, pivot);
  }

  private void turnLayer(Bodies layer, float angle, Vector2 pivot) {
    // Only the first getCount entries of the position and velocity arrays are live; later slots
    // are skipped.
    int count = layer.getCount();
    Vector2[] positions = layer.getPositions();
    Vector2[] velocities = layer.getVelocities();
    for (int i = 0; i < count; i++) {
      // Bodies outside the reach keep both position and velocity.
      if (!turnAround(positions[i], angle, pivot)) continue;
      positions[i].set(scratch);
      // Velocity turns by the same angle so motion stays aligned with the rotated position.
      MathUtils.rotate(velocities[i], angle);
    }
  }

  /**
   * Non-dynamic bodies only get the new position and angle; dynamic ones also get their velocity
   * vector rotated in place and written back through setVelocity.
   */
  private void turnBody(PhysBody body, float angle, Vector2 pivot) {
    if (!turnAround(body.position, angle, pivot)) return;
    // scratch is read before any other turnAround call overwrites it.
    body.moveTo(scratch, body.angle + angle);
    if (body.dynamic) {
      Vector2 vel = body.velocity;
      MathUtils.rotate(vel, angle);
      body.setVelocity(vel);
    }
  }

  // rotates pos around pivot by angle into scratch; returns whether pos was within the anchor's reach
  private boolean turnAround(Vector2 pos, float angle, Vector2 pivot) {
    scratch.set(pos);
    scratch.sub(pivot);
    // The reach is the anchor offset length plus a 10-unit margin, measured before rotation.
    boolean inReach = scratch.len() < world.terrain.body.offset.len() + 10f;
    MathUtils.rotate(scratch, angle, true);
    scratch.add(pivot);
    return inReach;
  }

  public void update() {
    float targetAngle = world.settings.worldAngle;
    // Example: target 30 with the terrain at 20 gives a turn of 10, applied to everything else as
    // a delta rather than as an absolute angle.
    float angle = targetAngle - world.terrain.body.angle;
    // Turns of 0.01 degrees or less in either direction are skipped so tiny drift does nothing.
    if (0.01f < MathUtils.abs(angle)) {
      Vector2 position = world.terrain.body.position;
      // The surface is applied before bodies so they move relative to its new state.
      world.terrain.body.moveTo(position, targetAngle);
      turnAll(position, angle);
      world.camera.onWorldTurned(angle);
      world.listener.onWorldTurned(angle);
    }
  }
}
