package com.telvonix.hamster.fight.ship;

public class PoisonData {
  /**
   * Shooting angle stored for a player part.
   */
  public float angle;

  /**
   * Returns this so the value can be assigned and stored in one expression.
   */
  public PoisonData setAngle(float angle) {
    this.angle = angle;
    return this;
  }
}
