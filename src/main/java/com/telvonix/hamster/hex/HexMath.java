package com.telvonix.hamster.hex;

import com.telvonix.mathutil.MathUtils;

/**
 * Provides static helpers for the geometry of one hex cell seen at a rotation angle, reducing the
 * angle by symmetry before working in a fixed frame. getCurveOffset turns an area into a height,
 * and getBoundaryRange returns the vertical extent at an x position.
 */
public class HexMath {

  /**
   * Folds the angle with a 120-degree period into about -60 to 60, so 200 becomes 80 and then -40.
   */
  private static float wrapTo120(float angle) {
    angle %= 120;
    if (60 < angle) angle -= 120;
    else if (angle < -59) angle += 120;
    return angle;
  }

  /**
   * Shared result object that each getBoundaryRange call overwrites and returns.
   */
  private static final Range tmpRange = new Range();

  public static float getCurveOffset(float area, float angle) {
    float ang = wrapTo120(180 + angle);
    // Reflects about ±30 so ang ends up within about -30 to 30, so 40 becomes 20.
    if (30 < ang) ang = 60 - ang;
    else if (ang < -29) ang = -60 - ang;
    if (area <= 0) return HexVertex.HEIGHT * MathUtils.sin(ang - 120);
    if (HexVertex.AREA <= area) return HexVertex.HEIGHT * MathUtils.sin(ang + 120);

    float cellXLen = HexVertex.ROW_SPACING / MathUtils.cos(ang);
    float cellMidY = HexVertex.HEIGHT * MathUtils.sin(ang);
    float wedgeYBot = HexVertex.HEIGHT * MathUtils.sin(ang - 120);
    float wedgeYDiff = cellMidY - wedgeYBot;
    float midWedgeXLen = cellXLen * wedgeYDiff / 2;

    // Below the middle wedge, area grows with the square of height, so the square root of the area
    // fraction gives the height fraction.
    if (area < midWedgeXLen) {
      float percent = area / midWedgeXLen;
      percent = MathUtils.sqrt(percent);
      return wedgeYBot + percent * wedgeYDiff;
    }

    float wedgeYTop = HexVertex.HEIGHT * MathUtils.sin(ang + 120);
    float wedgeXLen = HexVertex.AREA - midWedgeXLen;
    float wedgeYDiff2 = wedgeYTop - cellMidY;
    float percent = (HexVertex.AREA - area) / wedgeXLen;
    percent = MathUtils.sqrt(percent);
    return wedgeYTop - percent * wedgeYDiff2;

  }

  public static Range getBoundaryRange(float xPos, float angle) {
    angle = wrapTo120(180 + angle);
    float x = xPos;
    if (angle < 0) {
      angle = -angle;
      x = -x;
    }
    boolean negativeAngle = 30 < angle;
    if (negativeAngle) angle = 60 - angle;

    int sign = MathUtils.sign(HexVertex.HEIGHT * MathUtils.sin(angle) < x);
    float cornerAngle = sign * 120 + angle;
    float dx = x - HexVertex.HEIGHT * MathUtils.sin(cornerAngle);
    // An x past the chosen corner on its outer side gives an empty range at zero.
    if (0 <= sign * dx) return tmpRange.set(0, 0);

    // minY and maxY come from the two corner edges that meet at that corner, each offset by dx
    // from the corner's y.
    float angle2 = angle - sign * 90;
    float angle3 = angle - sign * 30;
    float midY = HexVertex.HEIGHT * MathUtils.cos(cornerAngle);
    float minY = MathUtils.cos(angle2) * dx / MathUtils.sin(angle2) + midY;
    float maxY = dx * MathUtils.cos(angle3) / MathUtils.sin(angle3) + midY;
    return tmpRange.set(negativeAngle ? -maxY : minY, negativeAngle ? -minY : maxY);
  }
}
