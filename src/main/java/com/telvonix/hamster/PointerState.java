/*
 * Tracks one touch pointer per frame. update() moves the current state and position into the
 * previous ones, records where a press began, and computes a movement delta only while the pointer
 * stays down across two frames.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class PointerState {
  public final Vector2 prevPos = new Vector2();
  public final Vector2 pos = new Vector2();
  private final int pointer;
  public final Vector2 pressPos = new Vector2();
  public boolean wasDown, isDown;
  public final Vector2 delta = new Vector2();
  private final float sensitivity;

  public PointerState(int pointer, float sensitivity) {
    this.pointer = pointer;
    this.sensitivity = sensitivity;
  }

  public void update() {
    wasDown = isDown;
    isDown = Gdx.input.isTouched(pointer);
    prevPos.set(pos);
    pos.set(Gdx.input.getX(pointer), Gdx.input.getY(pointer));
    if (isJustPressed()) {
      pressPos.set(pos);
    }
    delta.setZero();
    if (wasDown && isDown) {
      delta.set(pos).sub(prevPos);
      // Screen y grows downward, so it is negated to make upward drags positive; the delta is then
      // scaled by sensitivity.
      delta.y *= -1;
      delta.scl(sensitivity);
    }
  }

  public boolean isJustPressed() {
    return !wasDown && isDown;
  }

  public boolean isJustReleased() {
    return wasDown && !isDown;
  }

}
