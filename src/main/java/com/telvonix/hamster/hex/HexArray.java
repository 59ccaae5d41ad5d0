/*
 * Stores objects on a 32 by 32 grid for coordinates -16 to 15, and appends each stored object to
 * items.
 */
package com.telvonix.hamster.hex;

import com.badlogic.gdx.utils.Array;

class HexArray {
  private final Object[] data = new Object[32 * 32];
  public final Array items = new Array();

  public Object get(int x, int y) {
    return data[(x + 16) + (y + 16) * 32];
  }

  public void put(int x, int y, Object o) {
    data[(x + 16) + (y + 16) * 32] = o;
    items.add(o);
  }
}
