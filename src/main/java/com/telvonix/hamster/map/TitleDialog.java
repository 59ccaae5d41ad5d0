/*
 * Shows an exit confirmation over the title screen: Done quits the application through
 * Gdx.app.exit, and Cancel hides the dialog again. TitleScreen calls show to open it and calls
 * update and draw every frame; while the dialog is hidden, draw returns early and the buttons get
 * no input.
 */
package com.telvonix.hamster.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.KeyStates;
import com.telvonix.hamster.gfx.TileSprite;

public class TitleDialog {
  public final TitleScreen owner;
  public boolean visible;
  public final Button doneButton;
  public final Button cancelButton;
  /**
   * Set by show and cleared at the end of the next update, so it lasts exactly one update.
   */
  private boolean justShown;

  @SuppressWarnings("SuspiciousNameCombination")
  public TitleDialog(TitleScreen owner) {
    this.owner = owner;
    KeyStates keys = owner.owner.game.displayInfo.keys;
    // Done sits left of center and Cancel right of it at the same height, with enter and space as
    // their keys.
    doneButton = createButton("bDone", -0.3f, -0.529f, keys.enterKey, 0.3f);
    cancelButton = createButton("bBigCancel", 0.3f, -0.529f, keys.spaceKey, 0.3f);
  }

  @SuppressWarnings("SameParameterValue")
  public Button createButton(String name, float x, float y, KeyState key, float size) {
    TileSprite sprite = owner.owner.game.imageLoader.getSprite("ui/scene/dlg/" + name);
    Vector2 center = new Vector2(x, y);
    return new Button(owner.owner.game.displayInfo, center, null, size, sprite, null, null, false, key,
            owner.owner.game.soundManager);
  }

  public void draw() {
    if (!visible) return;
    Game game = owner.owner.game;
    float width = 2.3f;
    // The background sprite comes from the main menu's dialog and is drawn at 2.3, the same width
    // given to the text.
    owner.owner.draw(game.gameState.mainMenu.dialog.background, Vector2.Zero, width, 0f);
    owner.owner.drawHand(doneButton, true);
    owner.owner.drawHand(cancelButton, true);
    owner.owner.drawText(game.fonts.dialogFont, game.strings.exitText, 0, 0.48299998f, width, 1, null);
  }

  public void update(Vector2 touchPos, Vector2 lastDragPos) {
    // The buttons take hits only while the dialog is visible, and not in the frame that opened it:
    // a key press taken then would grab its button on release.
    doneButton.update(touchPos, lastDragPos, visible && !justShown);
    // the key press that opened the dialog must not also trigger its buttons
    if (!justShown && doneButton.clicked) {
      Gdx.app.exit();
    }
    cancelButton.update(touchPos, lastDragPos, visible && !justShown);
    if (!justShown && cancelButton.clicked) {
      visible = false;
    }
    justShown = false;
  }

  public void show() {
    visible = true;
    justShown = true;
  }

  public boolean isVisible() {
    return visible;
  }
}
