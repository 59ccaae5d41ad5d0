package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.gait.SolidWall;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.gait.Door;
import com.telvonix.hamster.gait.GapWall;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.VectorPool;

public class WallRenderer {
  public static final Color dimColor = Color.GRAY;
  public static final Color solidColor = Color.WHITE;

  private static final VectorPool tmpPool = new VectorPool();
  private final Wall wallState;
  private final WallsRenderer renderer;
  private final TileSprite wallTexture;

  public WallRenderer(WallsRenderer renderer, Wall wallState) {
    this.renderer = renderer;
    this.wallState = wallState;
    wallTexture = pickTexture();
  }

  private void setTextureFlags(TileSprite texture) {
    // The direction values 120 and 0 each pick one flip axis; any other direction draws the
    // texture unflipped.
    texture.setFlip(wallState.edge.side == 120, wallState.edge.side == 0);
  }

  private TileSprite pickTexture() {
    // The texture is picked once in the constructor, so later changes to the wall's kind or
    // breakable state do not change its look.
    if (wallState.isDoor()) return renderer.doorBaseTexture;

    if (wallState.kind instanceof SolidWall) {
      // The random pick from the solid variants is kept fixed for the life of this renderer.
      com.badlogic.gdx.utils.Array list = wallState.isBreakable() ? renderer.solidWeakTextures : renderer.solidTextures;
      return (TileSprite) list.random();
    }
    GapWall segment = (GapWall) wallState.kind;
    TileSprite result = (TileSprite) renderer.wallTextures.get(segment.lengthCm);
    // Every segment length needs a texture registered from GapWall.LENGTHS; any other length
    // fails right away.
    if (result == null) throw new AssertionError(segment.lengthCm);
    return result;
  }

  public void update() {
  }

  public void draw(boolean shouldHighlight) {
    WorldRenderer r = renderer.renderer;

    // Breakable walls never get the highlight.
    shouldHighlight = shouldHighlight && !wallState.isBreakable();
    if (shouldHighlight) r.setColor(Color.GRAY);

    setTextureFlags(wallTexture);
    r.drawSprite(wallTexture, wallState.edge.getScreenPoints(), 2.3f, wallState.edge.getAngle() - 90);

    if (shouldHighlight) r.setColor(Color.WHITE);
  }

  public void drawDoor() {
    WorldRenderer r = renderer.renderer;
    if (!wallState.isDoor()) return;
    Door impl = (Door) wallState.kind;
    Color col = solidColor;
    // A door with a button uses the fade colour; otherwise it is dimmed when it lies
    // outside the player's ground sensor.
    if (impl.button != null) col = WorldRenderer.fadeColor;
    else if (!renderer.renderer.game.round.player.planner.isNear(wallState.edge.getScreenPoints()))
      col = dimColor;
    r.setColor(col);
    Vector2 posA = impl.frontPanel.position;
    float angle = wallState.edge.getAngle() - 90;

    // Both feet share one flip setting, so it is set only once for the door texture.
    setTextureFlags(renderer.doorTexture);
    r.drawSprite(renderer.doorTexture, posA, 0.621f, angle);
    Vector2 posB = impl.backPanel.position;

    r.drawSprite(renderer.doorTexture, posB, 0.621f, angle);
    r.setColor(Color.WHITE);
  }
}
