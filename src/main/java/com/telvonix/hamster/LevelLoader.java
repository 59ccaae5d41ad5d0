/*
 * Switches the game between a running level and the menu scenes through the loading field that
 * Game.render checks.
 */
package com.telvonix.hamster;

/**
 * Hands a picked level to the level session and back: while loading is set the session runs the
 * level and the menu scenes of GameState neither update nor draw.
 */
public class LevelLoader {
  public final Game owner;
  public Level loading;

  public LevelLoader(Game owner) {
    this.owner = owner;
  }

  public void start(Level level) {
    // loading is set before the session starts, so the next render frame already runs the level.
    loading = level;
    owner.gameSession.startLevel(level);
  }

  /**
   * false ends the level: the menu comes back. A level only starts through start(Level).
   */
  public void setLoading(boolean on) {
    // Only false has an effect here; true is ignored.
    if (on) return;
    loading = null;
    owner.gameState.showScene(false);
  }
}
