/*
 * Raw libGDX Pool whose newObject delegates to createPoisonData; obtain therefore returns Object,
 * and callers cast it to PoisonData.
 */
package com.telvonix.hamster.fight.ship;

import com.badlogic.gdx.utils.Pool;

public class PoisonDataPool extends Pool {
  /**
   * Pool factory method; every object the pool hands out is a PoisonData.
   */
  protected PoisonData createPoisonData() {
    return new PoisonData();
  }

  @Override
  protected Object newObject() {
    return createPoisonData();
  }
}
