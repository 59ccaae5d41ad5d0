package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;

/**
 * Receives motion and playback commands from physics objects.
 */
public interface Controller {
  void finish();

  void setAlpha(float v);

  void pause();

  void resume();

  void setSpeed(float ratio);

  void applySpeed(float speed, boolean steady);

  void setActive(boolean value);

  void setActiveWithDelay(boolean approach, float delay);

  void reset();

  void dispose();

  void stop();

  void setDuration(float duration);

  void jumpTo(Vector2 target, boolean steady);

  void moveTowards(Vector2 target, boolean steady);

  void draw(Breakable breakable);
}
