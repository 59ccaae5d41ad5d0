package com.telvonix.hamster.control;

import com.badlogic.gdx.math.h;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.mathutil.MathUtils;

/**
 * Computes the view angle from accelerometer tilt, or from keys when there is no accelerometer.
 */
public class RotationControl {
  private static final h tmpVec = new h();
  public final DisplayInfo owner;
  public final h targetVec = new h();
  public float angle;
  public float dirAngle;

  // moves value towards the nearest multiple of mag when the current angle is near it, else towards the current angle
  public float snapAngle(float value, int mag, float step) {
    float half = mag * 0.5f;
    // Example with mag 30: value 44 gives (int)59 / 30 * 30 = 30; the int cast truncates towards
    // zero, so negatives below -half are shifted down one step by the next line.
    float rounded = (int)(value + half) / mag * mag;
    if (value < -half) rounded -= mag;
    float target = angle;
    // Snapping applies only when the current angle lies within 0.7 of a step of the rounded value.
    if (MathUtils.abs(MathUtils.normalizeAngle(angle - rounded)) < mag * 0.7f) {
      if (value == rounded) return value;
      target = rounded;
    }
    return MathUtils.normalizeAngle(MathUtils.approachAngle(value, target, step));
  }

  public RotationControl(DisplayInfo owner) {
    this.owner = owner;
  }

  public void update() {
    float goal = angle;
    if (owner.hasAccelerometer) {
      // Tilt is ignored while the z reading is 8.5 or more in magnitude, keeping the previous
      // angle.
      if (MathUtils.abs(owner.tiltZ) < 8.5f) {
        targetVec.a(owner.tilt, 0.2f);
        tmpVec.a(targetVec.d, -targetVec.e);
        goal = MathUtils.angleOf(tmpVec, true) + 90;
      }
    } else {
      readInput();
      goal = dirAngle;
    }
    angle = MathUtils.normalizeAngle(goal);
  }


  public void readInput() {
    boolean neg = owner.keys.turnNegKey.pressed;
    // Opposite turn keys held together cancel; otherwise dirAngle moves by one degree per call.
    if (owner.keys.turnPosKey.pressed != neg) {
      dirAngle += MathUtils.sign(neg);
    }
    // Later checks win when several preset keys are held, so 90 beats 0 and -90 beats all.
    if (owner.keys.angle180Key.pressed) dirAngle = 180;
    if (owner.keys.angle0Key.pressed) dirAngle = 0;
    if (owner.keys.angle90Key.pressed) dirAngle = 90;
    if (owner.keys.angle270Key.pressed) dirAngle = -90;
  }

  public void reset() {
    angle = 0;
    dirAngle = 0;
  }

}
