/*
 * Lends out one reusable Vector2 guarded by an in-use flag. Each obtain must be matched by release
 * before the next obtain; otherwise an AssertionError is thrown. release resets the vector to NaN
 * and returns null.
 */
package com.telvonix.mathutil;

import com.badlogic.gdx.math.Vector2;

public class VectorPool {
  private final Vector2 vector = new Vector2(Float.NaN, Float.NaN);
  private boolean inUse;

  public Vector2 obtain() {
    if (inUse) throw new AssertionError();
    inUse = true;
    return vector;
  }

  public Vector2 obtain(float x, float y) {
    if (inUse) throw new AssertionError();
    inUse = true;
    vector.set(x, y);
    return vector;
  }

  public Vector2 obtain(Vector2 other) {
    if (inUse) throw new AssertionError();
    inUse = true;
    vector.set(other);
    return vector;
  }

  public Vector2 release() {
    if (!inUse) throw new AssertionError();
    inUse = false;
    vector.set(Float.NaN, Float.NaN);
    return null;
  }
}
