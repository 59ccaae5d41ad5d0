package com.telvonix.hamster;

/**
 * Stand-in for the platform store that sells the jewel packs. It is always connected and takes a
 * purchase request, keeps it pending for a short time (the shop shows its busy overlay meanwhile)
 * and then answers unpaid: the request is dropped and no jewels are credited.
 */
public class Store {
  /**
   * Seconds a request stays pending before the store answers.
   */
  public static final float ANSWER_DELAY = 1.5f;

  private String pendingId;
  private float waitTime;

  public boolean isConnected() {
    return true;
  }

  public void purchase(String itemId) {
    pendingId = itemId;
    waitTime = 0;
  }

  public boolean hasTarget() {
    return pendingId != null;
  }

  /**
   * Id of the pending request, which names the pack that a paid answer credits.
   */
  public String pendingId() {
    return pendingId;
  }

  /**
   * Advances the pending request by one 1/60 s step. Returns true when a paid answer arrived;
   * this stand-in answers unpaid, so once the delay is over the request is dropped and false is
   * returned.
   */
  public boolean update() {
    if (pendingId == null) return false;
    waitTime += 1 / 60f;
    if (waitTime < ANSWER_DELAY) return false;
    pendingId = null;
    return false;
  }
}
