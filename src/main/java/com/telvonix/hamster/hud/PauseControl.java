/*
 * Three buttons share one ButtonRow at row y 0; each gets an icon, a shared back sprite and a key.
 * update opens the control when asked or when the round is over, runs the row with input allowed
 * only while open, and closes the control on the close button. draw shows the row only while open.
 * isOpen and costsLife answer questions for the rest of the session.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.control.GameSession;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.physics.HamsterPlayer;

/**
 * Pause control. The menu button asks it to open; while it is open the round stands still, the
 * other HUD controls ignore touches, and its own row in the middle offers ending the level,
 * playing it again, or closing the control to play on. GameSession reads the end and return
 * buttons.
 */
public class PauseControl {
  public static final float SIZE = 0.3f;
  public final HudScene owner;
  public final ButtonRow row;
  public final Button endButton;
  public final Button returnButton;
  public final Button closeButton;
  /**
   * Set from outside to open the control on the next update; update clears it as it opens.
   */
  public boolean openRequested;
  /**
   * Changed only by reset and update.
   */
  private boolean open;

  public PauseControl(HudScene owner) {
    this.owner = owner;
    DisplayInfo di = owner.game.app.displayInfo;
    // Row length 0.3 selects the large font in HudScene.drawRowItems.
    row = new ButtonRow(di, 0, 0, SIZE);
    // Through addSegment these offsets give arm lengths -0.6, 0 and 0.6, spacing the three buttons
    // 0.6 apart.
    endButton = addButton("ui/scene/dlg/bDone", -1.5f, di.keys.escapeKey);
    returnButton = addButton("ui/gloMap/dlg/bDlgPlay", -0.5f, di.keys.keyR);
    closeButton = addButton("ui/scene/dlg/bBigCancel", 0.5f, di.keys.spaceKey);
  }

  private Button addButton(String iconPath, float xOffset, KeyState key) {
    DisplayInfo di = owner.game.app.displayInfo;
    TileSprite icon = owner.game.app.imageLoader.getSprite(iconPath);
    TileSprite back = owner.game.app.imageLoader.getSprite("ui/scene/bbCancel");
    // No arm sprite is passed and facingRight is false; SIZE serves as both the radius and the arm
    // scale.
    return row.addSegment(di, SIZE, xOffset, icon, back, null, false, key, SIZE, 0, owner.game.app.soundManager);
  }

  public void reset() {
    openRequested = false;
    open = false;
  }

  public void update(Vector2 pressPos, Vector2 touchPos) {
    // A decided round (exit reached, or the death shown) opens it too: its end and return buttons
    // are the way back to the map or into the next try.
    if (openRequested || owner.game.isRoundOver()) {
      openRequested = false;
      open = true;
    }
    // The buttons follow the HUD tilt like the other rows, and take input only while open.
    row.update(owner.flipped, owner.tilt, pressPos, touchPos, open);
    // Closing is checked after the row update so that this frame's click counts.
    if (open && closeButton.clicked) open = false;
  }

  public void draw() {
    if (!open) return;
    owner.drawRow(true, row);
    owner.drawRowItems(row);
  }

  /**
   * While open, the round is off (no input, physics or HUD update runs), and rows and the wheel
   * ignore touches and are drawn tinted.
   */
  public boolean isOpen() {
    return open;
  }

  /**
   * Ending or replaying counts as giving the level up, which costs a life, unless the level is a
   * bonus level or the round is already decided (the death has cost its life, or the exit is
   * reached).
   */
  public boolean costsLife() {
    GameSession game = owner.game;
    if (game.level.isBonus()) return false;
    HamsterPlayer player = game.round.player;
    // A positive deathTimer or a reached exit means the round is already decided.
    return player.deathTimer <= 0 && !player.exitReached;
  }
}
