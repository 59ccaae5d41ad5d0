/*
 * Carries the hamster's body to a target point after a short wait, advancing one 60 Hz frame per
 * update call and setting done on arrival; GameSession calls update in place of the physics step
 * until then.
 */
package com.telvonix.hamster.control;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.mathutil.MathUtils;

public class ReturnAnimation {
  public final GameSession owner;
  public final Vector2 target;
  public final Vector2 current;
  public boolean done;
  public float timer;

  public ReturnAnimation(GameSession owner, Vector2 target) {
    this.owner = owner;
    this.target = target;
    this.current = new Vector2();
    this.timer = 1;
  }

  public void update() {
    if (timer > 0) {
      // The timer starts at 1 and loses 1/60 per call, so about 60 calls pass before the body
      // moves.
      timer -= 0.016666668f;
      return;
    }
    HamsterPlayer player = owner.round.player;
    current.set(player.body.position);
    // Moves at most 5/60 per call, so a target 2 units away needs 24 calls.
    MathUtils.moveTowards(current, target, 0.016666668f * 5);
    player.body.moveTo(current, player.body.angle);
    if (current.equals(target)) {
      done = true;
      player.exploded = false;
    }
    owner.worldRenderer.heroRenderer.update();
  }
}
