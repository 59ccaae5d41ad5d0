package com.telvonix.hamster.hex;

import com.badlogic.gdx.math.Vector2;

/**
 * Scratch output of HexGrid.locate; one instance may be reused across calls.
 */
public class PointInfo {
  public final Vector2 pos = new Vector2();
  public float subX;
  public float subZ;
  /**
   * Offset inside the cell along the row axis, measured in ROW_SPACING units.
   */
  public float subY;
  public HexVertex vertex;
}
