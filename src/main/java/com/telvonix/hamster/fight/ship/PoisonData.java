/*
 * Mutable holder for one poison value, created by PoisonDataPool so instances can be reused.
 */
package com.telvonix.hamster.fight.ship;

public class PoisonData {
  /**
   * Poison stored for a water part.
   */
  public float poison;

  /**
   * Returns this so the value can be assigned and stored in one expression.
   */
  public PoisonData setPoison(float poison) {
    this.poison = poison;
    return this;
  }
}
