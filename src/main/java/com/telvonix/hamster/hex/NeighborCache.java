/*
 * Stores one object per side angle, -120 to 180 in 60-degree steps, as slots 0 to 5.
 */
package com.telvonix.hamster.hex;

class NeighborCache {
  private final Object[] data = new Object[6];

  public Object get(int side) {
    int idx = (side + 120) / 60;
    return data[idx];
  }

  public void set(int side, Object o) {
    int idx = (side + 120) / 60;
    data[idx] = o;
  }
}
