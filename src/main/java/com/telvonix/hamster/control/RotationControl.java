/*
 * Keeps angle, the desired world rotation in degrees, updated each frame from accelerometer tilt
 * or, on a device without one, from keys. snapAngle then eases other angles towards that angle or
 * onto a grid near it.
 */
package com.telvonix.hamster.control;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.mathutil.MathUtils;

public class RotationControl {
  private static final Vector2 tmpVec = new Vector2();
  public final DisplayInfo display;
  public final Vector2 targetVec = new Vector2();
  public float angle;
  public float dirAngle;

  // moves value towards the nearest multiple of mag when the current angle is near it, else towards the current angle
  public float snapAngle(float value, int mag, float step) {
    float half = mag * 0.5f;
    // Rounds half up by int truncation, then corrects values below -half. For example, 47 with mag
    // 30 gives 60, while -20 first gives 0 and then -30.
    float rounded = (int)(value + half) / mag * mag;
    if (value < -half) rounded -= mag;
    float target = angle;
    // The grid point becomes the target only when angle lies within 0.7 * mag of it; otherwise
    // value is eased towards angle itself.
    if (MathUtils.abs(MathUtils.normalizeAngle(angle - rounded)) < mag * 0.7f) {
      if (value == rounded) return value;
      target = rounded;
    }
    return MathUtils.normalizeAngle(MathUtils.approachAngle(value, target, step));
  }

  public RotationControl(DisplayInfo display) {
    this.display = display;
  }

  public void update() {
    float goal = angle;
    if (display.hasAccelerometer) {
      // Readings whose tiltZ has a size of 8.5 or more are ignored, so angle keeps its last value.
      if (MathUtils.abs(display.tiltZ) < 8.5f) {
        // targetVec is smoothed by 0.2 per update, and its y is flipped and 90 degrees added
        // before it becomes the goal angle.
        targetVec.lerp(display.tilt, 0.2f);
        tmpVec.set(targetVec.x, -targetVec.y);
        goal = MathUtils.angleOf(tmpVec, true) + 90;
      }
    } else {
      readInput();
      goal = dirAngle;
    }
    angle = MathUtils.normalizeAngle(goal);
  }


  public void readInput() {
    boolean neg = display.keys.keyA.down;
    if (display.keys.keyD.down != neg) {
      dirAngle += MathUtils.sign(neg);
    }
    // The direct keys are checked after A and D, in the order K, I, J, L, so the last key held
    // wins.
    if (display.keys.keyK.down) dirAngle = 180;
    if (display.keys.keyI.down) dirAngle = 0;
    if (display.keys.keyJ.down) dirAngle = 90;
    if (display.keys.keyL.down) dirAngle = -90;
  }

  public void reset() {
    angle = 0;
    dirAngle = 0;
  }

}
