/*
 * Keeps one WaterCellRenderer per water cell, made on first use and stored on the cell's target
 * field. It runs update, draw and background passes over the terrain's current water cells. Two
 * background sprites are loaded for each of the normal and inverted sets, and each new renderer
 * gets one of its set at random.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.gait.WaterCell;

public class WaterRenderManager {
  private final GlowRenderer glowRenderer;
  private final Array<TileSprite> bgTextures = new Array<>();
  private final Array<TileSprite> invTextures = new Array<>();

  public WaterRenderManager(GlowRenderer glowRenderer, ImageLoader loader) {
    this.glowRenderer = glowRenderer;
    bgTextures.add(loader.getSprite("preWater/cellBg1"));
    bgTextures.add(loader.getSprite("preWater/cellBg2"));
    invTextures.add(loader.getSprite("preWater/cellBgInv1"));
    invTextures.add(loader.getSprite("preWater/cellBgInv2"));
  }

  /**
   * Renderers are created lazily and cached on cell.target, so each cell gets one renderer for its
   * lifetime.
   */
  private WaterCellRenderer getRenderer(WaterCell cell) {
    // The cast requires cell.target to be either null or a WaterCellRenderer. Any other object
    // there throws ClassCastException.
    WaterCellRenderer res = (WaterCellRenderer) cell.target;
    if (res == null) {
      // Angle 30 picks the normal backgrounds; every other type uses the inverted set.
      Array<TileSprite> src = cell.vertex.angle == 30 ? bgTextures : invTextures;
      // The sprite is chosen only once, when the renderer is made, so a cell keeps the same
      // background on later frames.
      res = new WaterCellRenderer(cell, src.random());
      cell.target = res;
    }
    return res;
  }

  public void update() {
    Array<WaterCell> cells = glowRenderer.renderer.game.round.terrain.waterCells;
    for (WaterCell cell: cells) {
      getRenderer(cell).update();
    }
  }

  public void draw(ShapeRenderer shaper) {
    Array<WaterCell> cells = glowRenderer.renderer.game.round.terrain.waterCells;
    for (WaterCell cell : cells) {
      getRenderer(cell).draw(shaper);
    }
  }

  /**
   * Backgrounds are drawn through the world renderer's sprite drawing, not the shape renderer that
   * draw uses.
   */
  public void prepare() {
    Array<WaterCell> cells = glowRenderer.renderer.game.round.terrain.waterCells;
    for (WaterCell cell : cells) {
      getRenderer(cell).drawBackground(glowRenderer.renderer);
    }
  }

}
