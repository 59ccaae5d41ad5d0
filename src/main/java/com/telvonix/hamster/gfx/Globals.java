/*
 * Static state shared across the graphics package: an object-to-int map, an object set, a
 * square-root-derived scale factor and a debug flag.
 */
package com.telvonix.hamster.gfx;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.mathutil.MathUtils;

public class Globals {
  public static final ObjectIntMap cache = new ObjectIntMap();
  public static final ObjectSet pool = new ObjectSet();
  public static final float unitScale = MathUtils.sqrt(22.0181f);
  public static boolean debug;

  public static void init() {
  }
}
