/*
 * Holds the state for the dialog that appears over the map for a selected level. open() sets the
 * shared target and derives the title, which parameter icons show and the star count. While target
 * is non-null, updateDialog drives the buttons and draw renders the dialog. Either cancel or
 * MainMenuScreen starting the level sets target back to null, which closes it. Tapping the middle
 * band switches between the star view and the parameter icons. When no life is left, the subtitle
 * shows a countdown that is reformatted only when the seconds change.
 */
package com.telvonix.hamster.map;

import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.ListRow;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.PointerState;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.fluid.level.LevelParams;
import com.telvonix.hamster.fluid.level.ParamRange;
import com.telvonix.hamster.core.style.Palette;
import com.telvonix.hamster.state.PlayerState;
import com.telvonix.mathutil.MathUtils;

/** Dialog for a selected level on the map. Handles starting a level or going to the shops. */
public class PlayDialog {
  public final MainMenuScreen menu;
  public final Button playButton;
  public final Button adButton;
  public final Button shoppeButton;
  public final Button realShoppeButton;
  public final Button cancelButton;
  public Level target;
  public final TileSprite background;

  /** Icons for the level parameters. */
  public final com.badlogic.gdx.utils.Array<DialogChoice> choices;
  /** Star rating of the target level. */
  public final ListRow starIcon;
  /** Fixed text for a bonus level, otherwise the level text with its map row and column. */
  public String title;
  /** Time text shown while no life is available. */
  public String subtitle;
  public int lastValue; // Last timer value shown in the subtitle
  public boolean showStars;
  private boolean infoVisible;

  public PlayDialog(final MainMenuScreen menu) {
    this.menu = menu;
    background = menu.gameState.game.imageLoader.getSprite("ui/bg/dlgBg");
    final DisplayInfo displayInfo = menu.gameState.game.displayInfo;
    float buttonSizeMain = 0.30f;
    float buttonY = -0.529f;
    playButton = addButton("bDlgPlay", 0, buttonY, displayInfo.keys.enterKey, buttonSizeMain);
    adButton = addButton("bDlgAd", -0.3f, buttonY, displayInfo.keys.keyA, buttonSizeMain);
    // The ad button is created inactive.
    adButton.active = false;
    
    float buttonSizeSub = 0.22f;
    shoppeButton = addButton("bDlgShoppe", -0.6f, 0, displayInfo.keys.keyS, buttonSizeSub);
    realShoppeButton = addButton("bDlgRealShoppe", 0.6f, 0, displayInfo.keys.keyR, buttonSizeSub);
    
    com.badlogic.gdx.math.Vector2 cancelPos = new com.badlogic.gdx.math.Vector2(0.974f, 0);
    // The cancel button is placed at the point 0.974 along the x axis rotated by 60 via
    // MathUtils.rotate, which puts it off both axes.
    MathUtils.rotate(cancelPos, 60);
    cancelButton = addButton("bDlgCancel", cancelPos.x, cancelPos.y, displayInfo.keys.escapeKey, 0.16f);

    choices = new com.badlogic.gdx.utils.Array<DialogChoice>();
    // The x arguments are half-step lattice columns and the boolean picks the upper or lower row.
    // Together these lay out the nine parameter icons in two interleaved rows.
    addChoice(LevelParams.liqPerc, true, 0, "hexFull", "hex", Palette.primary);
    addChoice(LevelParams.convC, false, -0.5f, "dropFull", "drop", Palette.primary);
    addChoice(LevelParams.flowSpd, false, 0.5f, "dropsFull", "drops", Palette.primary);
    addChoice(LevelParams.doorC, true, -1, "hexFull", "hexWeird", MainMenuScreen.whiteColor);
    addChoice(LevelParams.boulderMode, false, -1.5f, "circleFull", "circle", MainMenuScreen.whiteColor);
    addChoice(LevelParams.sz, true, -2, "hexFull", "hexBig", MainMenuScreen.whiteColor);
    addChoice(LevelParams.poisonCellC, true, 1, "triFull", "tri", Palette.poison);
    addChoice(LevelParams.convPoisonPerc, false, 1.5f, "dropFull", "drop", Palette.poison);
    addChoice(LevelParams.poisonPerc, true, 2, "hexFull", "hex", Palette.poison);
    starIcon = new ListRow(menu.gameState.game, "ui/gloMap/dlg/star", com.badlogic.gdx.math.Vector2.Zero, 0.2f, false, false, 3, -10);
  }

  private void addChoice(ParamRange range, boolean drawLifted, float x, String liftedIconName, String restingIconName, com.badlogic.gdx.graphics.Color highlightColor) {
    // The row offset is SIN_60 * 0.13 with its direction from MathUtils.sign(drawLifted), and
    // columns are multiplied by 0.26. For example, x = -1.5 becomes -0.39.
    float y = MathUtils.SIN_60 * 0.13f * MathUtils.sign(drawLifted);
    x *= 2 * 0.13f;
    TileSprite active = menu.gameState.game.imageLoader.getSprite("ui/gloMap/dlg/icons/" + liftedIconName);
    TileSprite resting = menu.gameState.game.imageLoader.getSprite("ui/gloMap/dlg/icons/" + restingIconName);
    // The given colour becomes the choice's base colour: the first sprite is drawn in it and the
    // second in the darkened tint that DialogChoice derives.
    DialogChoice choice = new DialogChoice(this, range, new com.badlogic.gdx.math.Vector2(x, y), active, resting, highlightColor);
    choices.add(choice);
  }
  
  public Button addButton(String spriteName, float x, float y, KeyState keyState, float buttonSize) {
    TileSprite tile = menu.gameState.game.imageLoader.getSprite("ui/gloMap/dlg/" + spriteName);
    com.badlogic.gdx.math.Vector2 btnPos = new com.badlogic.gdx.math.Vector2(x, y);
    return new Button(menu.gameState.game.displayInfo, btnPos, null, buttonSize, tile, null, null, false, keyState, menu.gameState.game.soundManager);
  }

  public void draw() {
    if (!hasTarget()) return;
    final Game game = menu.gameState.game;
    // Bonus levels can be played without lives; other levels need a life count above zero.
    boolean canPlay = target.isBonus() || game.playerState.lifeCount.count > 0;
    
    menu.gameState.draw(background, com.badlogic.gdx.math.Vector2.Zero, 2.3f, 0);
    menu.gameState.drawHand(cancelButton, true);
    menu.gameState.drawHand(adButton, true);
    menu.gameState.drawHand(playButton, true);
    menu.gameState.drawHand(shoppeButton, true);
    menu.gameState.drawHand(realShoppeButton, true);

    if (canPlay) {
      // Draw either the star icon or the descriptive icons
      if (showStars) {
        menu.gameState.draw(starIcon);
      } else {
        for (DialogChoice choice : choices) {
          choice.draw();
        }
      }
    }

    if (canPlay) {
      // Bonus levels get the larger title font, since their title is the fixed noTargetText rather
      // than a row-column label.
      com.badlogic.gdx.graphics.g2d.BitmapFont titleFont = target.isBonus() ? game.fonts.titleFontLarge : game.fonts.titleFontSmall;
      menu.gameState.drawText(titleFont, title, 0, 0.48299998f, 2.3f, 1, null);
    } else {
      menu.gameState.drawText(game.fonts.lockedFont, game.strings.lockedText, 0, 0.48299998f, 2.3f, 1, null); 
      // The countdown is drawn over the play button, four radii wide.
      menu.gameState.drawText(game.fonts.subtitleFont, subtitle, playButton.leftPos.x, playButton.leftPos.y, playButton.radius * 4, 1, null);
    }
  }

  public void updateDialog(com.badlogic.gdx.math.Vector2 touchPos, com.badlogic.gdx.math.Vector2 lastDragPos) {
    boolean hasTarget = hasTarget();
    PlayerState playerState = menu.gameState.game.playerState;
    // The level is playable when the target is a bonus level or the player has at least one life.
    boolean canPlay = target != null && target.isBonus() || playerState.lifeCount.count > 0;
    // Passing hasTarget makes every dialog button ignore input while the dialog is closed.
    cancelButton.update(touchPos, lastDragPos, hasTarget);
    adButton.update(touchPos, lastDragPos, hasTarget);
    if (adButton.clicked) {
      // the ad button has no action
    }  
    playButton.enabled = canPlay;
    playButton.update(touchPos, lastDragPos, hasTarget);
    // The shop button is shown only when the level cannot be played, and it is usable when money
    // covers the life capacity. The real shop appears only when the shop is shown but not
    // affordable. For example, money 4 with capacity 5 disables the shop and activates the real
    // shop.
    shoppeButton.active = !canPlay;
    shoppeButton.enabled = playerState.money >= playerState.lifeCount.capacity;
    shoppeButton.update(touchPos, lastDragPos, hasTarget);
    realShoppeButton.active = shoppeButton.active && !shoppeButton.enabled;
    realShoppeButton.update(touchPos, lastDragPos, hasTarget);

    PointerState pointer = menu.gameState.game.displayInfo.leftTouch;
    if (pointer.isJustPressed()) {
      // Whether the press landed in the info band, within 0.26 of the centre vertically, is
      // decided at press time. The release then toggles the view only if a star rating above zero
      // exists.
      infoVisible = hasTarget && MathUtils.abs(touchPos.y) < 0.26f;
    }
    if (infoVisible && pointer.isJustReleased() && starIcon.currentIndex > 0) {
      showStars = !showStars;
      menu.gameState.game.soundManager.playBtnPressed();
    }

    if (cancelButton.clicked) {
      target = null;
    } else if (!canPlay) { // the time text is only shown while no life is available
      // lastValue caches the last shown second, so the subtitle string is rebuilt only when the
      // countdown changes.
      int prevValue = lastValue;
      lastValue = menu.gameState.game.lifeRegen.secondsLeft;
      if (prevValue != lastValue) {
        subtitle = MathUtils.formatTime(lastValue); 
      }
    }
  }

  public void open(Level target, PlanetTarget node) {
    Game game = menu.gameState.game;
    this.target = target;

    // Parameters missing from the returned map count as 0, so their icons stay hidden.
    com.badlogic.gdx.utils.ObjectFloatMap progress = menu.worldMap.buildBitmask(this.target);
    title = game.strings.noTargetText;
    if (!target.isBonus()) {
      int row = LevelProgress.rowOf(target);
      int col = LevelProgress.colOf(target);
      String levelTemplate = game.strings.levelText;
      // For example, the level in map row 1 and column 3 gets the title "<levelText> 1-3".
      title = levelTemplate + " " + row + "-" + col;
    }
    for (DialogChoice choice : choices) {
      float chance = progress.get(choice.kind, 0);
      // An icon is shown only for non-bonus levels where its parameter has a nonzero value.
      choice.selected = !target.isBonus() && chance > 0;
    }
        
    int stars = 0;
    if (target.isBonus()) {
      // A bonus level shows three stars once the tutorial is finished and none before that; other
      // levels use their recorded star count, 0 if not finished.
      if (game.playerState.tutFinished) stars = 3;
    } else {
      stars = game.playerState.finishedLevels.get(target, 0);
    }
    starIcon.jumpTo(stars);
    // Levels with stars open in the star view; levels without stars show the parameter icons.
    showStars = stars > 0;
  }

  public boolean hasTarget() {
    return target != null;
  }
}
