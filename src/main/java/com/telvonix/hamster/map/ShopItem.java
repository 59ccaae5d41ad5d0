/*
 * Builds and runs one row of the shop list: an icon, a name line with a star for each bought tier
 * level, an optional count line, and up to three buttons. ShopScreen calls refresh to rebuild the
 * text and button states from the stock, the tier and the player's money. It calls update each
 * frame to follow the scroll and act on clicks, then drawBackground and drawLabels in two separate
 * passes. A click spends money, changes the stock or tier, saves and calls ShopScreen.refresh, so
 * every row re-checks what it can afford; a jewel row instead hands its item id to the store.
 */
package com.telvonix.hamster.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.Strings;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.sound.SoundManager;
import com.telvonix.hamster.state.Stock;
import com.telvonix.hamster.state.Tier;

public class ShopItem {
  private final ShopScreen shop;
  private final TileSprite icon;

  /**
   * Stock bought through useButton; null for rows that only have tier levels.
   */
  private final Stock bonus;
  /**
   * Tier raised through buyButton; null for rows that only sell stock.
   */
  private final Tier price;
  private final Vector2 labelPos;
  public final Button buyButton;
  public final Button useButton;
  private final String nameKey;
  private final float rowWidth;
  private final float centerX;
  private final float rowY;
  private final Vector2 divider;
  public static final Color shade = new Color(0f, 0f, 0f, 0.2f);
  /**
   * Jewel amount for store rows and zero for upgrade rows; any positive value creates
   * upgradeButton.
   */
  final int level;
  final String itemId;
  private final Button upgradeButton;
  /**
   * Top text line, rebuilt by refresh: the name or store label followed by the stars.
   */
  public String value;
  /**
   * Second text line with the owned count; stays null on rows without a stock.
   */
  public String title;

  public ShopItem(ShopScreen shop, int rowIndex, String nameKey, String iconImg, Stock bonus, Tier price, int level, String itemId) {
    this.nameKey = nameKey;
    this.bonus = bonus;
    this.price = price;
    this.shop = shop;
    DisplayInfo disp = shop.owner.game.displayInfo;
    Vector2 vs = disp.virtualSize;
    float size = 0.22f;
    // Rows are spaced 0.58 apart going downward; ShopScreen.scroll is added in update.
    rowY = -rowIndex * 0.29f * 2;
    SoundManager sm = shop.owner.game.soundManager;
    // The outer slot sits one size left of the right edge and the inner one three sizes; when a
    // row has no tier, useButton takes the outer slot that buyButton would otherwise hold.
    float buyX = vs.x / 2 - size * 3;
    float useX = vs.x / 2 - size;
    if (bonus != null) {
      if (price == null) {
        buyX = useX;
      }
      useButton = new Button(disp, new Vector2(buyX, rowY), null, size, shop.buyButton, null, null, false, disp.keys.keyB, sm);
    } else {
      useButton = null;
    }
    if (price != null) {
      buyButton = new Button(disp, new Vector2(useX, rowY), null, size, shop.upgButton, shop.unlockButton, null, false, disp.keys.keyB, sm);
    } else {
      buyButton = null;
    }
    this.level = level;
    this.itemId = itemId;
    if (this.level > 0) {
      // Store rows have no stock and no tier, so this button is alone in the outer slot.
      upgradeButton = new Button(disp, new Vector2(useX, rowY), null, size, shop.purButton, null, null, false, disp.keys.keyB, sm);
    } else {
      upgradeButton = null;
    }

    labelPos = new Vector2(-vs.x / 2 + 0.05f + size, rowY);
    icon = shop.owner.game.imageLoader.getSprite("ui/shoppe/" + iconImg);
    // Text spans the width to the right of the icon, minus margins; with vs.x = 2, rowWidth = 2 -
    // 0.44 - 0.1 = 1.46 and centerX = -1 + 0.54 + 0.73 = 0.27.
    rowWidth = vs.x - 2 * size - 0.1f;
    centerX = -vs.x / 2 + 0.05f + 2 * size + 0.05f + rowWidth / 2;
    // every other row gets a shaded background
    boolean even = (rowIndex & 1) == 0;
    divider = even ? new Vector2(0, rowY) : null;
  }

  /**
   * Store rows show their level formatted into the realShop.buy text; all other rows show their
   * localized name.
   */
  private String buttonText() {
    Strings s = shop.owner.game.strings;
    if (upgradeButton != null) {
      return s.bundle.format("realShop.buy", level);
    } else {
      return s.get(nameKey);
    }
  }

  private void updateUseButton() {
    if (useButton == null) return;
    boolean isPlaying = shop.isConfigLoaded();
    boolean isUnlocked = price == null || price.isUnlocked();
    // Nine is the stock limit; tryUpgrade checks the same bound.
    boolean belowMax = bonus.count < 9;
    boolean affordable = bonus.capacity <= shop.owner.game.playerState.money;
    useButton.enabled = isPlaying && isUnlocked && belowMax && affordable;
    // A trailing "#" is shown after the cost; the label is empty while the prices are not loaded.
    useButton.label = isPlaying ? (bonus.capacity + "#") : "";
  }

  private void updateBuyButton() {
    if (price == null || buyButton == null) return;
    boolean isPlaying = shop.isConfigLoaded();
    // Both the enabled flag and the label depend on canIncrease, so a maxed tier shows an empty,
    // disabled button.
    boolean purchasable = price.canIncrease();
    boolean affordable = price.nextThreshold <= shop.owner.game.playerState.money;
    buyButton.enabled = isPlaying && purchasable && affordable;
    String buyLabel = "";
    if (isPlaying && purchasable) {
      buyLabel = price.nextThreshold + "#";
    }
    buyButton.label = buyLabel;

    // selected marks rows that have a stock while its tier is still locked.
    buyButton.selected = bonus != null && !price.isUnlocked();
  }

  /**
   * Handles a click on useButton. It re-checks the lock, the limit and the money itself instead of
   * relying on the enabled flag, then spends bonus.capacity, adds one to the count, saves and
   * refreshes the whole shop.
   */
  private void tryUpgrade() {
    Game game = shop.owner.game;
    if (useButton == null || !useButton.clicked) return;
    // This gate uses bonus.tiers, while updateUseButton gates on price.isUnlocked().
    if (bonus.tiers != null && !bonus.tiers.isUnlocked()) return;
    if (9 <= bonus.count) return;
    if (game.playerState.money < bonus.capacity) return;
    game.playerState.money -= bonus.capacity;
    bonus.count++;
    game.gameSaver.save();
    shop.refresh();
    game.soundManager.playShopBonusBuy();
  }

  private void tryUse() {
    // Only the item id goes to the store here; ShopScreen.onPurchased adds the matching row's
    // level to the money.
    if (upgradeButton != null && upgradeButton.clicked) {
      shop.owner.game.store.purchase(itemId);
    }
  }

  private void tryPurchase() {
    Game game = shop.owner.game;
    // canIncrease is checked again here, so a maxed tier is never increased even when the button
    // reports a click.
    if (buyButton == null || !buyButton.clicked || !price.canIncrease()) return;
    if (game.playerState.money < price.nextThreshold) return;
    game.playerState.money -= price.nextThreshold;
    price.increase();
    game.gameSaver.save();
    shop.refresh();
    game.soundManager.playShopSkillUpgrade();
  }

  public void refresh() {
    value = buttonText();
    // one star per tier level already bought
    if (price != null) {
      // A row with both a stock and a tier shows one star fewer than price.level, e.g. level 3
      // gives two stars; a tier-only row at level 3 shows three.
      int count = price.level;
      if (bonus != null) {
        count--;
      }
      for (int i = 0; i < count; i++) {
        value += "*";
      }
    }
    if (bonus != null) {
      title = shop.owner.game.strings.bundle.format("shop.youHave", bonus.count);
    }
    updateUseButton();
    updateBuyButton();
  }

  public void update(Vector2 worldSize, Vector2 tpos, boolean handleVisible) {
    // Buttons, label and stripe all move with the shared ShopScreen.scroll; the click handlers run
    // after the buttons update, so they read this frame's clicked flags.
    float y = rowY + shop.scroll;
    if (useButton != null) {
      useButton.leftPos.y = y;
      useButton.update(worldSize, tpos, handleVisible);
    }
    if (buyButton != null) {
      buyButton.leftPos.y = y;
      buyButton.update(worldSize, tpos, handleVisible);
    }
    if (upgradeButton != null) {
      upgradeButton.leftPos.y = y;
      // Disabled while the store has a pending purchase, so no new purchase starts while one is in
      // progress.
      upgradeButton.enabled = !shop.owner.game.store.hasTarget();
      upgradeButton.update(worldSize, tpos, handleVisible);
    }
    labelPos.y = y;
    if (divider != null) {
      divider.y = y;
    }
    tryUpgrade();
    tryPurchase();
    tryUse();
  }

  public void drawBackground() {
    if (divider != null) {
      shop.owner.setColor(shade);
      // Drawn at 0.58, the row spacing.
      shop.owner.draw(shop.rowBg, divider, 0.58f, 0);
      shop.owner.setColor(Color.WHITE);
    }
    if (useButton != null) {
      shop.owner.drawHand(useButton, true);
    }
    if (buyButton != null) {
      shop.owner.drawHand(buyButton, true);
    }
    if (upgradeButton != null) {
      shop.owner.drawHand(upgradeButton, true);
    }
    // The icon is drawn at 0.44, twice the button size, on labelPos.
    shop.owner.draw(icon, labelPos, 0.44f, 0f);
  }

  public void drawLabels() {
    BitmapFont iconfont = shop.owner.game.fonts.iconFont;
    BitmapFont bfont = shop.owner.game.fonts.mainFont;
    BitmapFont sfont = shop.owner.game.fonts.smallFont;
    if (useButton != null) {
      shop.owner.drawLabels(useButton, iconfont);
    }
    if (buyButton != null) {
      shop.owner.drawLabels(buyButton, iconfont);
    }
    shop.owner.drawText(bfont, value, centerX, labelPos.y + 0.11f, rowWidth, 1, false);
    if (title != null) {
      shop.owner.drawText(sfont, title, centerX, labelPos.y - 0.11f, rowWidth, 1, false);
    }
  }
}
