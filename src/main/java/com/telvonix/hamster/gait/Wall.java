package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

/**
 * Wraps one of three WallKind implementations chosen once at construction; all queries delegate to
 * that implementation.
 */
public class Wall {
  public static final float REST_LENGTH = HexVertex.HALF_WIDTH * 300f / 3f / 0.23f;


  public WallKind impl;
  public final HexEdge body;
  public final TerrainMesh config;
  public Object userData;


  public Wall(HexEdge body, TerrainMesh config, boolean prismatic, int segmentLengthCm, boolean footFitting) {
    this.body = body;
    this.config = config;
    float restLength = REST_LENGTH;
    // Door wins over gap length; a zero gap length means a solid wall, any
    // other value must be one of GapWall.LENGTHS or construction throws.
    if (prismatic) {
      impl = new Door(this, restLength);
    } else {
      if (segmentLengthCm == 0) {
        impl = new SolidWall(this, restLength, footFitting);
      } else {
        impl = new GapWall(this, restLength, segmentLengthCm);
      }
    }
  }


  public void update() {
    impl.update();
  }

  /**
   * True only when the implementation reports a positive length; SolidWall always reports 0, so it
   * is never stretched.
   */
  public boolean isStretched() {
    return 0 < getLength();
  }

  public float getLength() {
    return impl.getLength();
  }

  public Vector2 getPosA() {
    return impl.getPosA();
  }

  public Vector2 getPosB() {
    return impl.getPosB();
  }

  public boolean isPrismatic() {
    return impl instanceof Door;
  }

  /**
   * Returns null for foot and segmented legs, so callers must check.
   */
  public Door getPrismatic() {
    if (impl instanceof Door) return (Door) impl;
    return null;
  }

  public void detach() {
    impl.detach();
  }

  public boolean isGrounded() { return impl.isGrounded(); }
}
