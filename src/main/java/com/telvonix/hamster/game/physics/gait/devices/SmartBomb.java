package com.telvonix.hamster.game.physics.gait.devices;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;

/**
 * Bomb device at a position on an edge; remote when it is set off from afar.
 */
public class SmartBomb extends Device {
  public final Vector2 position = new Vector2();
  public boolean remote;

  public SmartBomb(HexEdge body, Vector2 position) {
    super(body);
    this.position.set(position);
  }
}
