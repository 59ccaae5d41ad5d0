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
  private final Wall leg;
  private final boolean grounded;
  public final Fixture footFixture;

  public SolidWall(Wall leg, float restLength, boolean footFitting) {
    this.leg = leg;
    // The grounded value is fixed at construction and never changes.
    this.grounded = footFitting;
    HexEdge body = leg.body;
    TerrainMesh config = leg.config;
    PhysBody projection = config.projection;
    Vector2 side = body.center;
    float relAngle = body.side;
    PolygonShape shape1 = new PolygonShape();
    shape1.setAsBox(0.5f * 2.3f, 0.1f, side, MathUtils.toRadians(relAngle));
    footFixture = leg.config.level.addFixture(projection, shape1, false, restLength, -config.zoneIndex, 1, 3);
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
    // Callers must handle null positions for this leg type.
    return null;
  }

  @Override
  public Vector2 getPosB() {
    return null;
  }

  @Override
  public boolean isGrounded() {
    return grounded;
  }

  @Override
  public void detach() {
    leg.config.level.destroyFixture(leg.config.projection, footFixture);
  }
}
