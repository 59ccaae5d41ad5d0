package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

/**
 * A planner candidate: an edge, a vertex, or neither, with the angle used for bomb directions.
 */
public class Target {
  public final HexEdge source;
  public final HexVertex destination;
  public final float distance;
  public final Vector2 position;
  public ActionType action;

  public Target(HexEdge source, HexVertex destination, float distance) {
    this.position = new Vector2();
    this.source = source;
    this.destination = destination;
    this.distance = distance;
  }

  /**
   * True when the action can be taken now; out-of-reach doors and corks are listed but not ready.
   */
  public boolean ready;
}
