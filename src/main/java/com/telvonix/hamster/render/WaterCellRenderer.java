package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.gait.SurfaceEnd;
import com.telvonix.hamster.gait.WaterCell;
import com.telvonix.hamster.hex.HexVertex;

public class WaterCellRenderer {
  public static final Color RED_TINT = new Color(1, 0, 0, .3f);
  public static final Color GREEN_TINT = new Color(0, 1, 0, .3f);
  public static final Color BLUE_TINT = new Color(0, 0, 1, .3f);
  private final WaterCell cell;
  private final TileSprite texture;

  public WaterCellRenderer(WaterCell cell, TileSprite texture) {
    this.cell = cell;
    this.texture = texture;
  }

  private void drawTriangle(ShapeRenderer shaper, Vector2 v1, Vector2 v2, Vector2 v3) {
    shaper.triangle(v1.x, v1.y, v2.x, v2.y, v3.x, v3.y);
  }

  public void update() {
  }

  public void draw(ShapeRenderer shaper) {
    shaper.setColor(GlowRenderer.fadeColor(cell.poison));
    SurfaceEnd left = cell.surface.front;
    SurfaceEnd right = cell.surface.rear;
    if (left.isUnset() || right.isUnset()) {
      // With either surface end unset, cells shorter than half of AREA draw nothing at
      // all.
      if (cell.getLength() < HexVertex.AREA/2f) return;
      // Fallback triangle spans the hex center and the two adjacent cells on either side.
      drawTriangle(shaper, cell.vertex.cell.getScreenPos(), cell.vertex.getAdjacentCell(false).getScreenPos(), cell.vertex.getAdjacentCell(true).getScreenPos());
      return;
    }
    // Two triangles share the edge from left.lowerPoint to right's point, forming one quad between
    // the surface ends.
    drawTriangle(shaper, left.lowerPoint, left.getPoint(), right.getPoint());
    drawTriangle(shaper, left.lowerPoint, right.getPoint(), right.lowerPoint);
  }

  public void drawBackground(WorldRenderer r) {
    // Background sprite is drawn at twice HexVertex.HEIGHT and follows the tile's rotation.
    r.drawSprite(texture, cell.vertex.getScreenPos(), HexVertex.HEIGHT*2, cell.vertex.cell.grid.angle);
  }

}
