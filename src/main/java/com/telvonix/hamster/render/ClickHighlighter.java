/*
 * Draws a pulsing, spinning marker at each target the player's planner offers, using one sprite
 * for ready targets and another for targets that are not ready. Door-type targets stay hidden
 * unless a door was picked for the level and round time has reached 7. onLevelStart picks that
 * door, the first one among the terrain lines, and only for light-type backgrounds. update drops
 * the pick once the door reports a positive length.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.physics.ActionType;
import com.telvonix.hamster.physics.Planner;
import com.telvonix.hamster.physics.Target;
import com.telvonix.hamster.fluid.level.LevelConfigBuilder;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.gait.Door;
import com.telvonix.mathutil.MathUtils;

public class ClickHighlighter {
  private final WorldRenderer renderer;
  private final TileSprite clickPosTexture;
  private final TileSprite clickPosDisabledTexture;
  private Door pressedItem;

  public ClickHighlighter(WorldRenderer renderer) {
    this.renderer = renderer;
    clickPosTexture = renderer.game.app.imageLoader.getSprite("postWater/clickPos");
    clickPosDisabledTexture = renderer.game.app.imageLoader.getSprite("postWater/clickPosDisabled");
  }

  /**
   * The picked door is released once its length turns positive. With nothing picked, the method
   * returns at once.
   */
  private void resetIfFinished() {
    if (pressedItem == null) return;
    boolean done = pressedItem.getLength() > 0;
    if (!done) return;
    pressedItem = null;
  }

  public void update() {
    resetIfFinished();
  }

  public void onLevelStart(int backgroundIndex) {
    // Every new level drops the previous selection, even when it is not a light type.
    pressedItem = null;
    if (LevelConfigBuilder.isLightType(backgroundIndex)) {
      Array<Wall> items = renderer.game.round.terrain.lines;
      // Only the first door in level order is taken.
      for (Wall item : items) {
        if (item.isDoor()) {
          pressedItem = item.getDoor();
          return;
        }
      }
    }
  }

  public void draw() {
    Planner planner = renderer.game.round.player.planner;
    float p = renderer.game.round.time;
    // c changes with round time and drives the size pulse below. The 0.1 factor keeps the pulse
    // within a tenth of the base size for each unit of c.
    float c = MathUtils.sinOfTurn(p, 1.5f);
    Array<Target> teleTargets = planner.candidates;
    for (Target target : teleTargets) {
      if (target.action == ActionType.DOOR) {
        // Both conditions must hold before a DOOR target is drawn: a door is picked and round time
        // is at least 7. Other action types are always drawn.
        if (pressedItem == null || p < 7) continue;
      }
      renderer.setColor(target.ready ? Color.WHITE : Color.WHITE);
      TileSprite texture = target.ready ? clickPosTexture : clickPosDisabledTexture;
      // Worked example: c = 1 gives sc = 1.1 and size = 0.575 × 1.1 × 2 = 1.265. c = 0 gives 1.15.
      float sc = 1f + c*.1f;
      float size = .575f*sc*2;
      // The rotation is 45 times the round time, so every marker turns at the same rate and in
      // step.
      renderer.drawSprite(texture, target.position, size, p*45);
    }
    renderer.setColor(Color.WHITE);
  }
}
