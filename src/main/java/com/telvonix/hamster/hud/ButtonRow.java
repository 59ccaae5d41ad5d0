/*
 * Lays out a row of Buttons and drives them every frame. addSegment builds each button as a bar
 * whose two ends sit symmetrically on either side of the row's centre. attach sends a bar toward
 * or away from its hidden place. update first recomputes the two arm vectors from the tilt in
 * updateSwing. It then eases each moving bar's ends along y and hands every bar both arms before
 * the bar handles the touch. The sets moving and hidden carry the state that attach leaves for
 * update.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.sound.SoundManager;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;

public class ButtonRow {

  public final float length;
  public final Array<Button> buttons = new Array<Button>();
  /**
   * Bars whose ends are still travelling after attach; a bar stays in this set until update sees
   * its start reach the target.
   */
  public final ObjectSet moving = new ObjectSet();
  /**
   * Bars currently sent to the hidden side; membership alone decides the target displacement that
   * update eases toward.
   */
  public final ObjectSet hidden = new ObjectSet();
  public final Vector2 upperArm = new Vector2();
  public final Vector2 lowerArm = new Vector2();
  /**
   * Horizontal reach of the upper arm before rotation, eased each frame toward the target chosen
   * in updateSwing.
   */
  public float swing;
  private final DisplayInfo display;
  private final float rowY;
  private final float gravityOffset;

  public ButtonRow(DisplayInfo display, float rowY, float m, float length) {
    this.display = display;
    this.rowY = rowY;
    // This always evaluates to 0, so a flipped row uses half the normal length.
    gravityOffset = 0f * m;
    this.length = length;
  }

  public Button addSegment(DisplayInfo display, float radius, float disp, TileSprite repr, TileSprite trailRepr, TileSprite armRepr, boolean facingRight, KeyState ks, float upperLen, float offset, SoundManager sm) {
    // Example: with disp 0.5, upperLen 1 and offset 0, armLen is 2; the ends sit at ±armLen.
    float armLen = (0.5f + disp) * upperLen * 2 + offset;
    Button bar = new Button(display, new Vector2(armLen, 0), new Vector2(-armLen, 0), radius, repr, trailRepr, armRepr, facingRight, ks, sm);
    buttons.add(bar);
    if (repr == null) bar.enabled = false;
    return bar;
  }

  public void attach(Button bar, boolean hide) {
    boolean currSide = hidden.contains(bar);
    // Returns without doing anything when the requested side already matches membership in
    // hidden.
    if (hide == currSide) return;

    // moving marks a bar as transitioning; update() removes it once the displacement arrives.
    moving.add(bar);
    if (hide) {
      hidden.add(bar);
    }  else {
      hidden.remove(bar);
    }
  }

  public void updateSwing(boolean flipped, float angle) {
    float normLen = display.virtualSize.x;
    boolean angleSide = angle > 0; 
    boolean swingSide = rowY > 0;
    // True when tilt and row lie on the same side of zero, e.g. angle 120 with rowY 0.5, or angle
    // -120 with rowY -0.5.
    boolean frontSide = angleSide == swingSide;
    float maxValue;
    if (flipped) {
      maxValue = MathUtils.sign(frontSide) * ((normLen + gravityOffset) / 2);
    } else if (MathUtils.abs(angle) < 90) {
      maxValue = 0;
    } else {
      maxValue = MathUtils.sign(frontSide) * normLen;
      // If the swing has the wrong sign it snaps straight to the target instead of easing across
      // zero.
      if (swing != 0 && (swing > 0) != (maxValue > 0)) {
        swing = maxValue;
      }
    }
    // Moves at most 0.2 per call.
    swing = MathUtils.moveTowards(swing, maxValue, 0.2f);
    // The upper arm is the row's point (swing, rowY) turned with the tilt, so the hand follows the
    // rotated HUD.
    upperArm.set(swing, rowY);
    MathUtils.rotate(upperArm, angle);
    // The lower arm takes the remainder of normLen opposite the swing, mirrored vertically.
    lowerArm.set(MathUtils.sign(swing > 0) * normLen - swing, -rowY);
    MathUtils.rotate(lowerArm, angle);
  }

  public void update(boolean flipped, float tilt, Vector2 pressPos, Vector2 touchPos, boolean touchesOn) {
    // Arms are refreshed before the loop so every bar gets this frame's arms in setHand.
    updateSwing(flipped, tilt);
    for (Button bar : buttons) {
      boolean isMoving = moving.contains(bar);
      if (isMoving) {
        boolean isHidden = hidden.contains(bar);
        float normSwing = display.virtualSize.y / 2;
        // Example: half the virtual height 1 and radius 0.2 give eSwing 1.3; subtracting rowY then
        // makes the target an offset from the row's own y.
        float eSwing = 1.5f * bar.radius + normSwing;
        float targetDisp = MathUtils.sign(rowY > 0) * eSwing - rowY;
        // A bar that is leaving hidden eases back to zero displacement.
        if (!isHidden) {
          targetDisp = 0;
        }
        bar.startPos.y = MathUtils.moveTowards(bar.startPos.y, targetDisp, 0.2f);
        // The end moves toward the opposite value to the start, so the bar's two ends part
        // vertically.
        bar.endPos.y = MathUtils.moveTowards(bar.endPos.y, -targetDisp, 0.2f);
        // The equality is exact, which holds because moveTowards reaches its target.
        if (bar.startPos.y == targetDisp) {
          moving.remove(bar);
        }
      }
      // Hands are set for every bar, moving or not, before its update reads the touch.
      bar.setHand(false, upperArm, tilt);
      bar.setHand(true, lowerArm, tilt);
      bar.update(pressPos, touchPos, touchesOn);
    }
  }
}
