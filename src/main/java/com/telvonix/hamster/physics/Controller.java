/*
 * Declares the callbacks through which physics objects report game events, such as bumps with
 * their speed, item use, explosions at a position and the player leaving, to one listener object.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;

/**
 * Receives the game events of the physics objects.
 */
public interface Controller {
  void onScubaUsed();

  void onWorldTurned(float angle);

  void onCorkUsed();

  void onJewelBroken();

  void onBombBump(float speed);

  void onBoulderBump(float speed, boolean lego);

  void onDoorToggled(boolean value);

  void onPartImpact(boolean playerSide, float speed);

  void onBombUsed();

  void onExitReached();

  void onJetUsed();

  void onHurt(float damage);

  void onExplosion(Vector2 position, boolean solid);

  void onPlayerLeave(Vector2 target, boolean died);

  void onJewelCollected(Breakable breakable);
}
