/*
 * Shared static colors for rendering. Most are built from packed RGBA integers and WARNING_RED
 * from float components. A static VectorPool instance is kept alongside them.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.telvonix.mathutil.VectorPool;

public class ColorPalette {
  public static final Color DARK_OVERLAY = new Color(0x131106ff);
  /**
   * All four channels are zero.
   */
  public static final Color TRANSPARENT = new Color(0, 0, 0, 0);
  public static final Color LIGHT_OVERLAY = new Color(0x4b4b4bff);
  public static final Color SOFT_OVERLAY = new Color(0x785e2dff);
  public static final Color SHADOW = new Color(0xa07b00ff);
  public static final Color GLOW = new Color(0x7b00a0ff);
  public static final Color WARNING_RED = new Color(0.6f, 0.2f, 0.2f, 1f);
  private static final VectorPool noise = new VectorPool();
  private static final Color HIGHLIGHT = new Color(0x507b00ff);
  private static final Color DIM = new Color(0x837e7cff);
  private static final Color GREEN_TINT_DARK = new Color(0x00307bff);
}
