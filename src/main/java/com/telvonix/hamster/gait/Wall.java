/*
 * Represents the wall on one hex edge of a terrain mesh. The constructor picks Door, SolidWall or
 * GapWall from its flags, gives each the shared DENSITY, and forwards every query, update and
 * detach to that one kind. isDoor and getDoor test the kind's runtime type.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

/**
 * Wraps one of three WallKind implementations chosen once at construction; all queries delegate to
 * that implementation.
 */
public class Wall {
  /**
   * Computed once from HexVertex.AREA and passed unchanged to whichever kind is built.
   */
  public static final float DENSITY = HexVertex.AREA * 300f / 3f / 0.23f;


  /**
   * Public and not final, so code outside this class may replace the kind after construction.
   */
  public WallKind kind;
  public final HexEdge edge;
  public final TerrainMesh terrain;
  public Object userData;


  public Wall(HexEdge edge, TerrainMesh terrain, boolean door, int gapCm, boolean breakable) {
    this.edge = edge;
    this.terrain = terrain;
    float density = DENSITY;
    // Door wins over gap length; a zero gap length means a solid wall, any
    // other value must be one of GapWall.LENGTHS or construction throws.
    if (door) {
      kind = new Door(this, density);
    } else {
      // The breakable flag reaches only SolidWall; a door or gap wall reports breakability itself.
      if (gapCm == 0) {
        kind = new SolidWall(this, density, breakable);
      } else {
        kind = new GapWall(this, density, gapCm);
      }
    }
  }


  public void update() {
    kind.update();
  }

  /**
   * True only when the implementation reports a positive length; SolidWall always reports 0, so it
   * is never open.
   */
  public boolean isOpen() {
    return 0 < getLength();
  }

  public float getLength() {
    return kind.getLength();
  }

  public Vector2 getPosA() {
    return kind.getPosA();
  }

  public Vector2 getPosB() {
    return kind.getPosB();
  }

  public boolean isDoor() {
    return kind instanceof Door;
  }

  /**
   * Returns null for solid and gap walls, so callers must check.
   */
  public Door getDoor() {
    if (kind instanceof Door) return (Door) kind;
    return null;
  }

  public void detach() {
    kind.detach();
  }

  public boolean isBreakable() { return kind.isBreakable(); }
}
