/*
 * Persists the player's progress and settings, plus the language code, in the libGDX Preferences
 * store named "hamster". The constructor calls load at once, so game.playerState and game.strings
 * must already exist. load reads each key with the current in-memory value as its default, so
 * absent keys keep whatever PlayerState set. save writes every key, stamps version 100 and
 * flushes. Finished levels are stored as two space-separated strings, and tier levels are replayed
 * through Tier instead of being assigned directly.
 */
package com.telvonix.hamster.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Level;
import com.telvonix.mathutil.MathUtils;

import java.util.Iterator;

public class GameSaver {

  private final Game game;

  public GameSaver(Game game) {
    this.game = game;
    load();
  }

  /**
   * Any text Integer.parseInt rejects, including an empty string, yields the default; callers pass
   * -1 and then discard negative results.
   */
  private int parseIntOr(String s, int defaultValue) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  private void saveFinishedLevels(Preferences prefs) {
    StringBuilder lo = new StringBuilder();
    StringBuilder hi = new StringBuilder();
    Iterator<ObjectIntMap.Entry<Level>> it = game.playerState.finishedLevels.entries();
    while (it.hasNext()) {
      ObjectIntMap.Entry<Level> e = it.next();
      Level level = e.key;
      // Finished levels go into two space-separated lists by the level's lo flag, each entry
      // "chapter-index:stars", e.g. "2-5:3".
      StringBuilder sb = level.flipped ? lo : hi;
      // The separator goes only between entries, so a player with no finished levels saves an
      // empty string.
      if (sb.length() > 0) sb.append(" ");
      sb.append(level.dx).append("-").append(level.dy).append(":").append(e.value);
    }

    // Both keys are written even when empty, so a level no longer in the map does not survive from
    // an earlier save.
    prefs.putString("finishedLevIdsLo", lo.toString());
    prefs.putString("finishedLevIdsHi", hi.toString());
  }

  private void loadFinishedLevels(Preferences prefs, int ver, boolean isLo) {
    String key = isLo ? "finishedLevIdsLo" : "finishedLevIdsHi";
    String finLevStr = prefs.getString(key, "");
    // An empty stored string splits into one empty part, which fails the colon or dash check below
    // and adds nothing; runs of spaces produce empty parts that are skipped the same way.
    String[] finLevelParts = finLevStr.split(" ");
    for (String part : finLevelParts) {
      int stars;
      // Version 1 saves had no ":count" suffix, so every level counts as 1 star.
      if (ver == 1) {
        stars = 1;
      } else {
        // Parsing "2-5:3": the colon at position 3 gives stars 3 and leaves "2-5", then the dash
        // at position 1 gives chapter 2 and index 5. An absent colon or dash, or one at position
        // 0, skips the entry.
        int colonPos = part.indexOf(':');
        if (colonPos <= 0) continue;
        stars = parseIntOr(part.substring(colonPos + 1), -1);
        // Star counts outside 1 to 3 are discarded, not clamped.
        if (stars < 1 || 3 < stars) continue;
        part = part.substring(0, colonPos);
      }
      int dashPos = part.indexOf('-');
      if (dashPos <= 0) continue;
      String chapterStr = part.substring(0, dashPos);
      String indexStr = part.substring(dashPos + 1);
      int chapter = parseIntOr(chapterStr, -1);
      int index = parseIntOr(indexStr, -1);
      if (chapter < 0 || index < 0) continue;
      game.playerState.finishedLevels.put(new Level(chapter, index, isLo), stars);
    }
  }

  private void loadStockCount(Preferences prefs, String key, Stock stock) {
    // Stored counts are clamped to 0..9, so a corrupt negative or oversized value loads as the
    // nearest bound, and an absent key keeps the current count.
    stock.count = MathUtils.clamp(prefs.getInteger(key, stock.count), 0, 9);
  }

  private void loadTierLevel(Preferences prefs, String key, Tier tier) {
    int level = prefs.getInteger(key, tier.level);
    // The level is replayed from 0 through increase, so value and nextThreshold follow the table.
    // A stored level past the last tier stops there: 7 on a four-entry tier loads as 3, and 0 or a
    // negative level leaves level 0.
    tier.setLevel(0);
    for (int i = 0; i < level; i++) {
      if (!tier.canIncrease()) continue;
      tier.increase();
    }
  }

  private void load() {
    Preferences prefs = getPrefs();
    PlayerState playerState = game.playerState;
    // A store without a ver key is treated as version 1, whose level lists carry no star suffix.
    int ver = prefs.getInteger("ver", 1);

    game.strings.langCode = prefs.getString("langCode", game.strings.langCode);

    playerState.wheelEnabled = prefs.getBoolean("wheelEnabled", playerState.wheelEnabled);
    playerState.soundEnabled = prefs.getBoolean("soundEnabled", playerState.soundEnabled);
    playerState.musicEnabled = prefs.getBoolean("musicEnabled", playerState.musicEnabled);
    playerState.mapShift.x = prefs.getFloat("mapShiftX", playerState.mapShift.x);
    playerState.mapShift.y = prefs.getFloat("mapShiftY", playerState.mapShift.y);
    playerState.shopSeen = prefs.getBoolean("shopSeen", playerState.shopSeen);
    playerState.tutFinished = prefs.getBoolean("tutFinished", playerState.tutFinished);
    loadFinishedLevels(prefs, ver, false);
    loadFinishedLevels(prefs, ver, true);
    playerState.money = prefs.getInteger("moneyC", playerState.money);
    loadStockCount(prefs, "bLife", playerState.lifeCount);
    playerState.lifeReplStart = prefs.getLong("lifeReplStart", playerState.lifeReplStart);

    loadTierLevel(prefs, "sCork", playerState.corkTiers);
    loadStockCount(prefs, "bCork", playerState.corkCount);
    loadTierLevel(prefs, "sBomb", playerState.bombTiers);
    loadStockCount(prefs, "bBomb", playerState.bombCount);
    loadTierLevel(prefs, "sScuba", playerState.scubaTiers);
    loadStockCount(prefs, "bScuba", playerState.scubaCount);
    loadTierLevel(prefs, "sTele", playerState.teleTiers);
    loadStockCount(prefs, "bTele", playerState.teleCount);
    loadTierLevel(prefs, "sJet", playerState.jetTiers);
    loadStockCount(prefs, "bJet", playerState.jetCount);
    loadTierLevel(prefs, "sLung", playerState.lungTiers);
    loadTierLevel(prefs, "sPill", playerState.pillTiers);

    playerState.anaPlayPeriods = prefs.getInteger("anaPlayPeriods", playerState.anaPlayPeriods);
    playerState.anaTmpSeconds = prefs.getFloat("anaTmpSeconds", playerState.anaTmpSeconds);
    playerState.anaTmpMoney = prefs.getInteger("anaTmpMoneyC", playerState.anaTmpMoney);

    playerState.ratingComplete = prefs.getBoolean("ratoComplete", playerState.ratingComplete);
    playerState.ratingShown1 = prefs.getBoolean("ratoShown1", playerState.ratingShown1);
    playerState.ratingShown2 = prefs.getBoolean("ratoShown2", playerState.ratingShown2);

  }

  public void save() {
    Preferences prefs = getPrefs();
    PlayerState playerState = game.playerState;
    // Any version other than 1 makes loadFinishedLevels expect the ":stars" suffix.
    prefs.putInteger("ver", 100);

    prefs.putString("langCode", game.strings.langCode);

    prefs.putBoolean("wheelEnabled", playerState.wheelEnabled);
    prefs.putBoolean("soundEnabled", playerState.soundEnabled);
    prefs.putBoolean("musicEnabled", playerState.musicEnabled);
    prefs.putFloat("mapShiftX", playerState.mapShift.x);
    prefs.putFloat("mapShiftY", playerState.mapShift.y);
    prefs.putBoolean("shopSeen", playerState.shopSeen);
    prefs.putBoolean("tutFinished", playerState.tutFinished);
    saveFinishedLevels(prefs);
    prefs.putInteger("moneyC", playerState.money);
    prefs.putInteger("bLife", playerState.lifeCount.count);
    prefs.putLong("lifeReplStart", playerState.lifeReplStart);
    prefs.putInteger("sCork", playerState.corkTiers.level);
    prefs.putInteger("bCork", playerState.corkCount.count);
    prefs.putInteger("sBomb", playerState.bombTiers.level);
    prefs.putInteger("bBomb", playerState.bombCount.count);
    prefs.putInteger("sScuba", playerState.scubaTiers.level);
    prefs.putInteger("bScuba", playerState.scubaCount.count);
    prefs.putInteger("sTele", playerState.teleTiers.level);
    prefs.putInteger("bTele", playerState.teleCount.count);
    prefs.putInteger("sJet", playerState.jetTiers.level);
    prefs.putInteger("bJet", playerState.jetCount.count);
    prefs.putInteger("sLung", playerState.lungTiers.level);
    prefs.putInteger("sPill", playerState.pillTiers.level);
    prefs.putInteger("anaPlayPeriods", playerState.anaPlayPeriods);
    prefs.putFloat("anaTmpSeconds", playerState.anaTmpSeconds);
    prefs.putInteger("anaTmpMoneyC", playerState.anaTmpMoney);
    prefs.putBoolean("ratoComplete", playerState.ratingComplete);
    prefs.putBoolean("ratoShown1", playerState.ratingShown1);
    prefs.putBoolean("ratoShown2", playerState.ratingShown2);
    // Preferences writes are persisted only on flush, so nothing above reaches storage until this
    // call.
    prefs.flush();
  }

  public Preferences getPrefs() {
    // load and save each fetch the store by this one name, so both read and write the same keys.
    return Gdx.app.getPreferences("hamster");
  }
}
