/*
 * Holds one purchase request at a time and answers it after a fixed delay counted in polls.
 * purchase() starts a request, hasTarget() reports it as pending, and each pendingId() poll
 * advances the wait until the request ends. The answer is unpaid unless answerPaidForTests() set
 * the one-shot paid flag.
 */
package com.telvonix.hamster;

/**
 * Stand-in for the platform billing service that sells the jewel packs, which cannot be had here.
 * It takes a purchase request, keeps it pending for a short time (the shop shows its busy overlay
 * meanwhile) and then answers unpaid: the request ends and no jewels are credited. Only a test can
 * make it answer paid, through answerPaidForTests(); nothing in the game calls that.
 */
public class Store {
  /**
   * Seconds a request stays pending before the store answers.
   */
  public static final float ANSWER_DELAY = 1.5f;

  private String requestId;
  private float waitTime;
  private boolean paid;

  public void purchase(String itemId) {
    requestId = itemId;
    // A new purchase replaces any pending request and restarts its wait.
    waitTime = 0;
  }

  /**
   * True while a purchase request waits for the store's answer.
   */
  public boolean hasTarget() {
    return requestId != null;
  }

  /**
   * Polled once per frame (ShopScreen.onPurchased); each poll advances the pending request by
   * 1/60 s. Once the store has answered, the request ends; the id of a paid purchase is returned
   * that once, so its pack is credited once. Null otherwise: this stand-in answers unpaid.
   */
  public String pendingId() {
    if (requestId == null) return null;
    waitTime += 1 / 60f;
    // At 1/60 s per poll the answer comes after about 90 polls.
    if (waitTime < ANSWER_DELAY) return null;
    String id = requestId;
    requestId = null;
    if (!paid) return null;
    // The paid flag is used up here, so only the next answer after answerPaidForTests() is paid.
    paid = false;
    return id;
  }

  /**
   * For tests only: the next answer is paid.
   */
  public void answerPaidForTests() {
    paid = true;
  }
}
