/*
 * Models a closed wall as one thin box fixture across the edge. The fixture is added to the
 * terrain body at construction and removed by detach. The breakable flag comes from the caller,
 * and the wall keeps no per-step state.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.phys.PhysBody;

/**
 * A single static fixture; it has no positions and its length is always 0.
 */
public class SolidWall implements WallKind {
  private final Wall wall;
  private final boolean breakable;
  public final Fixture fixture;

  public SolidWall(Wall wall, float density, boolean breakable) {
    this.wall = wall;
    // The breakable value is fixed at construction and never changes.
    this.breakable = breakable;
    HexEdge body = wall.edge;
    TerrainMesh config = wall.terrain;
    PhysBody projection = config.body;
    Vector2 side = body.center;
    float relAngle = body.side;
    PolygonShape shape1 = new PolygonShape();
    // The box has half-width 1.15 (0.5 scaled by 2.3) and half-height 0.1, is centred on the edge
    // centre, and is turned by the edge side converted from degrees.
    shape1.setAsBox(0.5f * 2.3f, 0.1f, side, MathUtils.toRadians(relAngle));
    fixture = wall.terrain.level.addFixture(projection, shape1, false, density, -config.zoneIndex, 1, 3);
  }

  @Override
  public void update() {
  }

  @Override
  public float getLength() {
    return 0;
  }

  @Override
  public Vector2 getPosA() {
    // Callers must handle null positions for this wall kind.
    return null;
  }

  @Override
  public Vector2 getPosB() {
    return null;
  }

  @Override
  public boolean isBreakable() {
    return breakable;
  }

  @Override
  public void detach() {
    wall.terrain.level.destroyFixture(wall.terrain.body, fixture);
  }
}
