/*
 * Holds one language entry in the list: an apply button, a flag icon, a name image and, on even
 * rows, a shaded band. Each update recomputes all positions from the list's shared scroll value
 * plus the row's fixed offset, then checks for a tap. A tap on the contrib row opens an external
 * page; a tap on any other row switches the language and returns to the previous scene.
 */
package com.telvonix.hamster.map;

import com.telvonix.hamster.Button;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.gfx.TileSprite;

public class LanguageRow {
  private final LanguageList list;
  public final String code;
  public final Button button;
  private final float rowY;
  private final com.badlogic.gdx.math.Vector2 iconPos;
  private final com.badlogic.gdx.math.Vector2 namePos;
  private final TileSprite icon;
  private final TileSprite nameImage;
  /** Non-null only for even rows. */
  private final com.badlogic.gdx.math.Vector2 selectorPos;

  public LanguageRow(LanguageList list, int index, String lang) {
    DisplayInfo displayInfo = list.gameState.game.displayInfo;
    com.badlogic.gdx.math.Vector2 size = displayInfo.virtualSize;
    com.telvonix.hamster.sound.SoundManager soundManager = list.gameState.game.soundManager;
    this.list = list;
    this.code = lang;

    float buttonPad = 0.05f;
    float lineHeight = 0.29f;
    float buttonSize = 0.22f;

    // Rows are spaced two line heights (0.58) apart, going downward. For example, index 3 gets a
    // base y of -1.74.
    rowY = -index * lineHeight * 2;

    button = new Button(displayInfo, new com.badlogic.gdx.math.Vector2(size.x / 2 - buttonSize, rowY), null, buttonSize, list.applyButton, null, null, false, displayInfo.keys.enterKey, soundManager);
    // The icon is inset from the left edge by the padding plus the button size, and the name image
    // follows it to the right.
    iconPos = new com.badlogic.gdx.math.Vector2(-size.x / 2 + buttonPad + buttonSize, rowY);
    namePos = new com.badlogic.gdx.math.Vector2(iconPos.x + buttonSize + buttonPad + 0.372f, rowY);

    icon = list.gameState.game.imageLoader.getSprite("ui/langList/" + lang + "Icon");
    nameImage = list.gameState.game.imageLoader.getSprite("ui/langList/" + lang + "Name");

    // Only even rows get a shaded band, which gives the list alternating stripes.
    selectorPos = index % 2 == 0 ? new com.badlogic.gdx.math.Vector2(0, rowY) : null;
  }

  private void selectIfTapped() {
    if (!button.clicked) return;
    // The contrib row opens a web page and returns early, so neither the language nor the scene
    // changes.
    if (isContrib()) {
      com.badlogic.gdx.Gdx.net.openURI("http://arcadegame.example/contrib.html");
      return;
    }

    list.gameState.game.strings.setLanguage(code);
    list.gameState.setScene(list.gameState.previousScene);
  }

  public void draw() {
    if (selectorPos != null) {
      list.gameState.setColor(ShopItem.shade);
      list.gameState.draw(list.rowBg, selectorPos, 0.58f, 0);
      list.gameState.setColor(com.badlogic.gdx.graphics.Color.WHITE);
    }
    list.gameState.drawHand(button, true);
    list.gameState.draw(icon, iconPos, 0.44f, 0);
    list.gameState.draw(nameImage, namePos, 0.372f, 0);
  }

  public void update(com.badlogic.gdx.math.Vector2 touchPos, com.badlogic.gdx.math.Vector2 lastDragPos, boolean grabbable) {
    // The button position is moved before its update so that the hit test uses this frame's
    // scrolled position.
    float y = list.scroll + rowY;
    button.leftPos.y = y;

    button.update(touchPos, lastDragPos, grabbable);
    iconPos.y = y;
    namePos.y = y;
    if (selectorPos != null) selectorPos.y = y;

    // This runs after button.update, so clicked reflects the current frame.
    selectIfTapped();
  }

  public void dispose() {
  }

  public boolean isContrib() {
    return "contrib".equals(code);
  }
}
