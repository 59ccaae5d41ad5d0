/*
 * Movement modes HamsterPlayer picks each frame; inWater flags both water modes.
 */
package com.telvonix.hamster.physics;

public enum MoveState {
  GROUND(false),
  WATER(true),
  WATER_SURF(true),
  AIR(false),
  JET(false)
  ;

  public boolean inWater;

  MoveState(boolean inWater) {
    this.inWater = inWater;
  }
}
