/*
 * Static rendering helpers. They load shader sources by name from the internal shaders folder,
 * build shader programs and check them, clear the screen or a frame buffer, set the batch color,
 * alpha and blend mode, and draw wrapped text. CLEAR_COLOR is shared mutable state that every
 * setAlpha call rewrites.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Align;
import com.telvonix.mathutil.Logger;

public class GfxUtils {
  /**
   * This is a separate white copy, not Color.WHITE itself. setAlpha changes its alpha in place, so
   * anything reading it sees the last alpha set.
   */
  public static final Color CLEAR_COLOR = new Color(Color.WHITE);

  public static FileHandle getFragmentShaderFile(String code) {
    return Gdx.files.internal("shaders/" + code + ".frag");
  }

  public static FileHandle getVertexShaderFile(String code) {
    return Gdx.files.internal("shaders/" + code + ".vert");
  }

  /**
   * The vertex and fragment names are resolved separately, so a pair may mix files. A failed
   * compile logs the shader log and throws AssertionError, so callers only ever receive a compiled
   * program.
   */
  public static ShaderProgram createShader(String vCode, String fragCode) {
    FileHandle v = getVertexShaderFile(vCode);
    FileHandle f = getFragmentShaderFile(fragCode);
    ShaderProgram res = new ShaderProgram(v, f);
    if (!res.isCompiled()) {
      Logger.error("shader error", res.getLog());
      throw new AssertionError();
    }
    return res;
  }

  public static void clearScreen(Color color) {
    Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
  }

  public static void clearFrameBuffer(com.badlogic.gdx.graphics.glutils.FrameBuffer frameBuffer, Color color) {
    // The frame buffer is begun here and not ended, so later drawing goes into it until the caller
    // ends it. The clear alpha is always 0, whatever color.a is.
    frameBuffer.begin();
    Gdx.gl.glClearColor(color.r, color.g, color.b, 0);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
  }

  public static void setWhite(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
    batch.setColor(Color.WHITE);
  }

  public static void setAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float v) {
    CLEAR_COLOR.a = v;
    batch.setColor(CLEAR_COLOR);
  }

  public static void drawText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.BitmapFont font, CharSequence s, float x, float y, float width, int lineOffset, Boolean align) {
    float height = font.getLineHeight();
    float dy = -height;
    // Alignment mapping: null centers the text, true aligns it right and false aligns it left.
    int hAlign = align == null ? Align.center : align ? Align.right : Align.left;
    // Text box is centered on x; lineOffset shifts by half line heights, plus a small downward
    // nudge of a tenth of the line height.
    font.draw(batch, s, x - width / 2, y + lineOffset * height / 2 + dy * .1f, width, hAlign, true);
  }

  public static void setBlend(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, boolean additive) {
    int source = GL20.GL_SRC_ALPHA;
    // additive = true gives SRC_ALPHA/ONE, so drawn colors add onto what is already there. false
    // gives the usual SRC_ALPHA/ONE_MINUS_SRC_ALPHA alpha blending.
    int dest = additive ? GL20.GL_ONE : GL20.GL_ONE_MINUS_SRC_ALPHA;
    batch.setBlendFunction(source, dest);
  }

}
