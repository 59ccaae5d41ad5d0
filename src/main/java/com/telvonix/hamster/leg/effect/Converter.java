/*
 * Each update places the emission point 0.3 units from the owner edge's screen point, at right
 * angles to the edge, and then emits. emit turns flow into a whole number of particles per frame
 * of 1/60 s, keeping the remainder in spawnAccumulator. It adds each jittered particle, with the
 * poison value, to the level's particle store.
 */
package com.telvonix.hamster.leg.effect;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.MathUtils;

/**
 * Emits water at 0.3 units to one side of the owner edge; the side depends on active.
 */
public class Converter implements Effect {
  public final HexEdge owner;
  public final boolean active;
  public float flow;
  public final Vector2 pos = new Vector2();
  public float angle;
  /**
   * Part of a particle owed from earlier frames; after a frame that emits, it lies between 0 and
   * 1.
   */
  public float spawnAccumulator;
  public final float poison;


  public Converter(HexEdge owner, boolean active, float flow, float poison) {
    this.owner = owner;
    this.active = active;
    this.flow = flow;
    this.poison = poison;
  }

  private void placeAtOwner() {
    pos.set(0.3f, 0);
    angle = owner.getAngle() + MathUtils.sign(active) * 90;
    MathUtils.rotate(pos, angle);
    pos.add(owner.getScreenPoints());
  }

  @Override
  public void update() {
    placeAtOwner();
    emit();
  }

  public void emit() {
    // flow is set only in the constructor and never drained here, so the emission rate stays
    // constant.
    if (flow <= 0) return;
    float deltaSecs = 1 / 60f;
    PhysicsWorld level = owner.cell.grid.terrain.level;
    // A point inside solid terrain emits nothing and adds nothing to the accumulator either.
    if (level.isSolidAt(pos)) return;
    // fractional particles carry over to the next frame
    spawnAccumulator += flow / 0.012656251f * deltaSecs;
    int count = (int) spawnAccumulator;
    if (count <= 0) return;
    spawnAccumulator -= count;
    for (int i = 0; i < count; i++) {
      Vector2 p = new Vector2(pos);
      float maxDeviation = 0.056250002f;
      // Each particle is jittered independently by up to 0.05625 on each axis.
      p.x += com.telvonix.mathutil.MathUtils.random(-1f, 1f) * maxDeviation;
      p.y += com.telvonix.mathutil.MathUtils.random(-1f, 1f) * maxDeviation;
      level.parts.addPart(true, p, Vector2.Zero, poison);
    }
  }

  @Override
  public boolean isFinished() {
    // Never finishes, so it emits for as long as its owner keeps updating it.
    return false;
  }

  @Override
  public HexEdge getOwner() {
    return owner;
  }

  @Override
  public boolean isActive() {
    return active;
  }
}
