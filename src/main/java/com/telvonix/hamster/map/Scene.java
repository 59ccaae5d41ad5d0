/*
 * Hooks GameState calls on the current scene: per-frame input, visibility and drawing.
 */
package com.telvonix.hamster.map;

import com.badlogic.gdx.math.Vector2;

public interface Scene {
  void update(Vector2 touchA, Vector2 touchB);
  void show();
  void hide();
  void draw();

  boolean isModal();
}
