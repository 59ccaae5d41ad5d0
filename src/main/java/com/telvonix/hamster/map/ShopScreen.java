/*
 * Shows the shop as a modal scene with two scrollable lists of ShopItem rows: eight upgrade rows
 * for lives, skills and bonuses built from the player state, and three store rows that sell
 * jewels. setTab picks the active list and its scroll limit, and it has to run before update or
 * draw, because activeItems starts null. Each frame, update moves the shared scroll from drags and
 * lets the active rows handle clicks. refresh rebuilds the header and every row's text and button
 * state, and it runs on show, after each row purchase and from onPurchased.
 */
package com.telvonix.hamster.map;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.platform.ConfigLoader;
import com.telvonix.hamster.state.PlayerState;
import com.telvonix.hamster.state.Stock;
import com.telvonix.hamster.state.Tier;
import com.telvonix.mathutil.MathUtils;

public class ShopScreen implements Scene {

  /**
   * Rows bought with in-game money, in list order.
   */
  public final Array upgrades = new Array();
  /**
   * Rows that buy jewels through the platform store.
   */
  public final Array purchases = new Array();
  final GameState owner;
  private final Button closeButton;
  public String header;
  final TileSprite rowBg;

  /**
   * Button sprites are loaded once here and shared by every ShopItem.
   */
  final TileSprite buyButton;
  final TileSprite upgButton;
  final TileSprite purButton;
  final TileSprite unlockButton;
  private final TileSprite busyButton;
  private final float minScroll;
  private final float upgradesMaxScroll;
  private final float purchasesMaxScroll;
  private final TileSprite topBg;
  private Array activeItems;
  /**
   * Vertical offset added to every row's y, clamped between minScroll and maxScroll while
   * dragging.
   */
  float scroll;
  private float maxScroll;
  private static final Vector2 tmpVector = new Vector2();

  public ShopScreen(GameState owner) {
    this.owner = owner;
    DisplayInfo disp = owner.game.displayInfo;
    Vector2 vs = disp.virtualSize;
    closeButton = createButton("bClose", 0.16f, vs.x / 2 - 0.16f, vs.y / 2 - 0.16f, disp.keys.spaceKey);
    rowBg = owner.game.imageLoader.getSprite("ui/shoppe/rowBg");
    topBg = owner.game.imageLoader.getSprite("ui/shoppe/topBg");
    buyButton = owner.game.imageLoader.getSprite("ui/shoppe/bBuy");
    upgButton = owner.game.imageLoader.getSprite("ui/shoppe/bUpg");
    purButton = owner.game.imageLoader.getSprite("ui/shoppe/bPur");
    unlockButton = owner.game.imageLoader.getSprite("ui/shoppe/bUnlock");
    busyButton = owner.game.imageLoader.getSprite("ui/shoppe/busy");
    PlayerState pc = owner.game.playerState;
    // Row indices set the vertical order; the lives row has no tier, and the two skill rows have
    // no stock.
    addItem(0, "lives", "life", pc.lifeCount, null);
    addItem(1, "skill.antidote", "pill", null, pc.pillTiers);
    addItem(2, "skill.breath", "lung", null, pc.lungTiers);
    addItem(3, "bonus.jet", "jet", pc.jetCount, pc.jetTiers);
    addItem(4, "bonus.cork", "cork", pc.corkCount, pc.corkTiers);
    addItem(5, "bonus.scuba", "scuba", pc.scubaCount, pc.scubaTiers);
    addItem(6, "bonus.bomb", "bomb", pc.bombCount, pc.bombTiers);
    addItem(7, "bonus.tele", "tele", pc.teleCount, pc.teleTiers);
    // Store rows number their own indices from 0, since only one list is shown at a time; the
    // second number is the jewel amount credited when the item is bought.
    addJewelItem(0, 100, "jewel_s");
    addJewelItem(1, 1000, "jewel_m");
    addJewelItem(2, 5000, "jewel_l");
    // At minScroll the first row (rowY 0) sits half a row, 0.29, below the 0.32-tall top bar.
    minScroll = vs.y / 2 - 0.32f - 0.29f;
    // Both limits are computed after minScroll is set, because calcMaxScroll clamps against it.
    upgradesMaxScroll = calcMaxScroll(upgrades);
    purchasesMaxScroll = calcMaxScroll(purchases);
  }

  /**
   * Tiles topBg along the top edge, starting a quarter tile in from the left edge and stopping
   * half a tile past the right; with vs.x = 2 it starts at -0.92 and draws 7 tiles.
   */
  private void drawTopBg() {
    float size = 0.32f;
    DisplayInfo disp = owner.game.displayInfo;
    Vector2 vs = disp.virtualSize;
    tmpVector.set(-vs.x / 2 + size / 4, vs.y/2 - size / 2);
    float rightBound = vs.x / 2;
    TileSprite bg = topBg;
    // tiles overlap slightly so no gaps show between them
    while (tmpVector.x < rightBound + size / 2) {
      owner.draw(bg, tmpVector, size, 0);
      tmpVector.x += 0.3104f;
    }
  }

  /**
   * Returns the scroll at which the last row's bottom reaches the screen's bottom edge. The last
   * center lies 0.58 × (n - 1) below the first, plus 0.29 to its bottom, which gives 0.29 × (2n -
   * 1); with vs.y = 2 and 8 rows this is -1 + 4.35 = 3.35.
   */
  public float calcMaxScroll(Array items) {
    float result;
    result = -owner.game.displayInfo.virtualSize.y / 2 + 0.29f * (items.size * 2 - 1);
    // Short lists would otherwise get a limit below minScroll and the scroll clamp would have an
    // empty range.
    if (result < minScroll) result = minScroll;
    return result;
  }

  @SuppressWarnings("SameParameterValue")
  public Button createButton(String name, float size, float x, float y, KeyState key) {
    TileSprite sprite = owner.game.imageLoader.getSprite("ui/shoppe/" + name);
    Vector2 center = new Vector2(x, y);
    return new Button(owner.game.displayInfo, center, null, size, sprite, null, null, false, key, owner.game.soundManager);
  }

  @Override
  public void show() {
    scroll = minScroll;
    refresh();
  }

  /**
   * Store rows get no stock and no tier, so only the button driven by their level is created.
   */
  public void addJewelItem(int i, int i1, String jewel_s) {
    ShopItem item = new ShopItem(this, i, null, "pur" + i, null, null, i1, jewel_s);
    purchases.add(item);
  }

  public void addItem(int i, String nameKey, String icon, Stock bonus, Tier price) {
    ShopItem si = new ShopItem(this, i, nameKey, icon, bonus, price, 0, null);
    upgrades.add(si);
  }

  @Override
  public void update(Vector2 touchPos, Vector2 lastDragPos) {
    closeButton.update(touchPos, lastDragPos, true);
    // Closing switches to the main menu, but the row updates below still run in this frame.
    if (closeButton.clicked) {
      owner.setScene(owner.mainMenu);
    }
    DisplayInfo disp = owner.game.displayInfo;
    Vector2 vs = disp.virtualSize;
    float listTop = vs.y / 2 - 0.32f;
    // Touches over the top bar neither scroll the list nor reach the rows.
    boolean inList = touchPos.y < listTop;
    // dragging below the top bar scrolls the list
    if (inList && disp.leftTouch.isDown) {
      scroll += disp.leftTouch.delta.y;
      scroll = MathUtils.clamp(scroll, minScroll, maxScroll);
    }
    for (int i = 0; i < activeItems.size; i++) {
      ShopItem item = (ShopItem) activeItems.get(i);
      item.update(touchPos, lastDragPos, inList);
    }
  }

  /**
   * A true argument selects the purchases list of the real shop, false the upgrades list.
   */
  public void setTab(boolean realShop) {
    activeItems = realShop ? purchases : upgrades;
    // Scroll is not reset here, so switching tabs keeps the current offset until the next drag
    // clamps it.
    maxScroll = realShop ? purchasesMaxScroll : upgradesMaxScroll;
  }

  @Override
  public void hide() {
  }

  @Override
  public void draw() {
    // All backgrounds are drawn before any labels, so the text stays above every row's stripe and
    // buttons.
    for (ShopItem item : (Iterable<ShopItem>) activeItems) {
      item.drawBackground();
    }
    for (ShopItem item : (Iterable<ShopItem>) activeItems) {
      item.drawLabels();
    }
    // The top bar is drawn after the rows, so it covers any rows scrolled under it.
    drawTopBg();
    owner.drawHand(closeButton, true);
    Vector2 vs = owner.game.displayInfo.virtualSize;
    owner.drawText(owner.game.fonts.mainFont, header, 0.16f, vs.y / 2 - 0.16f, vs.x, 1, false);
    boolean drawOverlay;
    // On the purchases tab the overlay shows while a store purchase is pending; on the upgrades
    // tab it shows until the prices are loaded (isConfigLoaded).
    if (activeItems == purchases) {
      drawOverlay = owner.game.store.hasTarget();
    } else {
      drawOverlay = !isConfigLoaded();
    }
    // dim the screen and show a pulsing busy icon while the shop can't be used
    if (drawOverlay) {
      float alpha = MathUtils.sinOfTurn(owner.elapsed, 0.25f);
      // The dim alpha pulses between 1 and 0.1 with elapsed.
      owner.setFadeAlpha(1f - MathUtils.abs(alpha * 0.9f));
      owner.draw(busyButton, Vector2.Zero, 0.8f, 0f);
      owner.resetColor();
    }
  }

  @Override
  public boolean isModal() {
    return true;
  }

  /**
   * Credits the pending store item: it finds the row whose itemId matches and adds that row's
   * level as jewels, e.g. jewel_m adds 1000. An unknown id adds nothing but still saves and
   * refreshes.
   */
  public void onPurchased() {
    String id = owner.game.store.pendingId();
    if (id == null) return;
    int amount = 0;
    for (ShopItem si : (Iterable<ShopItem>) purchases) {
      if (id.equals(si.itemId)) {
        amount = si.level;
        break;
      }
    }
    PlayerState ps = owner.game.playerState;
    ps.money += amount;
    owner.game.gameSaver.save();
    refresh();
  }

  /**
   * True once remote config has set the prices; a start without remote config (the desktop, where
   * Game.configLoader is null) keeps the built-in prices from the start.
   */
  boolean isConfigLoaded() {
    ConfigLoader loader = owner.game.configLoader;
    return loader == null || loader.isLoaded();
  }

  public void refresh() {
    // Both lists are refreshed, not only the active one, so switching tabs shows current values.
    header = owner.game.strings.bundle.format("shop.youHaveJewels", owner.game.playerState.money);
    for (ShopItem item : (Iterable<ShopItem>) upgrades) {
      item.refresh();
    }
    for (ShopItem item : (Iterable<ShopItem>) purchases) {
      item.refresh();
    }
  }
}
