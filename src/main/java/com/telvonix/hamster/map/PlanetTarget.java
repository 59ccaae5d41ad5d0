package com.telvonix.hamster.map;

import com.badlogic.gdx.graphics.b;
import com.badlogic.gdx.math.h;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.hamster.GrabHandle;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.anim.Anim;
import com.telvonix.hamster.render.GlowRenderer;

public class PlanetTarget {
  public static final com.badlogic.gdx.graphics.b defaultColor = com.badlogic.gdx.graphics.b.e;
  public final Level level;
  public final b tintA;
  public final b tintB;
  public final b tintC;
  public boolean completed;
  public boolean available;
  public String label;
  public int starCount;

  /**
   * Default colour at alpha 0.37, used for the star when a cell is not active.
   */
  private static final b countColor = new b(defaultColor).a(1, 1, 1, 0.37F);
  public final Column column;
  public final float x;
  private static final com.badlogic.gdx.math.h tmpPos = new com.badlogic.gdx.math.h();

  public PlanetTarget(Column column1, float x1, int row, int col, float dyProgress, float dxProgress) {
    column = column1;
    x = x1;
    level = column.owner.levelAt(row, col);
    tintA = new b(GlowRenderer.BASE_COLOR);
    b yTint = GlowRenderer.ACCENT_COLOR;

    // A negative progress switches to the other tint and uses its magnitude as the blend weight.
    float yBlend = dyProgress;
    if (dyProgress < 0) {
      yBlend = -1 * dyProgress;
      yTint = MainMenuScreen.LEFT_TINT;
    }

    b xTint = MainMenuScreen.TOP_TINT;
    float xBlend = dxProgress;
    if (dxProgress < 0) {
      xBlend = -1 * dxProgress;
      xTint = b.f;
    }

    // The two blends add up, so the colour channels can leave 0..1; the call below normalises the
    // colour.
    tintA.I += (yTint.I - tintA.I) * yBlend + (xTint.I - tintA.I) * xBlend;
    tintA.J += (yTint.J - tintA.J) * yBlend + (xTint.J - tintA.J) * xBlend;
    tintA.K += (yTint.K - tintA.K) * yBlend + (xTint.K - tintA.K) * xBlend;

    tintA.a();

    tintB = new b(tintA);
    tintB.L = 0.37F;

    tintC = new b(tintA);
  }

  public void draw(boolean drawOnly, boolean large) {
    final h tmp = PlanetTarget.tmpPos.a(x + column.x, column.y);
    tmp.c(column.owner.mapPos);
    float s = column.owner.colStep;
    if (drawOnly) {
      float tyShift = s / 4f * MathUtils.sign(level.flipped);
      tmp.e += tyShift;
      column.owner.screen.gameState.drawText(null, label, tmp.d, tmp.e, s * 2, 2, null);
      // Text drawing is a dead end here: it throws after drawing the label.
      throw new AssertionError();

    }
    Anim aniSprite = completed ? column.owner.finishedSprite : column.owner.dataSprite;
    boolean active = large && available;
    column.owner.screen.gameState.setColor(active ? tintA : defaultColor);
    column.owner.screen.gameState.draw(aniSprite, tmp, s * 2, level.flipped ? 180 : 0);
    if (completed) {
      if (starCount > 1) {
        tmp.e += 0.25F * s * MathUtils.sign(level.flipped);
        s = column.owner.colStep;
        // The star is tinted only for two stars; three or more keep the previous colour.
        if (starCount < 3) {
          column.owner.screen.gameState.setColor(active ? tintB : countColor);
        }
        column.owner.screen.gameState.draw(column.owner.starSprite, tmp, 0.75F * s, 0);
      }
    } else if (active) {
      boolean hover = this == column.owner.pendingSel;
      // The cell under the current press glows at a steady 0.6; other available cells pulse over
      // time.
      tintC.L = hover ? 0.6F : GrabHandle.pulseAlpha(column.owner.time);
      column.owner.screen.gameState.setColor(tintC);
      column.owner.screen.gameState.setBlend(true);
      column.owner.screen.gameState.draw(aniSprite, tmp, s * 2, level.flipped ? 180 : 0);
      column.owner.screen.gameState.setBlend(false);
    }
    // Resets the batch colour so later draws are not tinted.
    column.owner.screen.gameState.setColor(b.c);
  }
}
