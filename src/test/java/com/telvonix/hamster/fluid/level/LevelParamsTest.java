/*
 * Checks how the ranges in LevelParams are sampled and how generate turns a map of range levels
 * into a Layout. The static generate helper builds that map and calls a new LevelParams for every
 * layout, so each call draws again. Results that depend on random draws are repeated in loops and
 * checked against bounds rather than exact values.
 */
package com.telvonix.hamster.fluid.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.gait.Layout;
import org.junit.Test;

/** The rules the level parameters rest on, as generate applies them. */
public class LevelParamsTest {
  static Layout generate(boolean hasEnemies, Object... rangeAndValue) {
    ObjectFloatMap<Object> levels = new ObjectFloatMap<Object>();
    // Arguments alternate a range and its level as a Float. An odd count throws
    // ArrayIndexOutOfBoundsException at i + 1, and a level that is not a Float throws
    // ClassCastException. A repeated range keeps its last level, because put replaces the earlier
    // entry.
    for (int i = 0; i < rangeAndValue.length; i += 2) levels.put(rangeAndValue[i], (Float) rangeAndValue[i + 1]);
    return new LevelParams().generate(levels, hasEnemies);
  }

  @Test
  public void rangeIsRandomAtLevelZeroAndInterpolatedAbove() {
    ParamRange sz = LevelParams.sz;
    ObjectSet<Float> drawn = new ObjectSet<Float>();
    for (int i = 0; i < 100; i++) {
      float v = sz.sample(0);
      assertTrue(v >= sz.minVal && v <= sz.maxVal);
      drawn.add(v);
    }
    // Seeing more than one distinct value in 100 draws shows that level 0 picks at random between
    // minVal and maxVal. The check fails only if all 100 draws are equal.
    assertTrue(drawn.size > 1);
    assertEquals(sz.highVal, sz.sample(1), 0);
    // At level 0.5 the result is the midpoint of lowVal and highVal, which shows a straight line
    // between them. The 1e-5 tolerance absorbs float rounding.
    assertEquals((sz.lowVal + sz.highVal) / 2, sz.sample(0.5f), 1e-5f);
    assertEquals("7.5 rounds up", 8, sz.sampleInt(0.125f));
  }

  @Test
  public void doorsOnlyOnTheFirstLevelAndChallengeReadRaw() {
    for (int i = 0; i < 50; i++) {
      int doors = LevelParams.doorC.sampleInt(0);
      assertTrue(doors == 3 || doors == 4);
    }
    // A level as small as 0.05 already gives 0 doors, while level 0 gives 3 or 4.
    assertEquals(0, LevelParams.doorC.sampleInt(0.05f));
    assertEquals(0, LevelParams.challengeC.sampleInt(0));
    // sampleInt gives 0 at both ends of challengeC, so the 30 used below can only take effect if
    // generate reads the map value itself.
    assertEquals(0, LevelParams.challengeC.sampleInt(1));
    // challengeC 30 is 6 pushed-in cells, halved with enemies; a bush may add up to two
    for (int run = 0; run < 10; run++) {
      // Ten runs, because the bush count is random. The bounds are the pushed-in cells plus at
      // most two.
      int alone = generate(false, LevelParams.sz, 1f, LevelParams.challengeC, 30f).faces.size;
      int enemies = generate(true, LevelParams.sz, 1f, LevelParams.challengeC, 30f).faces.size;
      assertTrue("alone " + alone, alone >= 6 && alone <= 8);
      assertTrue("with enemies " + enemies, enemies >= 3 && enemies <= 5);
    }
  }

  @Test
  public void fastOrPoisonedFlowNeedsAConveyorAndPoisonCutsFastFlow() {
    float fast = LevelParams.flowSpd.highVal;
    for (int run = 0; run < 20; run++) {
      // convC draws 0 or 1 at level 0; either adjustment raises 0 to 1
      Layout fastFlow = generate(false, LevelParams.flowSpd, 1f);
      assertEquals(1, fastFlow.converters.size);
      assertEquals(fast, fastFlow.flow, 0);
      Layout poisoned = generate(false, LevelParams.convPoisonPerc, 1f);
      assertEquals(1, poisoned.converters.size);
      // Poison alone gives a converter but keeps the flow within flowSpd's range.
      assertTrue(poisoned.flow <= LevelParams.flowSpd.maxVal);
      Layout both = generate(false, LevelParams.flowSpd, 1f, LevelParams.convPoisonPerc, 1f);
      // With both raised, the flow is exactly highVal × 0.7. The tolerance of 0 requires the cut
      // to be that one product.
      assertEquals(fast * 0.7f, both.flow, 0);
    }
  }

  @Test
  public void poisonThinsTheLiquid() {
    int clean = generate(false, LevelParams.sz, 1f, LevelParams.liqPerc, 1f).liquid.size;
    Layout poisoned = generate(false, LevelParams.sz, 1f, LevelParams.liqPerc, 1f, LevelParams.poisonPerc, 1f);
    // The 1.5-cell tolerance covers rounding 70% of the clean liquid count to whole cells.
    assertEquals(0.7f * clean, poisoned.liquid.size, 1.5f);
    // The poison set ends up as large as the thinned liquid set.
    assertEquals(poisoned.liquid.size, poisoned.poison.size);
  }
}
