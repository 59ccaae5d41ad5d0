/*
 * Implemented by GapWall, SolidWall and Door; Wall holds one of them and forwards each call to it.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;

/**
 * One wall behaviour; update is called each step before positions or length are read.
 */
public interface WallKind {
  void update();

  float getLength();

  Vector2 getPosA();

  Vector2 getPosB();

  boolean isBreakable();

  void detach();
}
