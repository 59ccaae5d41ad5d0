/*
 * Stores one object per corner angle, -150 to 150 in 60-degree steps, as slots 0 to 5.
 */
package com.telvonix.hamster.hex;

class CornerCache {
  private final Object[] data = new Object[6];

  public Object get(int angle) {
    return data[(angle + 150) / 60];
  }

  public void set(int angle, Object o) {
    data[(angle + 150) / 60] = o;
  }
}
