package com.telvonix.hamster.map;

import com.badlogic.gdx.math.h;

/**
 * A screen driven by GameState: show and hide bracket its activity.
 */
public interface Scene {
  void update(h touchA, h touchB);
  void show();
  void hide();
  void draw();

  /**
   * When true, GameState wraps draw in the batch's begin/end calls.
   */
  boolean isModal();
}
