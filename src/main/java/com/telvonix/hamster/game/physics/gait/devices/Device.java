package com.telvonix.hamster.game.physics.gait.devices;

import com.telvonix.hamster.hex.HexEdge;

/**
 * A device of the level maze, sitting on a hex edge; WorldRenderer draws each kind.
 */
public abstract class Device {
  public final HexEdge body;

  protected Device(HexEdge body) {
    this.body = body;
  }
}
