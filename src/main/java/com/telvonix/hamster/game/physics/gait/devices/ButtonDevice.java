package com.telvonix.hamster.game.physics.gait.devices;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;

/**
 * Button device on an edge; up until it is pressed.
 */
public class ButtonDevice extends Device {
  public boolean up = true;

  public ButtonDevice(HexEdge body) {
    super(body);
  }

  public Vector2 getPos() {
    return body.getScreenPoints();
  }

  public float getAngle() {
    return body.getAngle();
  }
}
