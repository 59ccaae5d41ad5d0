package com.telvonix.hamster.render;

import com.telvonix.hamster.physics.ActionType;
import com.telvonix.hamster.gait.Leg3;
import com.telvonix.hamster.gait.SegmentedLeg;
import com.telvonix.hamster.gfx.TileSprite;

public class WallsRenderer {
  public final WorldRenderer renderer;
  public final TileSprite doorBaseTexture;
  public final com.badlogic.gdx.utils.a_2 solidTextures = new com.badlogic.gdx.utils.a_2();
  public final com.badlogic.gdx.utils.a_2 solidWeakTextures = new com.badlogic.gdx.utils.a_2();
  public final com.badlogic.gdx.utils.j wallTextures = new com.badlogic.gdx.utils.j();
  public final TileSprite doorTexture;

  public WallsRenderer(WorldRenderer renderer) {
    this.renderer = renderer;
    doorTexture = loadWallTexture("door");
    doorBaseTexture = loadWallTexture("doorBase");
    solidTextures.a(loadWallTexture("solid1"));
    solidTextures.a(loadWallTexture("solid2"));
    solidTextures.a(loadWallTexture("solid3"));
    solidWeakTextures.a(loadWallTexture("solidWeak1"));
    solidWeakTextures.a(loadWallTexture("solidWeak2"));
    for (int l : SegmentedLeg.LENGTHS) {
      TileSprite wall = loadWallTexture("wall" + l);
      wallTextures.a(l, wall);
    }
  }

  /**
   * The renderer is cached in the wall's userData, so each wall gets one renderer and keeps its
   * texture choice.
   */
  private WallRenderer getWall(Leg3 wallState) {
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
    for (Leg3 wallState : (Iterable<Leg3>) renderer.game.round.maze.walls) {
      WallRenderer wall = getWall(wallState);
      wall.update();
    }
  }

  /**
   * Walls are highlighted only while the ground sensor's action is BOMB.
   */
  public void drawAll() {
    boolean highlight = renderer.game.round.player.groundSensor.action == ActionType.BOMB;
    for (Leg3 wallState : (Iterable<Leg3>) renderer.game.round.maze.walls) {
      WallRenderer wall = getWall(wallState);
      wall.draw(highlight);
    }
  }

  /**
   * Draws door parts for prismatic walls only; WorldRenderer draws this pass after the devices.
   */
  public void drawFront() {
    for (Leg3 wallState : (Iterable<Leg3>) renderer.game.round.maze.walls) {
      WallRenderer wall = getWall(wallState);
      wall.drawHighlight();
    }
  }
}
