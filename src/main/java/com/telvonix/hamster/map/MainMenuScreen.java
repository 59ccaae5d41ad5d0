/*
 * Runs the world map screen. It combines a LevelProgress map, a bottom-left back button, a top row
 * with the shop, life count and real-shop buttons, and a PlayDialog for the chosen level. Each
 * update first runs every registered button, with touch disabled while the dialog is open. It then
 * handles back and shop clicks and returns early after them, so the map and dialog skip that
 * frame. Otherwise the map and then the dialog are updated, and the dialog's play button starts
 * its target level. show refreshes the life text and the shop highlight state.
 */
package com.telvonix.hamster.map;

import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.hud.CountFormat;

public class MainMenuScreen implements Scene {
  public static final com.badlogic.gdx.graphics.Color whiteColor = com.badlogic.gdx.graphics.Color.WHITE;
  public static final com.badlogic.gdx.graphics.Color highlightColor = new com.badlogic.gdx.graphics.Color(0xf6bb44ff);
  public final GameState gameState;
  public final com.badlogic.gdx.utils.Array<Button> buttons = new com.badlogic.gdx.utils.Array<Button>();
  public final Button backButton;
  public final Button shoppeButton;
  public final Button lifeButton;
  public final Button realShoppeButton;
  public final PlayDialog dialog;
  public final LevelProgress worldMap;

  public MainMenuScreen(GameState gameState) {
    this.gameState = gameState;
    final DisplayInfo displayInfo = gameState.game.displayInfo;
    com.badlogic.gdx.math.Vector2 size = displayInfo.virtualSize;
    
    float spriteSize = 0.22f;
    // The back button sits in the bottom-left corner, inset by its own size.
    float xBtn = - size.x / 2 + spriteSize;
    float yBtn = - size.y / 2 + spriteSize;

    float y = size.y / 2;
    float buttonSize = 0.30f;

    backButton = addIconButton("bBack", spriteSize, xBtn, yBtn, displayInfo.keys.escapeKey);
    // The three top buttons sit at x = -0.6, 0 and 0.6, one button size below the top edge.
    shoppeButton = addIconButton("bShoppe", buttonSize, -0.6f, y - buttonSize, displayInfo.keys.keyS);
    // The life button is created disabled, so it only shows the life count.
    lifeButton = addButton("iLife", buttonSize, 0, y - buttonSize);
    realShoppeButton = addIconButton("bRealShoppe", buttonSize, 0.6f, y - buttonSize, displayInfo.keys.keyR);
    worldMap = new LevelProgress(this);
    dialog = new PlayDialog(this);
  }

  /**
   * Highlights the shop button when any shop item can be used or bought right now; the items are
   * refreshed first so their enabled flags are current.
   */
  private void updateShoppeHighlight() {
    // The cast is needed because upgrades is iterated as raw ShopItem elements; refresh runs first
    // so the enabled flags match the current money and stock.
    gameState.shopScreen.refresh();
    boolean needsHighlight = false;
    for (ShopItem item : (Iterable<ShopItem>) gameState.shopScreen.upgrades) {
      if (item.useButton != null && item.useButton.enabled) {
        needsHighlight = true;
        break;
      }
      if (item.buyButton != null && item.buyButton.enabled) {
        needsHighlight = true;
        break;
      }
    }
    // A positive glowTime marks a pending highlight and zero means none; animateShoppeHighlight
    // only advances it while it is positive.
    shoppeButton.glowTime = needsHighlight ? 0.1f : 0;
  }

  private void animateShoppeHighlight() {
    if (gameState.game.playerState.shopSeen || shoppeButton.glowTime <= 0) return;
    // The glow grows by 0.025 per update only until the regular shop is opened, because
    // openShop(false) sets shopSeen.
    shoppeButton.glowTime += 0.025000002f;
  }

  public Button addButton(String spriteName, float size, float x, float y) {
    TileSprite tile = gameState.game.imageLoader.getSprite("ui/gloMap/" + spriteName);
    com.badlogic.gdx.math.Vector2 pos = new com.badlogic.gdx.math.Vector2(x, y);
    // This sprite is passed in a different constructor slot than in addIconButton, and the button
    // is disabled. It is still added to buttons, so it is drawn and updated with the others.
    Button result = new Button(gameState.game.displayInfo, pos, null, size, null, null, tile, false, null, gameState.game.soundManager);
    result.enabled = false;
    buttons.add(result);
    return result;
  }  

  public Button addIconButton(String spriteName, float size, float x, float y, KeyState keyState) {
    TileSprite tile = gameState.game.imageLoader.getSprite("ui/gloMap/" + spriteName);
    com.badlogic.gdx.math.Vector2 pos = new com.badlogic.gdx.math.Vector2(x, y);
    Button handle = new Button(gameState.game.displayInfo, pos, null, size, tile, null, null, false, keyState, gameState.game.soundManager);
    buttons.add(handle);
    return handle;
  }

  @Override
  public void show() {
    updateLifeText();
    updateShoppeHighlight();
  }

  @Override
  public void update(com.badlogic.gdx.math.Vector2 touchPos, com.badlogic.gdx.math.Vector2 lastDragPos) {
    // While the dialog has a target, the map buttons get touch disabled so taps on the dialog do
    // not reach them.
    boolean touchEnabled = !dialog.hasTarget();
    for (Button button : buttons) {
      button.update(touchPos, lastDragPos, touchEnabled);
    }
    if (backButton.clicked) {
      gameState.setScene(gameState.previousScene);
      return;
    }

    animateShoppeHighlight();

    if (shoppeButton.clicked) {
      openShop(false);
      return;
    }
    if (realShoppeButton.clicked) {
      openShop(true);
      return;
    }

    worldMap.update(touchPos, lastDragPos);

    dialog.updateDialog(touchPos, lastDragPos);
    if (dialog.playButton.clicked) {
      // The target is cleared right after the level starts, so the dialog is closed when this
      // screen is shown again.
      gameState.startLevel(dialog.target);
      dialog.target = null;
      return;
    } else if (dialog.shoppeButton.clicked) {
      openShop(false);
    }
    if (dialog.realShoppeButton.clicked) {
      openShop(true);
    }
  }
  
  public void openShop(boolean realShop) {
    gameState.shopScreen.setTab(realShop);
    gameState.setScene(gameState.shopScreen);    
    // Only the regular shop counts as seen; opening the real shop leaves the highlight animation
    // running.
    if (!realShop) gameState.game.playerState.shopSeen = true;
  }  

  public void updateLifeText() {
    lifeButton.label = CountFormat.format(gameState.game.playerState.lifeCount.count);
  }

  @Override
  public void hide() {
  }

  @Override
  public void draw() {
    worldMap.draw();
    // The same flag goes to every button, so the menu buttons draw in their inactive look while
    // the dialog covers them.
    boolean menuVisible = !dialog.hasTarget();
    for (Button btn : buttons) {
      gameState.drawHand(btn, menuVisible);
    }
    gameState.drawLabels(lifeButton, gameState.game.fonts.lifeFont);
    dialog.draw();
  }

  @Override
  public boolean isModal() {
    return true;
  }
}
