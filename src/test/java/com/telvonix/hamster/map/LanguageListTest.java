/*
 * Drives the language list through HeadlessGame taps, drags and key presses, checking the scene on
 * GameState and the texts and language code on Strings. Each test starts a new game and opens the
 * list with the tap at (66, 458) on the title screen. restart checks which choice survives a new
 * start.
 */
package com.telvonix.hamster.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.Strings;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class LanguageListTest {
  /** The apply buttons' column, and the rows of ja and contrib at the list's top scroll. */
  static final int APPLY_X = 778, JA_Y = 293, CONTRIB_Y = 409;

  @Test
  public void applyingARowSwitchesEveryTextAndItsFontAtOnceReturnsAndIsKept() {
    HeadlessGame h = new HeadlessGame().start();
    GameState gs = h.game.gameState;
    Strings s = h.game.strings;
    String enFooter = s.footerText;
    // This tap on the title screen opens the language list, as the next assertion shows.
    h.tap(66, 458);
    assertSame(gs.languageList, gs.scene);
    // Applying a row closes the list straight back to the title screen.
    h.tap(APPLY_X, JA_Y);
    assertSame(gs.titleScreen, gs.scene);
    assertEquals("ja", s.langCode);
    assertNotEquals(enFooter, s.footerText);
    // Every character of four visible texts must exist in titleFont, so the font changes together
    // with the language.
    for (String text : new String[] {s.footerText, s.exitText, s.lockedText, s.closeText}) {
      for (char c : text.toCharArray()) {
        assertTrue("glyph " + c, h.game.fonts.titleFont.getData().hasGlyph(c));
      }
    }
    // The restarted game still has the Japanese code and footer, so the choice is kept across a
    // restart.
    HeadlessGame r = h.restart();
    assertEquals("ja", r.game.strings.langCode);
    assertEquals(s.footerText, r.game.strings.footerText);
  }

  @Test
  public void contribRowOpensItsPageTheListStaysWithinItsScrollLimitsAndEscapeCloses() {
    HeadlessGame h = new HeadlessGame().start();
    final List<String> opened = new ArrayList<String>();
    // Gdx.net is replaced with a proxy that records each openURI argument. Every call returns
    // Boolean true, which boolean methods accept and void methods ignore.
    Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (p, m, a) -> {
      if (m.getName().equals("openURI")) opened.add((String) a[0]);
      return true;
    });
    GameState gs = h.game.gameState;
    LanguageList list = gs.languageList;
    h.tap(66, 458);
    float top = list.scroll;
    h.tap(APPLY_X, CONTRIB_Y);
    assertEquals(1, opened.size());
    assertTrue(opened.get(0).startsWith("http"));
    // The contrib row opens a page and leaves the language unchanged and the list open.
    assertEquals("en", h.game.strings.langCode);
    assertSame(list, gs.scene);
    // Seven rows fit below the banner, so the list does not move either way.
    h.drag(400, 400, 400, 100);
    assertEquals(top, list.scroll, 0);
    h.drag(400, 100, 400, 400);
    assertEquals(top, list.scroll, 0);
    // A longer list scrolls until its last row comes into view at the bottom.
    Array<LanguageRow> rows = new Array<LanguageRow>(list.rows);
    // Appending the first five rows again makes a list too long to fit, so its scroll limit moves.
    rows.addAll(list.rows, 0, 5);
    assertEquals(top, list.clampRowY(list.rows), 0);
    // The expected limit is -2.4 + 0.29 × 23, which is 4.27.
    assertEquals(-2.4f + 0.29f * 23, list.clampRowY(rows), 1e-4);
    h.press(Input.Keys.ESCAPE);
    assertSame(gs.titleScreen, gs.scene);
  }
}
