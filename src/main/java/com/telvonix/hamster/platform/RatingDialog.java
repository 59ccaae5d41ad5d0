package com.telvonix.hamster.platform;

/**
 * Asks the player to rate the game; the answer comes back to the game's saved state
 * (playerState.ratingComplete once the player agrees).
 */
public interface RatingDialog {
  /** Shows request index (1 or 2, the one that playerState.ratingShown1 / ratingShown2 mark). */
  void show(int index);
}
