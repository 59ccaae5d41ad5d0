package com.telvonix.boulder.particles.bodies;

import com.badlogic.gdx.math.Vector2;

/**
 * A part to be added to a Bodies set: from is where it starts, to is its starting velocity.
 */
public class Trace {
  public final Vector2 from = new Vector2();
  public final Vector2 to = new Vector2();
}
