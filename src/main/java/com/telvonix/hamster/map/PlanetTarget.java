/*
 * Holds one map cell's level, completion and availability state, and works out its tint once from
 * its position on the map. It draws the cell relative to its column and the owner's scroll offset,
 * either as a label or as a sprite with optional star and pulse overlays.
 */
package com.telvonix.hamster.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.render.ColorPalette;
import com.telvonix.hamster.render.GlowRenderer;

public class PlanetTarget {
  public static final Color defaultColor = Color.GRAY;
  public final Level level;
  public final Color tintA;
  public final Color tintB;
  public final Color tintC;
  public boolean completed;
  public boolean available;
  public String label;
  public int starCount;

  /**
   * This is white at 0.37 alpha; set overwrites the gray that is copied first.
   */
  private static final Color countColor = new Color(defaultColor).set(1, 1, 1, 0.37F);
  public final Column column;
  public final float x;
  /**
   * One scratch vector is shared by every instance for its draw position.
   */
  private static final Vector2 tmpPos = new Vector2();

  public PlanetTarget(Column column, float x, int colIdx, int cellIdx, float dyProgress, float dxProgress) {
    this.column = column;
    this.x = x;
    level = column.owner.levelAt(colIdx, cellIdx);
    tintA = new Color(GlowRenderer.lightColor);
    Color yTint = GlowRenderer.outlineColor;

    float yBlend = dyProgress;
    if (dyProgress < 0) {
      yBlend = -1 * dyProgress;
      yTint = ColorPalette.SHADOW;
    }

    Color xTint = ColorPalette.GLOW;
    float xBlend = dxProgress;
    if (dxProgress < 0) {
      xBlend = -1 * dxProgress;
      xTint = Color.DARK_GRAY;
    }

    // Both blends start from the same light colour and are added together, so the result can leave
    // the 0 to 1 range, and clamp brings it back. The middle cell of row 15 gets 0 and 0 and keeps
    // the light colour, while its first cell gets -1 and blends fully to SHADOW.
    tintA.r += (yTint.r - tintA.r) * yBlend + (xTint.r - tintA.r) * xBlend;
    tintA.g += (yTint.g - tintA.g) * yBlend + (xTint.g - tintA.g) * xBlend;
    tintA.b += (yTint.b - tintA.b) * yBlend + (xTint.b - tintA.b) * xBlend;

    tintA.clamp();

    tintB = new Color(tintA);
    tintB.a = 0.37F;

    tintC = new Color(tintA);
  }

  public void draw(boolean labelOnly, boolean highlight) {
    final Vector2 tmp = PlanetTarget.tmpPos.set(x + column.x, column.y);
    tmp.add(column.owner.mapPos);
    float s = column.owner.colStep;
    if (labelOnly) {
      float tyShift = s / 4f * MathUtils.sign(level.flipped);
      tmp.y += tyShift;
      column.owner.screen.gameState.drawText(column.owner.screen.gameState.game.fonts.smallFont, label, tmp.x, tmp.y, s * 2, 2, null);
      return;

    }
    TileSprite aniSprite = completed ? column.owner.finishedSprite : column.owner.dataSprite;
    boolean active = highlight && available;
    column.owner.screen.gameState.setColor(active ? tintA : defaultColor);
    column.owner.screen.gameState.draw(aniSprite, tmp, s * 2, level.flipped ? 180 : 0);
    if (completed) {
      // Stars appear only from a count of 2: a count of 2 uses the 0.37 alpha tints, and higher
      // counts keep the cell's current colour.
      if (starCount > 1) {
        tmp.y += 0.25F * s * MathUtils.sign(level.flipped);
        s = column.owner.colStep;
        if (starCount < 3) {
          column.owner.screen.gameState.setColor(active ? tintB : countColor);
        }
        column.owner.screen.gameState.draw(column.owner.starSprite, tmp, 0.75F * s, 0);
      }
    } else if (active) {
      boolean hover = this == column.owner.pendingSel;
      // The pending selection gets a steady 0.6 alpha; other available cells pulse with time
      // through Button.fadeAlpha, drawn additively over the base sprite.
      tintC.a = hover ? 0.6F : Button.fadeAlpha(column.owner.time);
      column.owner.screen.gameState.setColor(tintC);
      column.owner.screen.gameState.setBlend(true);
      column.owner.screen.gameState.draw(aniSprite, tmp, s * 2, level.flipped ? 180 : 0);
      column.owner.screen.gameState.setBlend(false);
    }
    column.owner.screen.gameState.setColor(Color.WHITE);
  }
}
