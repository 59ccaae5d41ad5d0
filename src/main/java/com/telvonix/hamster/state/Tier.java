package com.telvonix.hamster.state;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

public class Tier {
  public final FloatArray values = new FloatArray();
  public final IntArray levels = new IntArray();
  public int level;
  public float value;
  public int nextThreshold;

  // create first level
  public Tier(float value) {
    this.value = value;
    // The base value is registered as level 0 with threshold 0, so values and levels always have
    // equal sizes.
    addTier(value, 0);
  }

  public Tier addTier(float value, int threshold) {
    values.add(value);
    levels.add(threshold);

    // With exactly two entries, the first purchasable threshold becomes the initial nextThreshold.
    if (levels.size == 2) {
      nextThreshold = threshold;
    }
    return this;
  }

  public void setLevel(int newLevel) {
    this.level = newLevel;
    value = values.get(level);
    // At the top level nextThreshold is 0, meaning nothing more to buy.
    nextThreshold = canIncrease() ? levels.get(level + 1) : 0;
  }

  public boolean canDecrease() {
    return level > 0;
  }

  public boolean canIncrease() {
    return level < values.size - 1;
  }

  /**
   * An item or skill is usable once its tier gives it a positive value; tiers that start at 0
   * are unlocked by the first upgrade.
   */
  public boolean isUnlocked() {
    return value > 0;
  }

  public void increase() {
    setLevel(level + 1);
  }
}
