/*
 * Walks a Tier chain with value 0, then 1 at 25, then 2 at 75: nextThreshold is the next price and
 * 0 at the top, and decreasing is allowed only above the base.
 */
package com.telvonix.hamster.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TierTest {
  @Test
  public void chainGivesValuesAndNextPriceUpToTheTop() {
    Tier tier = new Tier(0).addTier(1, 25).addTier(2, 75);
    assertEquals(0, tier.value, 0);
    assertEquals(25, tier.nextThreshold);
    assertFalse(tier.canDecrease());

    tier.increase();
    assertEquals(1, tier.value, 0);
    assertEquals(75, tier.nextThreshold);

    tier.increase();
    assertEquals(2, tier.value, 0);
    assertFalse(tier.canIncrease());
    assertEquals("nothing more to buy", 0, tier.nextThreshold);
    assertTrue(tier.canDecrease());
  }
}
