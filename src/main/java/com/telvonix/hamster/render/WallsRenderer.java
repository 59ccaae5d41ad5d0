/*
 * Loads the wall and door sprites once and draws every terrain wall through a per-wall
 * WallRenderer helper. The helper is built on first use and cached in the wall's userData, so
 * update, drawAll and drawDoors all reuse the same helper for a given wall. Walls are drawn in one
 * pass and door parts in a separate later pass.
 */
package com.telvonix.hamster.render;

import com.telvonix.hamster.physics.ActionType;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.gait.GapWall;
import com.telvonix.hamster.gfx.TileSprite;

public class WallsRenderer {
  public final WorldRenderer renderer;
  public final TileSprite doorBaseTexture;
  public final com.badlogic.gdx.utils.Array solidTextures = new com.badlogic.gdx.utils.Array();
  public final com.badlogic.gdx.utils.Array solidWeakTextures = new com.badlogic.gdx.utils.Array();
  /**
   * Keyed by segment length in cm, one entry for each value in GapWall.LENGTHS.
   */
  public final com.badlogic.gdx.utils.IntMap wallTextures = new com.badlogic.gdx.utils.IntMap();
  public final TileSprite doorTexture;

  public WallsRenderer(WorldRenderer renderer) {
    this.renderer = renderer;
    doorTexture = loadWallTexture("door");
    doorBaseTexture = loadWallTexture("doorBase");
    solidTextures.add(loadWallTexture("solid1"));
    solidTextures.add(loadWallTexture("solid2"));
    solidTextures.add(loadWallTexture("solid3"));
    solidWeakTextures.add(loadWallTexture("solidWeak1"));
    solidWeakTextures.add(loadWallTexture("solidWeak2"));
    for (int l : GapWall.LENGTHS) {
      TileSprite wall = loadWallTexture("wall" + l);
      wallTextures.put(l, wall);
    }
  }

  /**
   * userData must be null or a WallRenderer; any other object fails the cast.
   */
  private WallRenderer getWall(Wall wallState) {
    WallRenderer res = (WallRenderer) wallState.userData;
    if (res == null) {
      res = new WallRenderer(this, wallState);
      wallState.userData = res;
    }
    return res;
  }

  private TileSprite loadWallTexture(String name) {
    return renderer.game.app.imageLoader.getSprite("postWater/walls/" + name);
  }


  public void update() {
    for (Wall wallState : renderer.game.round.terrain.lines) {
      WallRenderer wall = getWall(wallState);
      wall.update();
    }
  }

  public void drawAll() {
    // The highlight flag is the same for every wall and is on while the planned action is BOMB.
    boolean highlight = renderer.game.round.player.planner.action == ActionType.BOMB;
    for (Wall wallState : renderer.game.round.terrain.lines) {
      WallRenderer wall = getWall(wallState);
      wall.draw(highlight);
    }
  }

  /**
   * Draws door parts for doors only; WorldRenderer draws this pass after the devices.
   */
  public void drawDoors() {
    for (Wall wallState : renderer.game.round.terrain.lines) {
      WallRenderer wall = getWall(wallState);
      wall.drawDoor();
    }
  }
}
