package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

/**
 * One selectable spot for the planner: a wall edge, a water vertex, or, when both are null, a bomb
 * angle. The planner rewrites its position, action and ready flag on each plan.
 */
public class Target {
  public final HexEdge edge;
  public final HexVertex vertex;
  public final float angle;
  public final Vector2 position;
  public ActionType action;

  public Target(HexEdge edge, HexVertex vertex, float angle) {
    this.position = new Vector2();
    this.edge = edge;
    this.vertex = vertex;
    this.angle = angle;
  }

  public boolean ready;
}
