package com.telvonix.hamster.map;

import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.fluid.level.ParamRange;

/**
 * One parameter icon in the level dialog, drawn as a filled icon with an outline icon on top.
 */
public class DialogChoice {
  private final PlayDialog dialog;
  public final ParamRange kind;
  public final com.badlogic.gdx.math.Vector2 position;
  public final TileSprite icon;
  public final TileSprite secondIcon;
  public final com.badlogic.gdx.graphics.Color highlightColor;
  public final com.badlogic.gdx.graphics.Color color;
  public boolean selected;

  public DialogChoice(PlayDialog dialog, ParamRange kind, com.badlogic.gdx.math.Vector2 position, TileSprite icon, TileSprite secondIcon, com.badlogic.gdx.graphics.Color color) {
    this.dialog = dialog;
    this.kind = kind;
    this.position = position;
    this.icon = icon;
    this.secondIcon = secondIcon;
    // The outline tint is the base colour three quarters of the way to Color.BLACK; both colours are
    // copies, so later changes to the shared palette colours do not reach them.
    this.highlightColor = new com.badlogic.gdx.graphics.Color(color).lerp(com.badlogic.gdx.graphics.Color.BLACK, 0.75f);
    this.color = new com.badlogic.gdx.graphics.Color(color);
  }

  public void draw() {
    if (!selected) return;
    dialog.menu.gameState.setColor(color);
    dialog.menu.gameState.draw(icon, position, 0.26f, 0);
    dialog.menu.gameState.setColor(highlightColor);
    dialog.menu.gameState.draw(secondIcon, position, 0.26f, 0);
    // The tint is reset after drawing so later draws are not coloured.
    dialog.menu.gameState.setColor(com.badlogic.gdx.graphics.Color.WHITE);
  }
}
