/*
 * Lets the game poll a configuration source every frame and ask whether loading has finished.
 */
package com.telvonix.hamster.platform;

import com.telvonix.hamster.Game;

/**
 * Remote configuration of the game's values (prices, limits), applied once it has been loaded.
 */
public interface ConfigLoader {
  /** Called once per frame on the game thread. */
  void update(Game game);

  boolean isLoaded();
}
