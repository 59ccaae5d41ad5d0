/*
 * Identifies a level by map cell or, with a negative dx, by tutorial number dy, and serves as a
 * map key through equals and hashCode.
 */
package com.telvonix.hamster;

/**
 * Id of a level: a map cell (dx, dy, flipped), or with a negative dx one of the numbered tutorial
 * levels that the map's tutorial button opens as Level(-1, 1, false). Equal ids are equal keys.
 */
public class Level {
  public final int dx;
  public final int dy;
  public final boolean flipped;

  public Level(int dx, int dy, boolean flipped) {
    this.dx = dx;
    this.dy = dy;
    this.flipped = flipped;
  }

  /** Tutorial levels run as bonus levels: built by number, played without a life. */
  public boolean isBonus() {
    return dx < 0;
  }

  public boolean isTutorial() {
    return dx < 0;
  }

  public boolean isOrigin() {
    return dx == 0 && dy == 0 && !flipped;
  }

  public int getNumber() {
    return dy;
  }

  /** Tutorial number 1..8 picks the narration, the background and the hand-made layout. */
  public int getType() {
    // Map cells always give type 0, so background and level key are 0 for every non-tutorial
    // level.
    return isBonus() ? dy : 0;
  }

  public int getBackgroundIndex() {
    return getType();
  }

  public int getLevelKey() {
    return getType();
  }

  public String getName() {
    // Example: Level(2, 3, true) is named "2-3f", and tutorial Level(-1, 1, false) is named
    // "-1-1".
    return dx + "-" + dy + (flipped ? "f" : "");
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Level)) return false;
    Level l = (Level) o;
    return dx == l.dx && dy == l.dy && flipped == l.flipped;
  }

  @Override
  public int hashCode() {
    // Example: Level(2, 3, true) hashes to (128 + 3) * 2 + 1 = 263.
    return (dx * 64 + dy) * 2 + (flipped ? 1 : 0);
  }
}
