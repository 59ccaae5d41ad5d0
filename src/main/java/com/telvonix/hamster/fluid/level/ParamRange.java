package com.telvonix.hamster.fluid.level;

import com.telvonix.mathutil.MathUtils;
import com.badlogic.gdx.utils.Array;

public class ParamRange {
  public final float minVal;
  public final float maxVal;
  public final float lowVal;
  public final float highVal;
  public final String name;

  public ParamRange(Array all, String name, float minVal, float maxVal, float lowVal, float highVal) {
    this.name = name;
    this.minVal = minVal;
    this.maxVal = maxVal;
    this.lowVal = lowVal;
    this.highVal = highVal;
    all.add(this);
  }

  // level 0 picks a random value in [minVal, maxVal], otherwise interpolates lowVal..highVal
  public float sample(float level) {
    // A level of exactly 0 is random; 1 gives highVal and 0.5 gives the midpoint.
    if (level == 0) return MathUtils.random(minVal, maxVal);
    return lowVal * (1 - level) + highVal * level;
  }

  public int sampleInt(float level) {
    // The sample is rounded to the nearest int.
    return com.badlogic.gdx.math.MathUtils.round(sample(level));
  }
}
