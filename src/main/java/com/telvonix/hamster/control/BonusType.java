/*
 * Tags BonusTracker stores with a star drop; offer ignores BONUS.
 */
package com.telvonix.hamster.control;

public enum BonusType {
  TIME, PILL, BONUS, JEWEL_BREAK, JEWEL_LEFT
}
