/*
 * Checks MathUtils: seconds print with two digits and minutes pass 59 (3600 gives 60:00), angles
 * wrap by 360, approachAngle turns the short way across 0, rotatedBy rotates and then adds (so
 * (0,1)+(1,1) gives (1,2)), and moveTowards stops on the target.
 */
package com.telvonix.mathutil;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import org.junit.Test;

public class MathUtilsTest {
  @Test
  public void formatsMinutesAndSeconds() {
    assertEquals("2:05", MathUtils.formatTime(125));
    assertEquals("second call starts empty", "0:59", MathUtils.formatTime(59));
    assertEquals("60:00", MathUtils.formatTime(3600));
  }

  @Test
  public void anglesTakeTheShorterWay() {
    assertEquals(90, MathUtils.normalizeAngle(-270), 1e-4);
    assertEquals(180, MathUtils.normalizeAngle(540), 1e-4);
    assertEquals(355, MathUtils.approachAngle(350, 10, 5), 1e-4);
    assertEquals(10, MathUtils.approachAngle(350, 10, 30), 1e-4);
    assertEquals(90, MathUtils.angleOf(new Vector2(0, 2)), 1e-3);
  }

  @Test
  public void rotatesAndMovesVectors() {
    Vector2 v = MathUtils.rotatedBy(new Vector2(1, 0), 90, new Vector2(1, 1));
    assertEquals(1, v.x, 1e-5);
    assertEquals(2, v.y, 1e-5);
    Vector2 pos = new Vector2(0, 0);
    MathUtils.moveTowards(pos, new Vector2(3, 4), 1);
    assertEquals(0.6f, pos.x, 1e-5);
    MathUtils.moveTowards(pos, new Vector2(3, 4), 10);
    assertEquals(4, pos.y, 0);
  }
}
