/*
 * A Projector that ignores its owner and its bounds and gives constant answers: distance and depth
 * 0, containment false, and projection to the shared Vector2.Zero.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.gait.Projector;

public class NullTerrain implements Projector {
  public NullTerrain(PhysicsWorld owner) {
  }

  @Override
  public void update() {

  }

  @Override
  public float distanceTo(Vector2 p) {
    return 0;
  }

  @Override
  public Vector2 project(Vector2 p) {
    return Vector2.Zero;
  }

  @Override
  public boolean contains(Vector2 p) {
    return false;
  }

  @Override
  public void setBounds(Vector2 min, Vector2 max) {

  }

  @Override
  public float depthAt(Vector2 p) {
    return 0;
  }
}
