package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;

public class PlayerSettings {
  public final Vector2 moveInput = new Vector2();
  public final Vector2 aimDirection = new Vector2();
  public final Vector2 baseVelocity = new Vector2();

  public boolean pressed;
  public boolean wasPressed;

  /**
   * True only on the frame where pressed first becomes set; wasPressed must be updated elsewhere
   * each frame.
   */
  public boolean isJustPressed() {
    return pressed && !wasPressed;
  }

  public boolean shieldActive;
  public float stunAmount;
  public float energyCost;

  public float energy;
  public float maxHealth;
  public ActionType item;

  public float sensitivity;

  public boolean bombArmed;

  public float dashSpeed;
  public boolean wallJumpEnabled;

  public boolean cameraFollow;
  public float cameraOffset;

  public int pickupCount;

  public float powerUp;
}
