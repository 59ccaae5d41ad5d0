package com.telvonix.hamster.fight.ship;

/**
 * Receives hits from particle parts; bulletFromHamster is true when the part came from the
 * player's body set.
 */
public interface PartHandler {
  boolean isActive();
  float getDamage();
  void onHit(boolean bulletFromHamster, int idx);
}
