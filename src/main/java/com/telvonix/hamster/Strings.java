/*
 * Holds the chosen language's bundle and the fixed screen texts, and rebuilds both together with
 * the fonts when setLanguage() is called. The fixed texts are read into fields once per language;
 * other texts go through get().
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import java.util.Locale;

/**
 * The texts of the chosen language: the bundle for keyed and formatted texts, and the fixed texts
 * of the screens read once per language. Choosing a language also generates the fonts anew.
 */
public class Strings {
  public static final String BUNDLE_PATH = "i18n/strings";

  /**
   * Code of the chosen language; GameSaver restores and saves it.
   */
  public String langCode = "en";
  public I18NBundle bundle;
  public String footerText;
  public String exitText;
  public String lockedText;
  public String noTargetText;
  public String levelText;
  public String closeText;
  public String shareVia;
  public String sharingStarted;
  private final Fonts fonts;

  public Strings(Fonts fonts) {
    this.fonts = fonts;
  }

  public String get(String key) {
    return bundle.get(key);
  }

  public void setLanguage(String code) {
    langCode = code;
    // I18NBundle picks the file for the locale and falls back to the base file for keys it lacks.
    bundle = I18NBundle.createBundle(Gdx.files.internal(BUNDLE_PATH), new Locale(code), "UTF-8");
    footerText = bundle.get("ui.title.footer");
    exitText = bundle.get("ui.title.exit");
    lockedText = bundle.get("ui.dlg.locked");
    noTargetText = bundle.get("ui.dlg.noTarget");
    levelText = bundle.get("ui.dlg.level");
    closeText = bundle.get("ui.langList.close");
    shareVia = bundle.get("ui.share.via");
    sharingStarted = bundle.get("ui.share.started");
    // The fonts get the glyphs of the texts the bundle reads: the base file and, like the bundle,
    // the chosen language's own file where there is one.
    String text = Gdx.files.internal(BUNDLE_PATH + ".properties").readString("UTF-8");
    FileHandle own = Gdx.files.internal(BUNDLE_PATH + "_" + code + ".properties");
    if (own.exists()) text += own.readString("UTF-8");
    // Every language change rebuilds all fonts and disposes the old ones, so callers must reread
    // the Fonts fields afterward.
    fonts.generate(text);
  }
}
