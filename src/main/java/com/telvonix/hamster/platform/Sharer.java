/*
 * Two platform hooks: one signals that sharing has begun, the other shares a screenshot with the
 * level's name and stars.
 */
package com.telvonix.hamster.platform;

import com.telvonix.hamster.Game;

/**
 * Shares a finished level from the phone: a screenshot with a text naming the level and its stars.
 */
public interface Sharer {
  void showSharingStarted();

  void shareScreenshot(Game game, String levelName, int levStars);
}
