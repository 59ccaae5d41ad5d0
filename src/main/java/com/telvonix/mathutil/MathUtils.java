/*
 * Float math helpers that work in degrees, mostly wrapping libGDX MathUtils. They change the
 * Vector2 arguments passed in rather than allocating new ones. angleBetween borrows the one shared
 * VectorPool vector and formatTime reuses one static StringBuilder, so neither may be called
 * concurrently or from within itself.
 */
package com.telvonix.mathutil;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.StringBuilder;

public class MathUtils {
  public static final float SQRT2 = sqrt(2);
  public static final float SIN_60 = sin(60);
  private static final VectorPool vectorPool = new VectorPool();
  private static final StringBuilder timeBuilder = new StringBuilder();

  public static float sqrt(float f) {
    return (float) Math.sqrt(f);
  }

  public static float sinOfTurn(float time, float turnInSec) {
    return sin(360 * time * turnInSec);
  }

  /**
   * Clamps given value to be between given valid range. If the value is below minimum valid value, it is increased to minimum. If it is above maximum valid value, it is decreased to maximum.
   */
  public static float clamp(float value, float minValid, float maxValid) {
    if (value < minValid) return minValid;
    if (maxValid < value) return maxValid;
    return value;
  }

  /**
   * Adds a unit vector at the first angle and a vector of the given length at the second angle. Returns the angle of the sum in degrees.
   */
  public static float polarAngle(float angle1Deg, float angle2Deg, int length2) {
    float sin1 = sin(angle1Deg);
    float cos1 = cos(angle1Deg);
    float sin2 = sin(angle2Deg);
    float cos2 = cos(angle2Deg);
    // Example: angles 0 and 90 with length2 1 sum to (1, 1), which gives 45 degrees.
    float sin = sin1 + length2 * sin2;
    float cos = cos1 + length2 * cos2;
    return com.badlogic.gdx.math.MathUtils.atan2(sin, cos) * com.badlogic.gdx.math.MathUtils.radiansToDegrees;
  }


  public static float angleOf(Vector2 vec) {
    return angleOf(vec, false);
  }

  public static float angleBetween(Vector2 pos1, Vector2 pos2) {
    return angleBetween(pos1, pos2, false);
  }

  public static float angleBetween(Vector2 pos1, Vector2 pos2, boolean useLibrary) {
    // Copies pos2 into the pooled vector so neither argument is changed. release must follow, or
    // the next obtain throws AssertionError.
    Vector2 vec = vectorPool.obtain(pos2);
    vec.sub(pos1);
    float res = angleOf(vec, useLibrary);
    vectorPool.release();
    return res;
  }

  public static float angleOf(Vector2 v, boolean useLibrary) {
    // Vector2.angle() returns 0 to 360, while atan2 returns -180 to 180, so the flag changes the
    // range of the result.
    if (useLibrary) return v.angle();
    return com.badlogic.gdx.math.MathUtils.atan2(v.y, v.x) * com.badlogic.gdx.math.MathUtils.radiansToDegrees;
  }


  public static int sign(boolean b) {
    return b ? 1 : -1;
  }

  public static Vector2 rotatedBy(Vector2 source, float angle, Vector2 delta) {
    // Rotates source in place and then adds delta to it.
    return rotateInto(source, angle, delta, source);
  }

  public static Vector2 rotateInto(Vector2 source, float angle, Vector2 delta, Vector2 target) {
    target.set(source);
    rotate(target, angle, false);
    target.add(delta);
    return target;
  }

  /**
   * Writes pos relative to origin, rotated back by the given angle, into target.
   */
  public static Vector2 toLocal(Vector2 pos, float angle, Vector2 origin, Vector2 target) {
    target.set(pos);
    target.sub(origin);
    // Example: pos (2,1), origin (1,1) and angle 90 give (1,0), which rotated by -90 becomes
    // (0,-1).
    rotate(target, -angle);
    return target;
  }

  public static void rotate(Vector2 source, float angle) {
    rotate(source, angle, false);
  }

  public static float cos(float degAngle) {
    return com.badlogic.gdx.math.MathUtils.cosDeg(degAngle);
  }

  public static float sin(float degAngle) {
    return com.badlogic.gdx.math.MathUtils.sinDeg(degAngle);
  }

  public static float abs(float value) {
    return value < 0 ? -value : value;
  }

  public static void clampVector(Vector2 value, Vector2 minValid, Vector2 maxValid) {
    value.x = clamp(value.x, minValid.x, maxValid.x);
    value.y = clamp(value.y, minValid.y, maxValid.y);
  }

  public static int clamp(int value, int minValid, int maxValid) {
    if (value < minValid) return minValid;
    if (maxValid < value) return maxValid;
    return value;
  }

  public static float toRadians(float degAngle) {
    return com.badlogic.gdx.math.MathUtils.degreesToRadians * degAngle;
  }

  public static String formatTime(int sec) {
    int min = sec / 60;
    // Example: 125 seconds gives min 2 and sec2 5, which is padded to "2:05".
    int sec2 = sec - min * 60;
    timeBuilder.append(min).append(":");
    if (sec2 < 10) timeBuilder.append("0");
    timeBuilder.append(sec2);
    String res = timeBuilder.toString();
    // Clears the shared builder so the next call starts empty.
    timeBuilder.setLength(0);
    return res;
  }

  public static void rotate(Vector2 vec, float angle, boolean useLibrary) {
    if (useLibrary) {
      vec.rotate(angle);
      return;
    }
    float cos = cos(angle);
    float sin = sin(angle);
    float x = vec.x;
    float y = vec.y;
    // Standard rotation, counter-clockwise for positive angles when y points up.
    vec.x = x * cos - y * sin;
    vec.y = y * cos + x * sin;
  }

  public static float max(float a, float b) {
    return a < b ? b : a;
  }

  public static int max(int a, int b) {
    return a < b ? b : a;
  }

  public static void moveTowards(Vector2 pos, Vector2 target, float maxDist) {
    float x = target.x - pos.x;
    float y = target.y - pos.y;
    float length = sqrt(x * x + y * y);
    // Snaps to the target when it is closer than one step, so the position never overshoots.
    // Example: at distance 5 with maxDist 2, the position moves 2/5 of the way.
    if (length < maxDist) {
      pos.set(target);
      return;
    }
    x *= maxDist / length;
    y *= maxDist / length;
    pos.x += x;
    pos.y += y;
  }

  public static float moveTowards(float value, float targetValue, float maxDiff) {
    float diff = targetValue - value;
    if (abs(diff) < maxDiff) return targetValue;
    // Example: with maxDiff 0.75 and target 0, a value of 0.2 returns 0 at once, and a value of 1
    // returns 0.25.
    return value + sign(0 < diff) * maxDiff;
  }

  public static float approachAngle(float angle1Deg, float angle2Deg, float maxDiff) {
    float diff = angle2Deg - angle1Deg;
    // Normalizing picks the shorter way around. From 350 to 10 the raw difference is -340, which
    // becomes 20, so the angle increases.
    diff = normalizeAngle(diff);
    if (abs(diff) < maxDiff) return angle2Deg;
    return angle1Deg + sign(0 < diff) * maxDiff;
  }

  public static float normalizeAngle(float a) {
    // Java % keeps the sign of the dividend, so the fix-up follows. Examples: 270 becomes -90, and
    // -270 becomes 90.
    a = a % 360;
    if (180 < a) a -= 360;
    else if (a < -179) a += 360;
    return a;
  }

  public static float circleArea(float radius) {
    return radius * radius * com.badlogic.gdx.math.MathUtils.PI;
  }

  public static float min(float a, float b) {
    return a < b ? a : b;
  }

  public static void ensureOrder(Vector2 a, Vector2 b) {
    // Swaps the contents of the two vectors if needed, so that a ends up with the lower or equal
    // y.
    if (a.y <= b.y) {
      return;
    }
    float x = a.x;
    float y = a.y;
    a.set(b);
    b.set(x, y);
  }

  public static float random(float start, float end) {
    return com.badlogic.gdx.math.MathUtils.random(start, end);
  }

  public static float random(float range) {
    return com.badlogic.gdx.math.MathUtils.random(range);
  }

  public static int random(int start, int end) {
    return com.badlogic.gdx.math.MathUtils.random(start, end);
  }

  public static boolean randomBoolean() {
    return com.badlogic.gdx.math.MathUtils.randomBoolean();
  }

  public static boolean randomBoolean(float chance) {
    return com.badlogic.gdx.math.MathUtils.randomBoolean(chance);
  }
}
