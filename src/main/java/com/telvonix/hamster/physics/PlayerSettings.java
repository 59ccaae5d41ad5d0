/*
 * Mutable input and tuning values. HamsterPlayer reads base velocity, energy and health caps, cork
 * strength, item flags and wall jumping from it. isJustPressed reports a press edge only if
 * wasPressed holds the previous value of pressed.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;

public class PlayerSettings {
  public final Vector2 touchPoint = new Vector2();
  public final Vector2 pressPoint = new Vector2();
  public final Vector2 baseVelocity = new Vector2();

  public boolean pressed;
  public boolean wasPressed;

  public boolean isJustPressed() {
    return pressed && !wasPressed;
  }

  public boolean jetUsed;
  public float scubaTime;
  public float corkStrength;

  public float maxEnergy;
  public float maxHealth;
  public ActionType item;

  public float worldAngle;

  public boolean bombArmed;

  public float teleRange;
  public boolean wallJumpEnabled;

  public boolean cameraFollow;
  public float cameraOffset;

  public int partLimit;

  public float powerUp;
}
