/*
 * Wraps a texture region holding a vertical strip of frameCount frames and precomputes its aspect
 * and per-frame size for centred, rotated drawing.
 */
package com.telvonix.hamster.gfx;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class TileSprite {
  public final TextureRegion region;
  public final int frameCount;
  public final String name;
  public final float aspect;
  public final float frameHeight;
  public final float frameWidth;

  public TileSprite(TextureRegion region, int frameCount, String name) {
    this.region = region;
    this.frameCount = frameCount;
    this.name = name;
    int height = region.getRegionHeight();
    aspect = region.getRegionWidth() * 1.0f / height;
    frameHeight = height * 1.0f / frameCount;
    // The region width in the same units as frameHeight.
    frameWidth = region.getRegionWidth() * 1.0f / frameCount;
  }

  public void draw(SpriteBatch batch, Vector2 position, float size, float angle) {
    // size scales one frame's height; the sprite is centred on position and rotates about that
    // centre.
    float hh = frameHeight * size / 2;
    // aspect is the whole region's width over its height. A 100x400 region with 4 frames has
    // frameHeight 100 and aspect 0.25, so size 2 gives hh 100, hw 25 and a 50x200 quad.
    float hw = hh * aspect;
    batch.draw(region, position.x - hw, position.y - hh, hw, hh, 2*hw, 2*hh, 1, 1, angle);
  }

  public void setFlip(boolean flipX, boolean flipY) {
    // Only axes whose current state differs are flipped, so repeated calls with the same flags
    // leave the region unchanged.
    boolean changeX = region.isFlipX() != flipX;
    boolean changeY = region.isFlipY() != flipY;
    if (changeX || changeY) {
      region.flip(changeX, changeY);
    }
  }
}
