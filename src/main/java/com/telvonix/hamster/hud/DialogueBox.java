package com.telvonix.hamster.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.telvonix.hamster.Strings;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;

public class DialogueBox {
  public final HudScene owner;
  public final IntMap portraitPool = new IntMap();
  public final StringBuilder shownText = new StringBuilder();
  public final StringBuilder shownTitle = new StringBuilder();
  public final Color color = new Color(Color.WHITE);
  public final TileSprite hamsterPortrait;
  public final TileSprite profPortrait;
  public final Vector2 hamsterPos;
  public final Vector2 profPos;
  public final Vector2 hamsterTextPos;
  public final Vector2 profTextPos;
  public final float textWidth;
  public NarrationLine currentLine;

  public DialogueBox(HudScene owner) {
    this.owner = owner;
    hamsterPortrait = owner.game.app.imageLoader.getSprite("ui/scene/portraits/hamster");
    profPortrait = owner.game.app.imageLoader.getSprite("ui/scene/portraits/prof");
    Vector2 vs = owner.game.app.displayInfo.virtualSize;
    float stripWidth = vs.x / 2;
    // Half the strip minus the margin and gap. Example: a width of 4 gives 2 - 0.24 - 0.04 = 1.72.
    textWidth = vs.x / 2 - 0.24000001f - 0.04f;

    float marg = 0.24000001f;
    // Y is capped so the portrait stays below the menu button with a margin.
    hamsterPos = new Vector2(-stripWidth + marg, MathUtils.min(stripWidth + marg, vs.y / 2 - owner.menuButton.radius * 2 * 0.7f - marg));
    hamsterTextPos = new Vector2(hamsterPos).add(marg + 0.04f + textWidth, 0);

    // The second speaker is point-mirrored through the origin.
    profPos = new Vector2(hamsterPos).scl(-1);
    profTextPos = new Vector2(hamsterTextPos).scl(-1);
  }

  public void loadLines() {
    Strings strings = owner.game.app.strings;
    // Clears old entries before filling keys 1 to 8; levels with other keys get null and show
    // nothing.
    portraitPool.clear();
    portraitPool.put(1, new NarrationLine(strings, false, "city", true));
    portraitPool.put(2, new NarrationLine(strings, true, "lab", true));
    portraitPool.put(3, new NarrationLine(strings, true, "map", true));
    portraitPool.put(4, new NarrationLine(strings, false, "jungle", true));
    portraitPool.put(5, new NarrationLine(strings, false, "jump", false));
    portraitPool.put(6, new NarrationLine(strings, false, "door", false));
    portraitPool.put(7, new NarrationLine(strings, false, "basin", false));
    portraitPool.put(8, new NarrationLine(strings, false, "deepBasin", false));
  }

  public void nextLine() {
    currentLine = (NarrationLine) portraitPool.get(owner.game.level.getLevelKey());
    // Typing restarts from empty for each new line.
    shownText.setLength(0);
    shownTitle.setLength(0);
  }

  public void typeNextChar() {
    if (currentLine == null) return;
    float time = owner.game.round.time;
    // The first text types one character per call after 0.5 s; the second starts after 2 s, only
    // if present.
    if (0.5f < time) {
      int ind = shownText.length();
      if (ind < currentLine.firstText.length()) {
        shownText.append(currentLine.firstText.charAt(ind));
        owner.game.app.soundManager.playNarrPrint();
      }
    }
    if (currentLine.secondText != null && 2 < time) {
      int ind = shownTitle.length();
      if (ind < currentLine.secondText.length()) {
        shownTitle.append(currentLine.secondText.charAt(ind));
        owner.game.app.soundManager.playNarrPrint();
      }
    }
  }

  public void draw() {
    if (currentLine == null) return;
    com.badlogic.gdx.graphics.g2d.BitmapFont batch = owner.game.app.fonts.dialogFont;
    float speed = MathUtils.abs(owner.game.round.player.getVelocity().len());
    // fades out as the hamster speeds up
    color.a = 1 - speed / 50;
    if (color.a <= 0) return;
    owner.setColor(color);
    batch.setColor(color);
    float dur = owner.game.round.time;
    boolean hamsterShown = 0.5f < dur;
    boolean profShown = currentLine.secondText != null && 2 < dur;

    if (hamsterShown) {
      // The left portrait is the hamster's when isHamsterSpeaking is set, else the professor's.
      TileSprite frame = currentLine.isHamsterSpeaking ? hamsterPortrait : profPortrait;
      frame.setFlip(false, false);
      owner.drawSprite(frame, hamsterPos, 0.4f, 0);
    }

    if (profShown) {
      hamsterPortrait.setFlip(true, false);
      owner.drawSprite(hamsterPortrait, profPos, 0.4f, 0);
    }

    if (hamsterShown) {
      owner.drawText(batch, shownText, hamsterTextPos.x, hamsterTextPos.y, textWidth * 2, 2, false);
    }

    if (profShown) {
      owner.drawText(batch, shownTitle, profTextPos.x, profTextPos.y, textWidth * 2, 2, true);
    }
    owner.setColor(Color.WHITE);
    // Restores white so later HUD drawing is not tinted.
    batch.setColor(Color.WHITE);
  }
}
