/*
 * Each frame, update eases shown toward the player's energy as a fraction of the round's maximum,
 * and fades alpha in while shown is below 1. draw then lays DOTS sprites in a line at rowY, turned
 * with the HUD tilt.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.mathutil.MathUtils;

/**
 * Breath meter: once the hamster has used part of its energy (lungs, under water), a row of dots
 * under the top buttons shows how much is left. It fades in while energy is short and out again
 * when energy is full.
 */
public class Meter {
  public static final int DOTS = 10;
  public static final float DOT_SIZE = 0.1f;
  public final HudScene owner;
  public final TileSprite dot;
  public final Vector2 position = new Vector2();
  public final Color color = new Color(Color.WHITE);
  /**
   * Shown energy fraction, following the real one by at most 0.02 per frame.
   */
  public float shown;
  /**
   * Overall opacity of the row, from 0 to 1 in steps of 0.05; at 0, draw skips everything.
   */
  public float alpha;
  private final float rowY;

  public Meter(HudScene owner) {
    this.owner = owner;
    dot = owner.game.app.imageLoader.getSprite("ui/scene/iScuba");
    Vector2 vs = owner.game.app.displayInfo.virtualSize;
    // Below the top row of buttons, which are at most 0.22 tall.
    rowY = vs.y / 2 - 0.22f * 2 - DOT_SIZE;
    reset();
  }

  public void reset() {
    shown = 1;
    alpha = 0;
  }

  public void update() {
    HamsterPlayer player = owner.game.round.player;
    float max = owner.game.round.settings.maxEnergy;
    // A round with no positive maximum counts as full, so the division never runs with zero.
    float fraction = max > 0 ? MathUtils.clamp(player.energy / max, 0, 1) : 1;
    shown = MathUtils.moveTowards(shown, fraction, 0.02f);
    alpha = MathUtils.moveTowards(alpha, shown < 1 ? 1 : 0, 0.05f);
  }

  public void draw() {
    if (alpha <= 0) return;
    float filled = shown * DOTS;
    for (int i = 0; i < DOTS; i++) {
      // Dots fill from the left; the one partly filled is drawn partly bright, empty ones faint.
      float fill = MathUtils.clamp(filled - i, 0, 1);
      // Example: shown 0.35 gives filled 3.5. Dots 0 to 2 are full, dot 3 gets fill 0.5 and so
      // 62.5% of alpha, and dots 4 to 9 get 25%.
      color.a = alpha * (0.25f + 0.75f * fill);
      owner.setColor(color);
      // Example: dot 0 of ten sits at -4.5 * 0.1 = -0.45 and dot 9 at 0.45, so the row is centred
      // on x 0.
      position.set((i - (DOTS - 1) / 2f) * DOT_SIZE, rowY);
      MathUtils.rotate(position, owner.tilt);
      owner.drawSprite(dot, position, DOT_SIZE, owner.tilt);
    }
    owner.setColor(Color.WHITE);
  }
}
