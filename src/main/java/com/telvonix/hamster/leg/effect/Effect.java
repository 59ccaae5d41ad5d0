/*
 * Contract for an effect stepped by update, reporting its state and owning HexEdge.
 */
package com.telvonix.hamster.leg.effect;

import com.telvonix.hamster.hex.HexEdge;

public interface Effect {
  void update();
  boolean isFinished();
  HexEdge getOwner();
  boolean isActive();
}
