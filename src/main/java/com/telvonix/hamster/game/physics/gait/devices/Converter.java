package com.telvonix.hamster.game.physics.gait.devices;

import com.telvonix.hamster.hex.HexEdge;

/**
 * Converter device: active while activeTime is positive, converting while convertTime is positive.
 */
public class Converter extends Device {
  public final float angle;
  public float activeTime;
  public float convertTime;

  public Converter(HexEdge body, float angle) {
    super(body);
    this.angle = angle;
  }
}
