/*
 * Shows a modal, scrollable list of language rows under a fixed top strip that holds a close
 * button. The constructor loads sprites, creates the rows in display order, then derives the
 * scroll range from the row count. Each update handles the close button, applies vertical drags to
 * the shared scroll value within that range, and then lets every row move itself and react to
 * taps. Drawing puts the rows first and the top strip and close button over them, so rows scrolled
 * upward disappear under the strip. show puts the scroll back at the top.
 */
package com.telvonix.hamster.map;

import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;

public class LanguageList implements Scene {
  /**
   * Scratch vector reused for every background tile so drawing does not allocate; it is static, so
   * all instances share it.
   */
  private static final com.badlogic.gdx.math.Vector2 tmpPos = new com.badlogic.gdx.math.Vector2();
  final GameState gameState;
  public final com.badlogic.gdx.utils.Array<LanguageRow> rows = new com.badlogic.gdx.utils.Array<LanguageRow>();
  final TileSprite rowBg;
  private final Button closeButton;
  private final TileSprite topBg;
  final TileSprite applyButton;
  /** Scroll offset of the language rows. */
  float scroll;
  /** Minimum scroll value, the list's top position. */
  private final float topY;
  /** Maximum scroll value, bringing the bottom of the list into view. */
  private final float bottomY;

  public LanguageList(final GameState gameState) {
    DisplayInfo displayInfo = gameState.game.displayInfo;
    com.badlogic.gdx.math.Vector2 size = displayInfo.virtualSize;
    // The close button sits 0.16 below the top edge, a distance equal to its own size.
    float yButtons = size.y / 2 - 0.16f;
    float closeButtonSize = 0.16f;

    this.gameState = gameState;
    closeButton = addButton("bClose", closeButtonSize, size.x / 2 - closeButtonSize, yButtons, displayInfo.keys.escapeKey);
    rowBg = gameState.game.imageLoader.getSprite("ui/langList/rowBg");
    topBg = gameState.game.imageLoader.getSprite("ui/langList/topBg");
    applyButton = gameState.game.imageLoader.getSprite("ui/langList/bApply");

    // change this list to change the language order in the menu
    addRow(0, "en");
    addRow(1, "ca");
    addRow(2, "de");
    addRow(3, "es");
    addRow(4, "ja");
    addRow(5, "ru");
    addRow(6, "contrib");

    float topBgSize = 0.32f;
    // Scroll is added to each row's base y, and row 0 has base y 0. At this value the first row
    // sits 0.61 below the top edge, which is the 0.32 strip plus half a row.
    topY = size.y / 2 - topBgSize - 0.29f;
    // This must follow the row creation and the topY assignment, because clampRowY reads rows.size
    // and compares against topY.
    bottomY = clampRowY(rows);
  }

  private void drawBackground() {
    float tileSize = 0.32f;
    com.badlogic.gdx.math.Vector2 size = gameState.game.displayInfo.virtualSize;

    // Tiles start a quarter tile in from the left edge and are centred half a tile below the top
    // edge. The step of 0.3104 is a little less than the 0.32 tile size, so neighbouring tiles
    // overlap and the run continues past the right edge.
    tmpPos.set(-size.x / 2 + tileSize/4, size.y / 2 - tileSize/2); 
    float edge = size.x / 2 + tileSize/2;
    while (tmpPos.x < edge) {
      gameState.draw(topBg, tmpPos, tileSize, 0);
      tmpPos.x += 0.3104f;
    }
  }

  /**
  * Returns the scroll value that brings the last of the given rows into view, never below the top position.
  */
  public float clampRowY(com.badlogic.gdx.utils.Array<LanguageRow> rows) {
    com.badlogic.gdx.math.Vector2 size = gameState.game.displayInfo.virtualSize;
    // Rows are 0.58 apart and go downward, so the last one, at -(n-1)*0.58, comes into view at
    // this scroll value: for 7 rows it is -size.y/2 + 0.29*13.
    float scroll = -size.y / 2 + 0.29f * (rows.size * 2 - 1);
    // For a list short enough to fit the screen, the value would fall below topY; raising it keeps
    // bottomY >= topY so the clamp in update has a valid range.
    if (scroll < topY) scroll = topY;
    return scroll;
  }

  public Button addButton(String spriteName, float size, float x, float y, KeyState keyState) {
    TileSprite tile = gameState.game.imageLoader.getSprite("ui/langList/" + spriteName);
    com.badlogic.gdx.math.Vector2 btnPos = new com.badlogic.gdx.math.Vector2(x, y);
    return new Button(gameState.game.displayInfo, btnPos, null, size, tile, null, null, false, keyState, gameState.game.soundManager);
  }  

  @Override
  public void show() {
    scroll = topY;
  }

  public void addRow(int index, String lang) {
    LanguageRow row = new LanguageRow(this, index, lang);
    rows.add(row);
  }

  @Override
  public void update(com.badlogic.gdx.math.Vector2 touchPos, com.badlogic.gdx.math.Vector2 lastDragPos) {
    closeButton.update(touchPos, lastDragPos, true);
    if (closeButton.clicked) gameState.setScene(gameState.previousScene);

    DisplayInfo displayInfo = gameState.game.displayInfo;
    // Touches inside the top 0.32 band, where the strip and close button are, neither scroll the
    // list nor reach the row buttons.
    boolean scrollEnabled = touchPos.y < displayInfo.virtualSize.y / 2 - 0.32f;
    if (scrollEnabled && displayInfo.leftTouch.isDown) {
      // Drag deltas are added unscaled, so rows follow the finger one to one until the clamp stops
      // them at either end.
      scroll += displayInfo.leftTouch.delta.y;
      scroll = MathUtils.clamp(scroll, topY, bottomY);
    }
    for (int i = 0; i < rows.size; i++) {
      LanguageRow row = rows.get(i);
      row.update(touchPos, lastDragPos, scrollEnabled);
    }
  }

  @Override
  public void hide() {
  }

  @Override
  public void draw() {
    // Rows are drawn before the top strip so the strip covers any row scrolled beneath it.
    for (LanguageRow row : rows) row.draw();
    for (LanguageRow row : rows) row.dispose();

    drawBackground();

    gameState.drawHand(closeButton, true);
    
    com.badlogic.gdx.math.Vector2 size = gameState.game.displayInfo.virtualSize;
    gameState.drawText(gameState.game.fonts.closeFont, gameState.game.strings.closeText, 0.16f, size.y / 2 - 0.16f, size.x, 1, false);
  }

  @Override
  public boolean isModal() {
    return true;
  }
}
