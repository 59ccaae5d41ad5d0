/*
 * Builds every font the screens use from one TrueType file, sized in world units. generate()
 * collects the glyph set from the library defaults, CODE_CHARS and every printable character of
 * the given text, builds all fonts with one generator through create(), then disposes the
 * generator and the fonts it replaced. create() turns a line height in world units into a pixel
 * size through pixelsPerUnit and scales the result back so its line height matches. The fields are
 * overwritten on each generate(), so callers must read fonts from these fields rather than keep
 * old references, which are disposed.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * The fonts the screens draw with. Each is generated from the game's font file with the glyphs
 * of the current language's texts, and scaled so its line height is the given size in world
 * units; Strings.setLanguage has them generated again.
 */
public class Fonts {
  public static final String FONT_FILE = "fonts/ipagp.ttf";
  /**
   * Glyphs the code itself writes besides the texts: digits and the signs of prices, tiers, times
   * and level titles.
   */
  public static final String CODE_CHARS = "0123456789#*:- ";

  private final float pixelsPerUnit;
  public BitmapFont smallFont;
  public BitmapFont mediumFont;
  public BitmapFont largeFont;
  public BitmapFont hugeFont;
  public BitmapFont titleFont;
  public BitmapFont dialogFont;
  public BitmapFont mainFont;
  public BitmapFont iconFont;
  public BitmapFont titleFontLarge;
  public BitmapFont titleFontSmall;
  public BitmapFont lockedFont;
  public BitmapFont subtitleFont;
  public BitmapFont closeFont;
  public BitmapFont lifeFont;

  public Fonts(DisplayInfo displayInfo) {
    pixelsPerUnit = displayInfo.pixelsPerUnit;
  }

  /**
   * Generates every font anew with the glyphs of text; the fonts generated before are disposed.
   */
  public void generate(String text) {
    // The old fonts are captured before the fields are overwritten and disposed only after the new
    // ones exist.
    BitmapFont[] old = {smallFont, mediumFont, largeFont, hugeFont, titleFont, dialogFont, mainFont, iconFont,
            titleFontLarge, titleFontSmall, lockedFont, subtitleFont, closeFont, lifeFont};
    StringBuilder chars = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS + CODE_CHARS);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Control characters such as line breaks are skipped, and indexOf keeps each glyph once
      // however often it occurs in the text.
      if (c >= ' ' && chars.indexOf(String.valueOf(c)) < 0) chars.append(c);
    }
    FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(FONT_FILE));
    String glyphs = chars.toString();
    smallFont = create(generator, glyphs, 0.09f);
    mediumFont = create(generator, glyphs, 0.12f);
    largeFont = create(generator, glyphs, 0.16f);
    hugeFont = create(generator, glyphs, 0.22f);
    titleFont = create(generator, glyphs, 0.1f);
    dialogFont = create(generator, glyphs, 0.14f);
    mainFont = create(generator, glyphs, 0.12f);
    iconFont = create(generator, glyphs, 0.09f);
    titleFontLarge = create(generator, glyphs, 0.16f);
    titleFontSmall = create(generator, glyphs, 0.12f);
    lockedFont = create(generator, glyphs, 0.12f);
    subtitleFont = create(generator, glyphs, 0.09f);
    closeFont = create(generator, glyphs, 0.12f);
    lifeFont = create(generator, glyphs, 0.12f);
    // The generator is only needed while fonts are built; the fonts remain usable after it is
    // disposed.
    generator.dispose();
    for (BitmapFont font : old) {
      if (font != null) font.dispose();
    }
  }

  private BitmapFont create(FreeTypeFontGenerator generator, String glyphs, float lineHeight) {
    FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
    // Example: 480 pixels of height over 4.8 units gives 100 pixels per unit, so 0.09 becomes 9
    // pixels; nothing goes below 8.
    parameter.size = Math.max(8, Math.round(lineHeight * pixelsPerUnit));
    parameter.characters = glyphs;
    parameter.minFilter = Texture.TextureFilter.Linear;
    parameter.magFilter = Texture.TextureFilter.Linear;
    BitmapFont font = generator.generateFont(parameter);
    // Text is positioned in world units, where rounding to whole units would make it jump.
    font.setUseIntegerPositions(false);
    // The scale maps the generated line height onto lineHeight units: a font with an 11 pixel line
    // height built for 0.09 gets scale 0.09 / 11.
    font.getData().setScale(lineHeight / font.getLineHeight());
    return font;
  }
}
