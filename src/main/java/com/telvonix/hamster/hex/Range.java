/*
 * Holds a min and max pair and recomputes length as their difference each time set is called.
 */
package com.telvonix.hamster.hex;

public class Range {
  public float min;
  public float max;
  public float length;

  public Range set(float min, float max) {
    this.min = min;
    this.max = max;
    this.length = max - min;
    return this;
  }
}
