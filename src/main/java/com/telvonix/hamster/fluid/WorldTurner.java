package com.telvonix.hamster.fluid;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.phys.BoulderContact;
import com.telvonix.boulder.particles.bodies.Bodies;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.mathutil.MathUtils;

/**
 * Rotates bodies, player and body layers around the anchor position by the time elapsed since the
 * anchor's last update; one shared scratch vector means calls must not overlap.
 */
public class WorldTurner {
  public final PhysicsWorld level;
  private final Vector2 scratch = new Vector2();

  public WorldTurner(PhysicsWorld level) {
    this.level = level;
  }

  private void advanceAll(Vector2 flow, float dt) {
    for (BoulderContact boulder : (Iterable<BoulderContact>) level.physWorld.boulders) {
      // The surface itself is moved by moveTo() in update(), so it is skipped here.
      if (boulder == level.terrain.projection) {
        continue;
      }
      advanceBody(boulder, dt, flow);
    }
    advanceLayer(level.parts.playerParts, dt, flow);
    advanceLayer(level.parts.enemyParts, dt, flow);
  }

  private void advanceLayer(Bodies layer, float dt, Vector2 flow) {
    int count = layer.getCount();
    Vector2[] positions = layer.getPositions();
    Vector2[] velocities = layer.getVelocities();
    for (int i = 0; i < count; i++) {
      // Bodies outside the reach keep both position and velocity.
      if (!tryMove(positions[i], dt, flow)) continue;
      positions[i].set(scratch);
      // Velocity turns by the same dt so motion stays aligned with the rotated position.
      MathUtils.rotate(velocities[i], dt);
    }
  }

  private void advanceBody(BoulderContact boulder, float dt, Vector2 flow) {
    if (!tryMove(boulder.position, dt, flow)) return;
    // scratch is read before any other tryMove call overwrites it.
    boulder.moveTo(scratch, boulder.angle + dt);
    if (boulder.rolling) {
      Vector2 spin = boulder.velocity;
      MathUtils.rotate(spin, dt);
      boulder.setVelocity(spin);
    }
  }

  // rotates pos around flow by dt into scratch; returns whether pos was within the anchor's reach
  private boolean tryMove(Vector2 pos, float dt, Vector2 flow) {
    scratch.set(pos);
    scratch.sub(flow);
    // The reach is the anchor offset length plus a 10-unit margin, measured before rotation.
    boolean inFluid = scratch.len() < level.terrain.projection.offset.len() + 10f;
    MathUtils.rotate(scratch, dt, true);
    scratch.add(flow);
    return inFluid;
  }

  public void update() {
    float now = level.level.sensitivity;
    float dt = now - level.terrain.projection.angle;
    // Steps of 0.01 or less in either direction are skipped so tiny time drift does nothing.
    if (0.01f < MathUtils.abs(dt)) {
      Vector2 position = level.terrain.projection.position;
      // The surface is applied before bodies so they move relative to its new state.
      level.terrain.projection.moveTo(position, now);
      advanceAll(position, dt);
      level.camera.onWorldTurned(dt);
      level.listener.onWorldTurned(dt);
    }
  }
}
