/*
 * Lists the piece shapes a level can be planned on, each with grid counts, offsets, a weight and a
 * derived bounds and radius. byIndex lets a generated size number pick a shape: each shape's
 * position in it equals its index field, from M211 at 0 to M332 at 11.
 */
package com.telvonix.hamster.fluid.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.hex.HexVertex;

public enum PieceType {
  /**
   * offsetX is rows minus size and offsetY equals rows. For M211 these are 1 - 3 = -2 and 1.
   */
  M211(0, 2, 1, 1, 3, 2, 1 - 3, 1, 10, 1f, 1f),
  M221(1, 2, 2, 1, 3, 3, 2 - 3, 2, 13, 0.5f, 1.5f),
  M311(2, 3, 1, 1, 4, 2, 1 - 4, 1, 14, 1.5f, 1f),
  M411(3, 4, 1, 1, 5, 2, 1 - 5, 1, 18, 2f, 1f),
  M321(4, 3, 2, 1, 4, 3, 2 - 4, 2, 19, 1f, 1.5f),
  M331(5, 3, 3, 1, 4, 4, 3 - 4, 3, 22, 0.5f, 2.33f),
  M222(6, 2, 2, 2, 4, 4, 2 - 4, 2, 24, 1f, 2f),
  M421(7, 4, 2, 1, 5, 3, 2 - 5, 2, 25, 1.5f, 1.5f),
  M431(8, 4, 3, 1, 5, 4, 3 - 5, 3, 30, 1f, 2f),
  M322(9, 3, 2, 2, 5, 4, 2 - 5, 2, 32, 1.5f, 2f),
  M441(10, 4, 4, 1, 5, 5, 4 - 5, 4, 33, 0.5f, 3f),
  M332(11, 3, 3, 2, 5, 5, 3 - 5, 3, 37, 1f, 2.5f),
  M444(99, 4, 4, 4, 8, 8, 4 - 8, 4, 96, 2f, 4f),;

  public final int index;
  public final int cols;
  public final int rows;
  public final int layers;
  public final int size;
  public final int extraX;
  public final int offsetX;
  public final int offsetY;
  public final int weight;
  public final Vector2 bounds;
  public final float radius;

  // M444 is left out of the list
  public static final Array byIndex = new Array();
  static {
    byIndex.add(M211); byIndex.add(M221); byIndex.add(M311);
    byIndex.add(M411); byIndex.add(M321); byIndex.add(M331);
    byIndex.add(M222); byIndex.add(M421); byIndex.add(M431);
    byIndex.add(M322); byIndex.add(M441); byIndex.add(M332);
  }
  
  PieceType(int index, int cols, int rows, int layers, int size, int extraX,
  int offsetX, int offsetY, int weight, float bx, float by) {
    this.index = index;
    this.cols = cols;
    this.rows = rows;
    this.layers = layers;
    this.size = size;
    this.extraX = extraX;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.weight = weight;
    // bounds scales bx by the 2.3 column width and by by ROW_SPACING. For example, M411's bx of 2
    // gives an x bound of 4.6.
    bounds = new Vector2(bx * 2.3f, by * HexVertex.ROW_SPACING);
    // radius is half of cols plus layers, in column widths. For M211 that is (2 + 1) × 0.5 × 2.3 =
    // 3.45.
    radius = (cols + layers) * 0.5f * 2.3f;
  }
}
