package com.telvonix.hamster.fight.ship;

import com.badlogic.gdx.utils.Pool;

public class AngleDataPool extends Pool {
  /**
   * Pool factory method; every object the pool hands out is an AngleData.
   */
  protected AngleData createAngle() {
    return new AngleData();
  }

  @Override
  protected Object newObject() {
    return createAngle();
  }
}
