package com.telvonix.hamster.control;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.fluid.level.LevelParams;

/**
 * Chooses at most one bonus per round; a lower star count wins, starting from 3.
 */
public class BonusTracker {
  public final GameSession session;
  public float maxTimePerChallenge2;
  public int stars;
  public BonusType bonusType;
  public int minPill3;
  public int minPill2;
  public int challengeCount;
  public float maxTimePerChallenge3;
  public boolean locked;

  public BonusTracker(GameSession session) {
    this.session = session;
    maxTimePerChallenge3 = 30f;
    maxTimePerChallenge2 = 60f;
    minPill3 = 80;
    minPill2 = 40;
  }

  public void reset() {
    // Bonus levels lock the tracker so no offer or check changes it.
    locked = session.level.isBonus();
    stars = 3;
    bonusType = null;
  }

  public void checkPill(int level, float timeLimit, int healthThreshold) {
    if (locked || stars != level) return;

    // The time threshold scales with challengeCount, so a challenge value of 2 with a 30 limit
    // triggers at 90 seconds.
    boolean overTime = session.round.time >= challengeCount * timeLimit;
    boolean lowHealth = healthThreshold >= session.round.player.getHealthPercent();
    if (!overTime && !lowHealth) return;

    // Each check fires once: dropping stars stops the same level from matching again.
    stars = level - 1;
    bonusType = overTime ? BonusType.TIME : BonusType.PILL;
  }

  public void offer(int level, BonusType type) {
    // BONUS offers are always dropped, so the callbacks that pass it have no effect.
    if (type == BonusType.BONUS || locked) return;
    if (stars <= level) return;
    stars = level;
    bonusType = type;
  }

  public void load(ObjectFloatMap lvl) {
    // Stored plus one so a missing challenge value still gives a multiplier of 1.
    challengeCount = (int) lvl.get(LevelParams.challengeC, 0f) + 1;
  }

  public void checkTimers() {
    // Order matters: the pill check at 3 stars must fire before the 2-star time check can
    // apply.
    checkPill(3, maxTimePerChallenge3, minPill3);
    checkPill(2, maxTimePerChallenge2, minPill2);
  }


  public void onNothing() {
  }

  public void onJewelBreak() {
    offer(2, BonusType.JEWEL_BREAK);
  }

  public void onBonusHit() {
    offer(2, BonusType.BONUS);
  }

  public void onBonusEnd() {
    offer(2, BonusType.BONUS);
  }

  public void onBombHit() {
    offer(1, BonusType.BONUS);
  }

  public void onBombEnd() {
    offer(1, BonusType.BONUS);
  }

  public void checkJewelLeft() {
    if (session.round.breakables.size > 0) {
      offer(1, BonusType.JEWEL_LEFT);
    }
  }
}
