package com.telvonix.hamster.control;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.fluid.level.LevelParams;

/**
 * Chooses at most one bonus per round; a lower priority number wins, starting from 3.
 */
public class BonusTracker {
  public final GameSession session;
  public float timeTime;
  public int priority;
  public BonusType bonusType;
  public int pillLimit;
  public int timeLimit;
  public int teleCount;
  public float pillTime;
  public boolean locked;

  public BonusTracker(GameSession session) {
    this.session = session;
    pillTime = 30f;
    timeTime = 60f;
    pillLimit = 80;
    timeLimit = 40;
  }

  public void reset() {
    // Bonus levels lock the tracker so no offer or check changes it.
    locked = session.level.isBonus();
    priority = 3;
    bonusType = null;
  }

  public void checkPill(int level, float timeLimit, int healthThreshold) {
    if (locked || priority != level) return;

    // The time threshold scales with teleCount, so a challenge value of 2 with a 30 limit triggers
    // at 90 seconds.
    boolean overTime = session.round.time >= teleCount * timeLimit;
    boolean lowHealth = healthThreshold >= session.round.player.getHealthPercent();
    if (!overTime && !lowHealth) return;

    // Each check fires once: dropping priority stops the same level from matching again.
    priority = level - 1;
    bonusType = overTime ? BonusType.TIME : BonusType.PILL;
  }

  public void offer(int level, BonusType type) {
    // BONUS offers are always dropped, so the callbacks that pass it have no effect.
    if (type == BonusType.BONUS || locked) return;
    if (priority <= level) return;
    priority = level;
    bonusType = type;
  }

  public void load(ObjectFloatMap lvl) {
    // Stored plus one so a missing challenge value still gives a multiplier of 1.
    teleCount = (int) lvl.get(LevelParams.challengeC, 0f) + 1;
  }

  public void checkTimers() {
    // Order matters: the pill check at priority 3 must fire before the priority 2 time check can
    // apply.
    checkPill(3, pillTime, pillLimit);
    checkPill(2, timeTime, timeLimit);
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
