/*
 * Turns a count into its decimal string, building the strings for 0 to 99 once on first request
 * and reusing them; negative or larger counts get a new string each call.
 */
package com.telvonix.hamster.hud;

/**
 * Text of the HUD counters (item stocks, lives, seconds left). The strings for small counts are
 * made once and reused, so the labels refreshed every frame do not allocate.
 */
public class CountFormat {
  private static final String[] small = new String[100];

  public static String format(int count) {
    if (count < 0 || small.length <= count) return Integer.toString(count);
    String res = small[count];
    if (res == null) {
      res = Integer.toString(count);
      small[count] = res;
    }
    return res;
  }
}
