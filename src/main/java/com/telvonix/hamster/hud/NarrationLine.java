package com.telvonix.hamster.hud;

import com.telvonix.hamster.Strings;

public class NarrationLine {
  public final boolean isHamsterSpeaking;
  public final String firstText;
  public final String secondText;

  public NarrationLine(Strings strings, boolean prof, String key, boolean hamster) {
    // The flag is set from prof; the hamster parameter only controls whether the second text
    // loads.
    isHamsterSpeaking = prof;
    firstText = strings.get("narr." + key + ".1");
    // secondText is null when there is no second speaker; DialogueBox checks for this.
    secondText = hamster ? strings.get("narr." + key + ".2") : null;
  }
}
