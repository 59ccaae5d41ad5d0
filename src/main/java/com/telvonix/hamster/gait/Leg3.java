package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

/**
 * Wraps one of three LegState implementations chosen once at construction; all queries delegate to
 * that implementation.
 */
public class Leg3 {
  public static final float REST_LENGTH = HexVertex.HALF_WIDTH * 300f / 3f / 0.23f;


  public LegState impl;
  public final HexEdge body;
  public final TerrainMesh config;
  public Object userData;


  public Leg3(HexEdge body, TerrainMesh config, boolean prismatic, int segmentLengthCm, boolean footFitting) {
    this.body = body;
    this.config = config;
    float restLength = REST_LENGTH;
    // Prismatic wins over segment length; a zero segment length means a single fixed foot, any
    // other value must be one of SegmentedLeg.LENGTHS or construction throws.
    if (prismatic) {
      impl = new PrismaticLeg(this, restLength);
    } else {
      if (segmentLengthCm == 0) {
        impl = new FootLeg(this, restLength, footFitting);
      } else {
        impl = new SegmentedLeg(this, restLength, segmentLengthCm);
      }
    }
  }


  public void update() {
    impl.update();
  }

  /**
   * True only when the implementation reports a positive length; FootLeg always reports 0, so it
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
    return impl instanceof PrismaticLeg;
  }

  /**
   * Returns null for foot and segmented legs, so callers must check.
   */
  public PrismaticLeg getPrismatic() {
    if (impl instanceof PrismaticLeg) return (PrismaticLeg) impl;
    return null;
  }

  public void detach() {
    impl.detach();
  }

  public boolean isGrounded() { return impl.isGrounded(); }
}
