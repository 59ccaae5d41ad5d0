/*
 * Draws a row of icon slots that fills up or empties one slot at a time toward a chosen index.
 * selectIndex() is called each frame: animateTo() advances a timer by 1/60 per call and changes
 * currentIndex, and updateAlpha() fades the row. draw() lays out the slots and then lets
 * drawAnim() draw the moving slot at the position it recorded.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.render.GfxUtils;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;

public class ListRow {
  private final Game owner;
  public final TileSprite iconSprite;
  public final TileSprite bgSprite;
  public final TileSprite effectSprite;
  public final Vector2 iconPos;
  private final int maxIndex;
  private final boolean flipOffset;
  private final float spacing;
  public final float size;
  private float animTime;
  public int currentIndex;
  public boolean movingForward;
  private final boolean fadesWhenIdle;
  public float alpha;
  private static final Vector2 tmpPos = new Vector2();
  private static final Vector2 tmpSelectedPos = new Vector2();

  public ListRow(Game owner, String atlasPrefix, Vector2 iconPos, float size, boolean flipOffset, boolean fadesWhenIdle, int maxIndex, float spacing) {
    this.owner = owner;
    this.iconSprite = owner.imageLoader.getSprite(atlasPrefix + "RowIcon");
    // With maxIndex 0 there are no background slots, so no background sprite is loaded and draw()
    // shows only the filled icons.
    this.bgSprite = maxIndex == 0 ? null : owner.imageLoader.getSprite(atlasPrefix + "RowBg");
    this.effectSprite = owner.imageLoader.getSprite(atlasPrefix + "RowEff");
    this.iconPos = new Vector2(iconPos);
    this.size = size;
    this.flipOffset = flipOffset;
    this.fadesWhenIdle = fadesWhenIdle;
    this.maxIndex = maxIndex;
    this.spacing = spacing;
    alpha = 1;
  }

  private void updateAlpha() {
    float alphaAim = fadesWhenIdle && animTime <= 0 ? 0 : 1;
    alpha = MathUtils.moveTowards(alpha, alphaAim, PhysicsWorld.scaleByStep(1f, 0.75f));
  }

  private void drawAnim(SpriteBatch sb, float offset) {
    if (animTime <= 0) return;
    float endDuration = movingForward ? 0.25f : 1.5f;
    float startDuration = 0.75f;
    final float suckDist = 23f;
    final float shaking = 15;
    // Backward steps shake for 1.5 s. sinOfTurn(t, 2/1.5) gives 360*t*4/3 degrees, which is two
    // full swings over that time.
    float shift = movingForward ? offset : offset + shaking * MathUtils.sinOfTurn(animTime, 2f / endDuration);
    float progress = MathUtils.clamp(animTime / endDuration, 0, 1);
    float emptyProgress = MathUtils.clamp((animTime - endDuration) / startDuration, 0, 1);
    // Forward example: animTime 0.125 gives progress 0.5, so the icon is drawn at twice its size
    // and half its alpha, reaching normal size at 0.25 s. Backward: after 1.5 s, emptyProgress
    // grows over 0.75 s while the icon shrinks and fades to nothing.
    float scale = movingForward ? 1 + (1 - progress) * 2 : 1 - emptyProgress;
    float alpha = this.alpha * (movingForward ? progress : (1 - emptyProgress));
    GfxUtils.setAlpha(sb, alpha);
    iconSprite.draw(sb, tmpSelectedPos, 2 * size * scale, shift);
    if (0 < emptyProgress) {
      float shift2 = suckDist * size * emptyProgress;
      tmpSelectedPos.x -= shift2;
      effectSprite.setFlip(true, false);
      effectSprite.draw(sb, tmpSelectedPos, 2 * size, 0);
      tmpSelectedPos.x += 2 * shift2;
      effectSprite.setFlip(false, false);
      effectSprite.draw(sb, tmpSelectedPos, 2 * size, 0);
    }
  }

  public void jumpTo(int index) {
    currentIndex = index;
    animTime = 0;
  }

  public void draw(SpriteBatch sb) {
    float offset = flipOffset ? size * MathUtils.SIN_60 : 0;
    GfxUtils.setAlpha(sb, alpha);
    float maxIdx = MathUtils.max((float) (currentIndex + 1), maxIndex);
    float startPos = 0;
    float halfStep = 0;
    float animShift = 0;
    // Slots fan out from iconPos with x offsets 0, -step, +step, -2step, +2step, and so on, where
    // step is size or 2*size. The vertical offset flips sign once per pair, and halfStep
    // alternates between -spacing and +spacing.
    for (int i = 0; i < maxIdx; i++) {
      tmpPos.set(iconPos).add(startPos, offset);
      if (i == currentIndex) {
        tmpSelectedPos.set(tmpPos);
        animShift = halfStep;
      }
      // While a backward step is still shaking, drawAnim draws this slot, so the static icon is
      // skipped here.
      boolean empty = i == currentIndex && !movingForward && 0 < animTime && animTime < 1.5f;
      if (!empty) {
        TileSprite spr = i < currentIndex ? iconSprite : (i < maxIndex ? bgSprite : null);
        if (spr != null) spr.draw(sb, tmpPos, 2 * size, halfStep);
      }
      if (startPos >= 0) {
        startPos += (flipOffset ? 1 : 2) * size;
        offset *= -1;
        halfStep = spacing;
      }
      halfStep *= -1;
      startPos *= -1;
    }
    // This must follow the loop, because the loop sets tmpSelectedPos and animShift for the
    // current slot.
    drawAnim(sb, animShift);
    GfxUtils.setWhite(sb);
  }

  public void selectIndex(int index) {
    animateTo(index);
    updateAlpha();
  }

  public void animateTo(int index) {
    if (animTime > 0) {
      animTime += 1f / 60;
      // Forward steps end at 1 s and only then increase currentIndex. Backward steps decrease it
      // as they start and end at 2.25 s. Each animation moves one slot, so reaching an index
      // several slots away takes repeated animations.
      if (animTime >= (movingForward ? 0.25f : 1.5f)) {
        owner.soundManager.playRowStep(this);
      }
      if (animTime >= (movingForward ? 1f : 2.25f)) {
        animTime = 0;
        if (movingForward) currentIndex++;
      }
    } else {
      if (currentIndex != index) {
        movingForward = currentIndex < index;
        animTime = 1f / 60;
        if (!movingForward) currentIndex--;
      }
    }
  }
}
