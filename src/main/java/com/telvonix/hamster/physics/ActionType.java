/*
 * Lists the kinds of action a planner target can carry.
 */
package com.telvonix.hamster.physics;

public enum ActionType {
  DOOR,
  CORK,
  S_BOMB,
  TELE,
  BOMB,
  REMOTE
}
