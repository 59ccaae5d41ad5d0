/*
 * Pairs an item count and capacity with its upgrade Tier, which may be null.
 */
package com.telvonix.hamster.state;

public class Stock {
  public final Tier tiers;
  public int count;
  public int capacity;

  public Stock(Tier tiers, int capacity) {
    this.tiers = tiers;
    this.capacity = capacity;
  }
}
