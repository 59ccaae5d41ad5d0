/*
 * A bomb fixed 0.3 units out from the owner edge, at right angles to it on the side set by
 * mirrored. Each update places it again, counts timeLeft down by 1/60 s while decaying, and calls
 * level.shootAt at its position once time has run out. isFinished reports that time-out.
 */
package com.telvonix.hamster.leg.effect;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.MathUtils;

/**
 * A timed effect; a remote bomb does not decay until something sets decaying.
 */
public class WallBomb implements Effect {
  public final HexEdge owner;
  private final boolean mirrored;
  public final Vector2 pos = new Vector2();
  /**
   * Seconds before the blast; it counts down only while decaying is true.
   */
  public float timeLeft;
  public final boolean remote;
  /**
   * Starts true for timed bombs; a remote bomb waits for another object to set it.
   */
  public boolean decaying;

  public WallBomb(HexEdge owner, boolean mirrored, boolean remote) {
    this.owner = owner;
    this.mirrored = mirrored;
    this.remote = remote;
    decaying = !remote;
    // Remote bombs start at 1 second and others at 3 seconds.
    timeLeft = remote ? 1 : 3;

  }

  private void placeAtOwner() {
    pos.set(0.3f, 0);
    float angle = owner.getAngle();
    angle += MathUtils.sign(mirrored) * 90;
    MathUtils.rotate(pos, angle);
    pos.add(owner.getScreenPoints());
  }

  @Override
  public void update() {
    placeAtOwner();
    float deltaSecs = 1 / 60f;
    if (decaying) timeLeft -= deltaSecs;
    // Once expired, this explodes again on every update for as long as update keeps being called,
    // so the owner should remove it when isFinished is true.
    if (timeLeft <= 0) owner.cell.grid.terrain.level.shootAt(null, pos, false);
  }

  @Override
  public boolean isFinished() {
    return timeLeft <= 0;
  }

  @Override
  public HexEdge getOwner() {
    return owner;
  }

  @Override
  public boolean isActive() {
    return mirrored;
  }
}
