/*
 * Bodies.add copies both vectors into its own slot, so one Trace can be refilled and reused.
 */
package com.telvonix.boulder.particles.bodies;

import com.badlogic.gdx.math.Vector2;

/**
 * A part to be added to a Bodies set: where it starts and its starting velocity.
 */
public class Trace {
  public final Vector2 position = new Vector2();
  public final Vector2 velocity = new Vector2();
}
