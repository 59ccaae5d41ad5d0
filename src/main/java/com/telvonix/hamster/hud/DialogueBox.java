/*
 * Shows a two-part narration for the current level. loadLines builds NarrationLine entries keyed
 * by number, and nextLine picks the entry for the current level key and clears the typed text.
 * typeNextChar is called repeatedly to reveal the text, and draw renders the portraits with it.
 * The first part starts after 0.5 s of round time and the optional second part after 2 s, and the
 * whole box fades as the player speeds up.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.telvonix.hamster.Strings;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;

public class DialogueBox {
  public final HudScene owner;
  public final IntMap lines = new IntMap();
  public final StringBuilder shownText = new StringBuilder();
  public final StringBuilder shownSecondText = new StringBuilder();
  public final Color color = new Color(Color.WHITE);
  public final TileSprite hamsterPortrait;
  public final TileSprite profPortrait;
  public final Vector2 leftPos;
  public final Vector2 rightPos;
  public final Vector2 leftTextPos;
  public final Vector2 rightTextPos;
  public final float textWidth;
  public NarrationLine currentLine;

  public DialogueBox(HudScene owner) {
    this.owner = owner;
    hamsterPortrait = owner.game.app.imageLoader.getSprite("ui/scene/portraits/hamster");
    profPortrait = owner.game.app.imageLoader.getSprite("ui/scene/portraits/prof");
    Vector2 vs = owner.game.app.displayInfo.virtualSize;
    float stripWidth = vs.x / 2;
    // Text width is half the virtual width minus the 0.24 margin and a 0.04 gap.
    textWidth = vs.x / 2 - 0.24000001f - 0.04f;

    float marg = 0.24000001f;
    // The left anchor sits one margin in from the left edge. Its height is the smaller of half the
    // width plus a margin and a point one margin below the top, less the menu button's diameter
    // scaled by 0.7.
    leftPos = new Vector2(-stripWidth + marg, MathUtils.min(stripWidth + marg, vs.y / 2 - owner.menuButton.radius * 2 * 0.7f - marg));
    // The text anchor is offset right of the portrait anchor by the margin, the gap and textWidth.
    leftTextPos = new Vector2(leftPos).add(marg + 0.04f + textWidth, 0);

    // The right anchors mirror the left ones through the origin, so both x and y change sign.
    rightPos = new Vector2(leftPos).scl(-1);
    rightTextPos = new Vector2(leftTextPos).scl(-1);
  }

  public void loadLines() {
    Strings strings = owner.game.app.strings;
    // Cleared first so a reload replaces the entries instead of adding to them.
    lines.clear();
    lines.put(1, new NarrationLine(strings, false, "city", true));
    lines.put(2, new NarrationLine(strings, true, "lab", true));
    lines.put(3, new NarrationLine(strings, true, "map", true));
    lines.put(4, new NarrationLine(strings, false, "jungle", true));
    lines.put(5, new NarrationLine(strings, false, "jump", false));
    lines.put(6, new NarrationLine(strings, false, "door", false));
    lines.put(7, new NarrationLine(strings, false, "basin", false));
    lines.put(8, new NarrationLine(strings, false, "deepBasin", false));
  }

  public void nextLine() {
    // A level key with no entry leaves currentLine null, and typeNextChar and draw then do
    // nothing.
    currentLine = (NarrationLine) lines.get(owner.game.level.getLevelKey());
    shownText.setLength(0);
    shownSecondText.setLength(0);
  }

  public void typeNextChar() {
    if (currentLine == null) return;
    float time = owner.game.round.time;
    // Each call adds at most one character per part, so typing speed follows how often this is
    // called. The print sound plays only when a character is actually added.
    if (0.5f < time) {
      int ind = shownText.length();
      if (ind < currentLine.firstText.length()) {
        shownText.append(currentLine.firstText.charAt(ind));
        owner.game.app.soundManager.playNarrPrint();
      }
    }
    if (currentLine.secondText != null && 2 < time) {
      int ind = shownSecondText.length();
      if (ind < currentLine.secondText.length()) {
        shownSecondText.append(currentLine.secondText.charAt(ind));
        owner.game.app.soundManager.playNarrPrint();
      }
    }
  }

  public void draw() {
    if (currentLine == null) return;
    BitmapFont font = owner.game.app.fonts.dialogFont;
    float speed = MathUtils.abs(owner.game.round.player.getVelocity().len());
    // fades out as the hamster speeds up
    color.a = 1 - speed / 50;
    if (color.a <= 0) return;
    owner.setColor(color);
    font.setColor(color);
    float dur = owner.game.round.time;
    boolean firstShown = 0.5f < dur;
    boolean secondShown = currentLine.secondText != null && 2 < dur;

    if (firstShown) {
      // The left portrait is the hamster's when isHamsterSpeaking is set, else the professor's.
      TileSprite frame = currentLine.isHamsterSpeaking ? hamsterPortrait : profPortrait;
      // Flip is set before each draw because the hamster sprite is also drawn flipped on the
      // right.
      frame.setFlip(false, false);
      owner.drawSprite(frame, leftPos, 0.4f, 0);
    }

    if (secondShown) {
      hamsterPortrait.setFlip(true, false);
      owner.drawSprite(hamsterPortrait, rightPos, 0.4f, 0);
    }

    if (firstShown) {
      owner.drawText(font, shownText, leftTextPos.x, leftTextPos.y, textWidth * 2, 2, false);
    }

    if (secondShown) {
      owner.drawText(font, shownSecondText, rightTextPos.x, rightTextPos.y, textWidth * 2, 2, true);
    }
    // Both the owner and the font are reset to white so later drawing is not faded.
    owner.setColor(Color.WHITE);
    font.setColor(Color.WHITE);
  }
}
