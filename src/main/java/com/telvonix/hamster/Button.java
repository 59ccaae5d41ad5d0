/*
 * Draws a touch button at up to two hand positions and turns touches and key presses into a
 * one-frame click. setHand derives each hand from its anchor and marks a missing hand with NaN x,
 * which hasPosition, isNear and the draw methods all check. update() runs once per frame:
 * updatePress clears the per-frame flags, re-arms the button when a key or touch press starts, and
 * sets clicked on the release frame; glowTime then advances a pulse that drawHand reads for its
 * highlight alpha. drawHand picks the sprite from overrideSprite, selected and altSide and tints
 * unusable buttons blue.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.render.GfxUtils;
import com.telvonix.hamster.sound.SoundManager;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;

/**
 * An on-screen button, drawn at up to two positions (its hands). It is pressed by touching near a
 * hand or by an optional key, and reports a click when the press is released.
 */
public class Button {
  public static final Color BLUE_TINT = new Color(0.64f, 0.7f, 1, 1);
  private static final Color HIGHLIGHT = new Color(1, 1, 1, 1);

  /**
   * The anchors are held by reference; a hand is recomputed only when setHand is called, so moving
   * an anchor needs another setHand call.
   */
  public final Vector2 startPos;
  public final Vector2 endPos;
  public final Vector2 leftPos;
  public final Vector2 rightPos;
  public final float radius;
  public final TileSprite normalSprite;
  public final TileSprite selectedSprite;
  public TileSprite altSprite;

  public final TileSprite overrideSprite;
  public final KeyState key;
  public boolean facingRight;
  public String label;
  public final DisplayInfo displayInfo;
  public boolean active = true;
  public boolean enabled = true;
  public boolean selected;
  public final SoundManager soundManager;
  public boolean altSide;
  public float glowTime;
  /**
   * armed stays set across frames until the next key or touch press starts; pressed, wasPressed
   * and clicked are rewritten on every update.
   */
  public boolean armed;
  public boolean pressed;
  public boolean wasPressed;
  public boolean clicked;
  /**
   * When false the hand is not drawn; it still takes touches and its key.
   */
  public boolean showFrame = true;

  public Button(DisplayInfo displayInfo, Vector2 startPos, Vector2 endPos, float radius, TileSprite normalSprite, TileSprite selectedSprite, TileSprite overrideSprite, boolean facingRight, KeyState key, SoundManager soundManager) {
    this.startPos = startPos;
    this.endPos = endPos;
    this.displayInfo = displayInfo;
    this.leftPos = new Vector2();
    this.rightPos = new Vector2();
    this.radius = radius;
    this.normalSprite = normalSprite;
    this.selectedSprite = selectedSprite;
    this.overrideSprite = overrideSprite;
    this.facingRight = facingRight;
    this.key = key;
    this.soundManager = soundManager;
    label = "";
    // A null anchor leaves that hand without a position, marked by NaN x. Otherwise the hand
    // starts at its anchor with zero offset and angle.
    setHand(false, startPos == null ? null : Vector2.Zero, 0);
    setHand(true, endPos == null ? null : Vector2.Zero, 0);
  }

  /**
   * Pulses between 0.4 and 0 with a period of about 1.5 s, because sinOfTurn at 0.33 turns per
   * second goes through |sin| twice per turn.
   */
  public static float fadeAlpha(float glowTime) {
    return 0.4f * (1 - MathUtils.abs(MathUtils.sinOfTurn(glowTime, 0.33f)));
  }

  private boolean isNearAnyHand(Vector2 touchPos) {
    return isNear(leftPos, touchPos) || isNear(rightPos, touchPos);
  }

  private boolean isNear(Vector2 handPos, Vector2 point) {
    // The test is strict, so a touch exactly radius away is outside; a hand with NaN x is never
    // near.
    return hasPosition(handPos) && point.dst(handPos) < radius;
  }

  private boolean hasPosition(Vector2 pos) {
    // Only x is checked, because setHand marks a hidden hand by setting x alone to NaN.
    return !Float.isNaN(pos.x);
  }

  public void drawLabels(SpriteBatch spriteBatch, BitmapFont font) {
    if (!active) return;
    // The label is shifted by 0.65 of half the hand size, downward when facing left.
    final float yShift = handSize() / 2 * 0.65f * MathUtils.sign(facingRight);
    if (hasPosition(leftPos)) {
      GfxUtils.drawText(spriteBatch, font, label, leftPos.x, leftPos.y + yShift, radius * 2, 1, null);
    }
    if (hasPosition(rightPos)) {
      GfxUtils.drawText(spriteBatch, font, label, rightPos.x, rightPos.y + yShift, radius * 2, 1, null);
    }
  }

  public void drawHands(SpriteBatch spriteBatch, TileSprite sprite) {
    float handSize = handSize();
    if (hasPosition(leftPos)) sprite.draw(spriteBatch, leftPos, handSize, 0);
    if (hasPosition(rightPos)) sprite.draw(spriteBatch, rightPos, handSize, 0);
  }

  /**
   * The parameter active only decides whether the button draws as usable; the field this.active
   * hides the button entirely.
   */
  public void drawHand(SpriteBatch spriteBatch, boolean active) {
    if (!this.active || !showFrame) return;
    // overrideSprite wins. Otherwise a selected button uses altSprite or selectedSprite, and an
    // unselected one normalSprite.
    TileSprite sprite = overrideSprite != null ? overrideSprite : (selected ? (altSide ? altSprite : selectedSprite) : normalSprite);
    boolean usable = active && enabled;
    // With no override, a button that is inactive or not enabled is drawn blue-tinted. The color
    // is reset to Color.WHITE afterward so later draws are untinted.
    boolean tinted = !usable && overrideSprite == null;
    if (tinted) spriteBatch.setColor(BLUE_TINT);
    drawHands(spriteBatch, sprite);
    if (tinted) spriteBatch.setColor(Color.WHITE);
    // The highlight is drawn only when the button can be clicked, or an override exists, and it is
    // pressed or glowing.
    if ((!usable && overrideSprite == null) || (!(glowTime > 0) && !pressed)) return;
    // HIGHLIGHT is a shared static, so its alpha is rewritten on every draw.
    HIGHLIGHT.a = pressed ? 0.6f : fadeAlpha(glowTime);
    spriteBatch.setColor(HIGHLIGHT);
    GfxUtils.setBlend(spriteBatch, true);
    drawHands(spriteBatch, sprite);
    spriteBatch.setColor(Color.WHITE);
    GfxUtils.setBlend(spriteBatch, false);
  }

  /**
   * A null offset hides the hand. Otherwise the hand is the anchor rotated by angle plus offset,
   * written into the existing vector.
   */
  public void setHand(boolean right, Vector2 offset, float angle) {
    Vector2 res = right ? rightPos : leftPos;
    if (offset == null) {
      res.x = Float.NaN;
    } else {
      Vector2 anchor = right ? endPos : startPos;
      MathUtils.rotateInto(anchor, angle, offset, res);
    }
  }

  public void update(Vector2 touchPos, Vector2 handPos, boolean fire) {
    updatePress(touchPos, handPos, fire);
    // The timer only advances once started and assumes a fixed 60 steps per second.
    if (glowTime > 0) glowTime += 1 / 60f;
  }

  /**
   * Per-frame flags are cleared first, so clicked is true for only one frame, on release.
   */
  private void updatePress(Vector2 touchPos, Vector2 handPos, boolean fire) {
    wasPressed = pressed;
    pressed = false;
    clicked = false;
    fire = fire && active && enabled;
    // The start of a key press arms the button only when it may fire.
    if (key != null && key.isJustPressed()) armed = fire;
    // A touch started away from both hands disarms the button, even when the key had armed it.
    if (displayInfo.leftTouch.isJustPressed()) armed = fire && isNearAnyHand(touchPos);
    if (!armed) return;
    // While the key is held or was just released the key decides, and touches are ignored.
    if (key != null && key.isDownOrJustReleased()) {
      pressed = key.down;
      if (key.isJustReleased()) {
        clicked = true;
        soundManager.playBtnPressed();
      }
    } else {
      // wasDown covers the release frame, when isDown is already false but the lift must still
      // count.
      if ((displayInfo.leftTouch.wasDown || displayInfo.leftTouch.isDown) && isNearAnyHand(touchPos)) {
        pressed = displayInfo.leftTouch.isDown;
        // wasPressed requires that the touch was over a hand on the previous frame, so sliding
        // onto a hand and lifting does not click.
        if (wasPressed && displayInfo.leftTouch.isJustReleased()) {
          clicked = true;
          soundManager.playBtnPressed();
        }
      }
    }
  }

  /**
   * selected splits a click into two outcomes, so a caller can use the button as a toggle.
   */
  public boolean isClickedSelected() {
    return clicked && selected;
  }

  public boolean isClickedUnselected() {
    return clicked && !selected;
  }

  public float handSize() {
    // Slightly smaller than the diameter, so with radius 0.5 the size is 0.96.
    return 2 * radius - 0.04f;
  }

}
