package com.telvonix.hamster.fight.ship;

import com.badlogic.gdx.utils.aq;

public class AngleDataPool extends aq {
  /**
   * Pool factory method; every object the pool hands out is an AngleData.
   */
  protected AngleData createAngle() {
    return new AngleData();
  }

  @Override
  protected Object b() {
    return createAngle();
  }
}
