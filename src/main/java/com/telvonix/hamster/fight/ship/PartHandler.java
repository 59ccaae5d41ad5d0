package com.telvonix.hamster.fight.ship;

/**
 * Receives hits from particle parts; water is true when the part came from the water body
 * set.
 */
public interface PartHandler {
  boolean isActive();
  float getDamage();
  void onHit(boolean water, int idx);
}
