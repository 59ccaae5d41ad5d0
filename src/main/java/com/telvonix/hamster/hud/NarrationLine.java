/*
 * Holds one narration entry: the speaker flag and the text under narr.<key>.1, plus narr.<key>.2
 * when requested; otherwise secondText stays null.
 */
package com.telvonix.hamster.hud;

import com.telvonix.hamster.Strings;

public class NarrationLine {
  public final boolean isHamsterSpeaking;
  public final String firstText;
  public final String secondText;

  public NarrationLine(Strings strings, boolean hamsterSpeaking, String key, boolean hasSecondText) {
    isHamsterSpeaking = hamsterSpeaking;
    firstText = strings.get("narr." + key + ".1");
    secondText = hasSecondText ? strings.get("narr." + key + ".2") : null;
  }
}
