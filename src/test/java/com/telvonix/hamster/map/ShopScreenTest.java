/*
 * Uses the shop as a player would. openShop starts a new game, taps through the title and map
 * buttons, and sets money on PlayerState. The tap helper turns a button's world position into
 * screen pixels. Each purchase is checked both on PlayerState and in the preferences from
 * gameSaver, which shows it is saved at once. h and gs are set only by openShop, so it must run
 * before tap or saved.
 */
package com.telvonix.hamster.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.state.PlayerState;
import java.lang.reflect.Field;
import org.junit.Test;

public class ShopScreenTest {
  private HeadlessGame h;
  private GameState gs;

  /** Starts the game and goes title play -> the map's shop (or real-shop) button, as a player. */
  private ShopScreen openShop(boolean jewels, int money) {
    h = new HeadlessGame().start();
    gs = h.game.gameState;
    h.frames(30);
    tap(gs.titleScreen.playButton);
    assertSame(gs.mainMenu, gs.scene);
    // Money is set after the map opens but before the shop, so the shop header starts from this
    // value.
    h.game.playerState.money = money;
    tap(jewels ? gs.mainMenu.realShoppeButton : gs.mainMenu.shoppeButton);
    assertSame(gs.shopScreen, gs.scene);
    return gs.shopScreen;
  }

  /** Taps the screen pixel under the button. */
  private void tap(Button b) {
    Vector2 vs = h.game.displayInfo.virtualSize;
    float ppu = h.game.displayInfo.pixelsPerUnit;
    // x is shifted by half the virtual width, and y is flipped about half the height, before
    // scaling by pixels per unit. With 100 pixels per unit and an 8 × 4.8 virtual size, world (1,
    // 0.5) becomes pixel (500, 190).
    h.tap(Math.round((b.leftPos.x + vs.x / 2) * ppu), Math.round((vs.y / 2 - b.leftPos.y) * ppu));
  }

  private ShopItem row(ShopScreen shop, int i) {
    // The rows used are 1 for the antidote, 2 for breath, 4 for cork and 6 for bomb, as the test's
    // comments name them.
    return (ShopItem) shop.upgrades.get(i);
  }

  private Preferences saved() {
    return h.game.gameSaver.getPrefs();
  }

  @Test
  public void upgradesTabBuysAndUpgradesWithinMoneyAndSavesAtOnce() {
    ShopScreen shop = openShop(false, 70);
    PlayerState ps = h.game.playerState;
    // Starting at 8 corks means one purchase reaches the cap of 9.
    ps.corkCount.count = 8;
    // Antidote upgrade (30): tier up, a star, money down, saved at once.
    tap(row(shop, 1).buyButton);
    assertEquals(1, ps.pillTiers.level);
    assertEquals(40, ps.money);
    assertTrue(row(shop, 1).value.endsWith("*"));
    assertEquals(1, saved().getInteger("sPill", 0));
    // Cork buy (2) reaches the cap of 9; another tap does nothing.
    tap(row(shop, 4).useButton);
    assertEquals(9, ps.corkCount.count);
    assertEquals(38, ps.money);
    assertEquals("You have 9", row(shop, 4).title);
    assertFalse(row(shop, 4).useButton.enabled);
    tap(row(shop, 4).useButton);
    assertEquals(9, ps.corkCount.count);
    assertEquals(38, ps.money);
    // Bomb: buying needs the tier unlocked first (25), then a bomb costs 8.
    assertFalse(row(shop, 6).useButton.enabled);
    tap(row(shop, 6).useButton);
    assertEquals(0, ps.bombCount.count);
    tap(row(shop, 6).buyButton);
    assertTrue(ps.bombTiers.isUnlocked());
    tap(row(shop, 6).useButton);
    assertEquals(1, ps.bombCount.count);
    // Money traced: 70 − 30 (antidote) − 2 (cork) − 25 (bomb tier) − 8 (bomb) = 5.
    assertEquals(5, ps.money);
    // Too little money for another bomb (8) or a breath upgrade (75): both refused.
    assertFalse(row(shop, 6).useButton.enabled);
    tap(row(shop, 6).useButton);
    assertEquals(1, ps.bombCount.count);
    assertFalse(row(shop, 2).buyButton.enabled);
    tap(row(shop, 2).buyButton);
    assertEquals(0, ps.lungTiers.level);
    assertEquals(5, ps.money);
    assertEquals("You have 5 jewels", shop.header);
    assertEquals(5, saved().getInteger("moneyC", -1));
    assertEquals(9, saved().getInteger("bCork", -1));
    assertEquals(1, saved().getInteger("bBomb", -1));

    // Dragging up scrolls, but no further than the last row.
    h.touchX = 400;
    h.touchY = 400;
    h.touched = true;
    h.frames(2);
    for (int i = 0; i < 30; i++) {
      h.touchY -= 20;
      h.frames(1);
    }
    h.touched = false;
    h.frames(2);
    // The scroll stops exactly at calcMaxScroll.
    assertEquals(shop.calcMaxScroll(shop.upgrades), shop.scroll, 1e-4f);
    h.press(Input.Keys.SPACE);
    assertSame(gs.mainMenu, gs.scene);
  }

  @Test
  public void jewelPackIsAskedOfTheStoreWhichAnswersUnpaidUnlessATestPays() throws Exception {
    ShopScreen shop = openShop(true, 0);
    // upgradeButton is private, so reflection reads the medium pack's button (row 1) and the large
    // pack's button (row 2).
    Field f = ShopItem.class.getDeclaredField("upgradeButton");
    f.setAccessible(true);
    Button medium = (Button) f.get(shop.purchases.get(1));
    Button large = (Button) f.get(shop.purchases.get(2));

    tap(medium);
    // While a purchase is pending, the store holds a target and the other pack cannot be bought.
    assertTrue("busy while pending", h.game.store.hasTarget());
    assertFalse(large.enabled);
    // Within 120 frames the store answers unpaid and credits nothing.
    h.frames(120);
    assertFalse(h.game.store.hasTarget());
    assertEquals(0, h.game.playerState.money);

    // From here the store answers paid, so the large pack credits 5000 jewels and saves them.
    h.game.store.answerPaidForTests();
    tap(large);
    h.frames(120);
    assertFalse(h.game.store.hasTarget());
    assertEquals(5000, h.game.playerState.money);
    assertEquals(5000, saved().getInteger("moneyC", -1));
    // Only the digits of the header are compared, so the words around the number are free.
    assertEquals("5000", shop.header.replaceAll("\\D", ""));
  }
}
