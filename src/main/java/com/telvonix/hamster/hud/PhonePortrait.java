/*
 * Draws a blinking hint while isShown holds. With the wheel enabled it draws the tutorial arrow
 * beside the wheel; otherwise it draws a phone placed by the owner's tilt, with an overlay turning
 * toward 60. While ringTimer is positive and the wheel is enabled, the hint shows without any
 * level check. Otherwise it needs visible, which refreshShown sets from the level, and the level
 * must be dangerous at the current round time.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.fluid.level.LevelConfigBuilder;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;

public class PhonePortrait {
  public final HudScene owner;
  public final TileSprite phoneFrame;
  public final TileSprite phoneRotFrame;
  public final Vector2 position = new Vector2();
  public final Color color = new Color(Color.WHITE);
  public final float scale;
  public boolean visible;
  public float ringTimer;
  private final float restY;


  public PhonePortrait(HudScene owner) {
    this.owner = owner;
    phoneFrame = owner.game.app.imageLoader.getSprite("ui/scene/portraits/phone");
    phoneRotFrame = owner.game.app.imageLoader.getSprite("ui/scene/portraits/phoneRot");
    Vector2 vs = owner.game.app.displayInfo.virtualSize;
    float stripWidth = vs.x / 2f;
    scale = 0.35f;
    float normCenter = -stripWidth - scale;
    float rotCenter = -vs.y / 2f + owner.menuButton.radius * 2f + (scale + 0.04f);
    // restY takes whichever of the two candidate heights is greater.
    restY = MathUtils.max(normCenter, rotCenter);
  }

  public void update() {
    if (!isShown()) return;
    float blinkTime;
    boolean ringing = ringTimer > 0;
    if (ringing) {
      // While ringing, blinkTime is 4 minus the remaining ringTimer. Otherwise it counts from 2.5
      // s into the round.
      blinkTime = 4 - ringTimer;
    } else {
      blinkTime = owner.game.round.time - 2.5f;
    }
    float period = 1;
    float blinkRate = 1/1f;
    float blinkPhase = blinkTime % period;
    // A triangle wave: alpha goes 0 to 1 to 0 over each 1 s period. Example: blinkPhase 0.75
    // gives 1.5, mirrored to 0.5.
    float transparency = blinkPhase * blinkRate * 2;
    // Triangle wave: alpha goes 0 to 1 to 0 over each 1 s period, e.g. phase 0.25 gives 0.5 and
    // phase 0.75 gives 1.5, mirrored to 0.5.
    if (1 < transparency) transparency = 2 - transparency;

    if (owner.game.app.playerState.wheelEnabled) {
      color.a = transparency;
      boolean rising = true;
      if (ringing) {
        float maxA = 1;
        float n = blinkTime / maxA;
        // While ringing, the arrow direction alternates each whole second: even seconds give
        // rising, odd seconds flip it.
        float remainder = (int) n % 2;
        rising = remainder == 0;
      } else {
        float betterAngle = MathUtils.normalizeAngle(60 - owner.wheel.wheelSpin);
        rising = betterAngle > 0;
        // Alpha fades as the wheel spin nears 60 and is at full strength once it is 20 or more
        // away; the sign of the difference picks the arrow side.
        color.a *= MathUtils.min(MathUtils.abs(betterAngle) / 20, 1);
      }
      // The arrow slides out from 0.4 to 0.6 over the first 0.4 s of each period, then holds
      // there.
      float normScale = MathUtils.min(2.5f * blinkPhase * blinkRate, 1);
      owner.setColor(color);
      position.set(MathUtils.sign(rising) * (0.4f + 0.2f * normScale), owner.wheel.wheelPos.y);
      owner.tutArrow.setFlip(!rising, false);
      owner.drawSprite(owner.tutArrow, position, 0.4f, 0);
      owner.setColor(Color.WHITE);
      return;
    }

    float rotSpeed = 60;

    float betterAngle = MathUtils.normalizeAngle(60 - owner.tilt);
    // The overlay turns from the tilt toward 60 by a step of 150 times blinkPhase, e.g. 75 at
    // phase 0.5.
    float spriteAngle = MathUtils.approachAngle(owner.tilt, 60, 2.5f * blinkPhase * blinkRate * rotSpeed);
    boolean rotRealRight = betterAngle > 0;
    color.a = transparency * MathUtils.min(MathUtils.abs(betterAngle) / 20, 1);
    owner.setColor(color);

    position.set(0, restY);
    // The rest point is rotated by the tilt, so the phone follows the owner's rotation.
    MathUtils.rotate(position, owner.tilt);
    phoneRotFrame.setFlip(!rotRealRight, false);
    owner.drawSprite(phoneRotFrame, position, 2 * scale, spriteAngle);
    owner.setColor(Color.WHITE);
    // The phone frame is drawn after the color reset, so only the overlay blinks.
    owner.drawSprite(phoneFrame, position, 2 * scale, owner.tilt);
  }

  public void tick(boolean touchesOn) {
    if (ringTimer > 0) {
      // Each call takes one 60 Hz frame off the timer.
      ringTimer -= 1f / 60;
    }
  }

  public boolean isShown() {
    if (ringTimer > 0 && owner.game.app.playerState.wheelEnabled) return true;
    if (!visible) return false;
    if (!LevelConfigBuilder.isDangerous(owner.game.level, owner.game.round.time)) return false;
    return true;
  }

  public void refreshShown() {
    visible = LevelConfigBuilder.isHeavyCell(owner.game.level);
  }
}
