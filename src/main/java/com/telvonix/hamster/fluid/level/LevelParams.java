/*
 * Turns a map of per-parameter difficulty levels into a generated Layout. Each ParamRange constant
 * registers itself in allParams. generate reads the ranges through readInt or readFloat, where a
 * missing entry counts as level 0, which draws at random between minVal and maxVal. It then
 * adjusts the values against one another, picks a piece type and random extras, and hands
 * everything to a ChainPlanner. The plan's result receives the chosen flow speed.
 */
package com.telvonix.hamster.fluid.level;

import com.telvonix.mathutil.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.gait.Layout;

public class LevelParams {
  /**
   * ParamRange's constructor fills this list, so it must be declared before the constants, and its
   * order follows theirs.
   */
  public static final Array allParams = new Array();

  public static final ParamRange poisonPerc = new ParamRange(allParams, "poisonPerc", 0.00f, 0.00f, 0.3f, 1.0f);
  public static final ParamRange convC = new ParamRange(allParams, "convC", 0, 1, 2, 6);
  public static final ParamRange boulderMode = new ParamRange(allParams, "boulderMode", 0, 0, 1, 2);
  public static final ParamRange convPoisonPerc = new ParamRange(allParams, "convPoisonPerc", 0.00f, 0.00f, 0.3f, 1.0f);
  public static final ParamRange sz = new ParamRange(allParams, "sz", 2, 6, 7, 11);
  public static final ParamRange poisonCellC = new ParamRange(allParams, "poisonCellC", 0, 0, 1, 3);
  public static final ParamRange liqPerc = new ParamRange(allParams, "liqPerc", 0.25f, 0.35f, 0.45f, 0.9f);
  public static final ParamRange flowSpd = new ParamRange(allParams, "flowSpd", 0.05f, 0.07f, 0.18f, 0.35f);
  /**
   * lowVal and highVal are both 0, so any nonzero level yields 0 doors, while level 0 rounds a
   * draw to 3 or 4.
   */
  public static final ParamRange doorC = new ParamRange(allParams, "doorC", 3, 4, 0, 0);
  public static final ParamRange weakInvPerc = new ParamRange(allParams, "weakInvPerc", 0, 0, 0.1f, 0.9f);
  public static final ParamRange challengeC = new ParamRange(allParams, "challengeC", 0, 0, 0, 0);

  /**
   * Shared instance; the bonus levels read their ranges through it.
   */
  public static final LevelParams defaults = new LevelParams();

  public float challengeMul = 0.2f;
  public float challengeHalfMul = 0.5f;

  public static float readFloat(ParamRange p, ObjectFloatMap levels) {
    float level = levels.get(p, 0f);
    return p.sample(level);
  }

  private float challengeAmount(ObjectFloatMap levels, boolean hasEnemies) {
    // Uses the raw level rather than a sample. For example, level 3 gives 3 × 0.2 = 0.6, which is
    // halved to 0.3 when enemies are present.
    float val = levels.get(challengeC, 0f) * challengeMul;
    if (hasEnemies) val *= challengeHalfMul;
    return val;
  }

  public static int readInt(ParamRange p, ObjectFloatMap levels) {
    float level = levels.get(p, 0f);
    return p.sampleInt(level);
  }

  public Layout generate(ObjectFloatMap levels, boolean hasEnemies) {
    int shifts = MathUtils.random(0, 3);
    int doors = readInt(doorC, levels);
    CellSelector sel = CellSelector.simpleSelector;
    int poisonCount = readInt(poisonCellC, levels);
    int sizeIndex = readInt(sz, levels);
    
    // sizeIndex must fall within byIndex, 0 to 11. sz gives 2 to 6 at level 0 and 11 at level 1.
    PieceType pType = (PieceType) PieceType.byIndex.get(sizeIndex);
    if(pType == PieceType.M411) pType = PieceType.M321;
    
    float poisonConvPerc = readFloat(convPoisonPerc, levels);
    float flowSpeed = readFloat(flowSpd, levels);
    // A speed above flowSpd.maxVal, 0.07, comes only from a nonzero level. With poisoned
    // converters it is cut by 30%, for example from 0.35 to 0.245.
    if(poisonConvPerc > 0 && flowSpeed > flowSpd.maxVal) flowSpeed *= 0.7f;
    int boulderType = readInt(boulderMode, levels);
    boolean oneBoulder = boulderType == 1;
    boolean twoBoulders = boulderType == 2;
    int convC = readInt(LevelParams.convC, levels);
    // At least one converter is forced when the flow is fast or converters carry poison.
    if (convC == 0 && (flowSpeed > flowSpd.maxVal || poisonConvPerc > 0)) convC = 1;
    float poisonPerc = readFloat(LevelParams.poisonPerc, levels);
    float liqPerc = readFloat(LevelParams.liqPerc, levels);
    // The liquid share drops by 30% whenever poison is present.
    if(poisonPerc > 0) liqPerc *= 0.7f;
    float challenge = challengeAmount(levels, hasEnemies);
    // For example, a challenge of 0.6 gives 0, raised to 1 with probability 0.6.
    int chInt = (int)challenge;
    // the fractional part is rounded up with matching probability
    if(MathUtils.randomBoolean(challenge - chInt)) chInt++;
    
    boolean isBush = MathUtils.randomBoolean(0.15f);
    boolean isObserved = MathUtils.randomBoolean(0.15f);
    
    // weakInvPerc is passed inverted, as 1 minus the sampled share.
    ChainPlanner planner = new ChainPlanner(pType, sel, doors, shifts, convC, 
            poisonConvPerc, 1f - readFloat(LevelParams.weakInvPerc, levels), 
            liqPerc, poisonPerc, poisonCount, oneBoulder, twoBoulders, chInt, 
            isBush, isObserved);
    Layout res = planner.plan();
    // flow carries flow speed here, replacing whatever the planner set.
    res.flow = flowSpeed;
    return res;
  }


}
