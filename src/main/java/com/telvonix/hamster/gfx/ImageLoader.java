/*
 * Supplies named images and frame-strip sprites. The constructor loads the internal atlas
 * imgs/sw.atlas and then registers a frame count for each animation name. getImage looks a name up
 * in the atlas or, when there is no atlas, loads imageFolder + name + ".png" once and caches the
 * region. getSprite pairs that region with a frame count taken from the name's prefix or the
 * registered table, and wraps both in a TileSprite. dispose releases the atlas or the cached
 * textures, after which regions handed out earlier must not be drawn.
 */
package com.telvonix.hamster.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class ImageLoader {
  private final TextureAtlas atlas;
  private final ObjectMap cache = new ObjectMap();
  /**
   * Frame count per animation name, filled by registerAll; getSprite needs a positive entry for
   * every name outside the customBgs/, bg/ and ui/ prefixes.
   */
  private final ObjectIntMap<String> frameCounts;
  public String imageFolder = "imgSrcs/";

  public ImageLoader() {
    atlas = new TextureAtlas(Gdx.files.internal("imgs/sw.atlas"));
    frameCounts = new ObjectIntMap<String>();
    // Registration runs in the constructor because getSprite reads frameCounts and throws for any
    // unregistered animation name.
    registerAll();
  }

  private void addAnim(String name, int frameCount) {
    addAnimPadded(name, frameCount, 3);
  }

  private void addAnimPadded(String name, int frameCount, int pad) {
    // Registering a name again replaces its earlier count, because ObjectIntMap.put overwrites.
    frameCounts.put(name, frameCount);
  }

  private void addStatic(String name, int frameCount) {
  }

  private void registerAll() {
    addAnim("preWater/hamster/f", 41);
    addAnim("preWater/hamster/fa", 41);
    addAnim("preWater/hamster/fDrown", 41);
    addAnim("preWater/hamster/fExc", 41);
    addAnim("preWater/hamster/h", 84);
    addAnim("preWater/hamster/hf", 84);
    addAnim("preWater/hamster/hj", 84);
    addAnim("preWater/hamster/hs", 84);
    addAnim("preWater/hamster/hw", 84);
    addAnim("preWater/bomb", 52);
    addAnim("preWater/boulder", 122);
    addAnim("preWater/cellBg1", 230);
    addAnim("preWater/cellBg2", 230);
    addAnim("preWater/cellBgInv1", 230);
    addAnim("preWater/cellBgInv2", 230);
    addAnim("preWater/jewelShard", 26);
    addAnim("preWater/jewelGlo", 58);
    addAnim("preWater/mazeExit", 115);
    addAnim("preWater/smallBoulder", 58);
    addAnimPadded("preWater/shardGlo", 58, 4);
    addAnimPadded("preWater/treasure", 56, 4);

    addAnim("postWater/walls/doorBase", 200);
    addAnim("postWater/walls/door", 54);
    addAnim("postWater/walls/solid1", 200);
    addAnim("postWater/walls/solid2", 200);
    addAnim("postWater/walls/solidWeak1", 200);
    addAnim("postWater/walls/solidWeak2", 200);
    addAnim("postWater/walls/solid3", 200);
    addAnim("postWater/walls/wall15", 200);
    addAnim("postWater/walls/wall25", 200);
    addAnim("postWater/walls/wall50", 200);
    addAnim("postWater/button", 14);
    addAnim("postWater/buttonBg", 14);
    addAnim("postWater/clickPos", 110);
    addAnim("postWater/clickPosDisabled", 110);
    addAnimPadded("postWater/converter", 84, 4);
    addAnimPadded("postWater/converterOff", 84, 4);
    addAnimPadded("postWater/converterP", 84, 4);
    addAnimPadded("postWater/sBomb", 56, 4);
    addAnimPadded("postWater/sBombRemote", 56, 4);
    addAnimPadded("postWater/teleTmp", 220, 4);
    addAnim("postWater/white", 2);

    addAnimPadded("postWater/eff/bubble", 26, 8);
    addAnimPadded("postWater/eff/bombSmoke", 122, 4);
    addAnimPadded("postWater/eff/bombFire", 58, 4);
    addAnimPadded("postWater/eff/fuseSpark", 26, 8);
    addAnimPadded("postWater/eff/jetSmoke", 26, 4);
    addAnimPadded("postWater/eff/jewelSpark", 58, 5);

    addStatic("bg/bg", 2);
    addStatic("ui/bg/mapBg", 2);
    addStatic("ui/gloMap/bTut", 2);
    addStatic("ui/scene/iScuba", 2);
    addStatic("ui/scene/iPoison", 2);
    addStatic("ui/scene/bWheel", 2);
    addStatic("ui/scene/portraits/hamster", 2);
    addStatic("ui/scene/portraits/prof", 2);
    addStatic("ui/scene/portraits/phoneRot", 2);
    addStatic("ui/scene/portraits/phone", 2);
    addStatic("ui/title/bSound", 2);
    addStatic("ui/title/jewel", 6);
    addStatic("ui/title/bMusic", 2);
    addStatic("ui/title/bNoSound", 2);

  }

  public TextureRegion getImage(String name) {
    if (atlas != null) {
      TextureRegion region = atlas.findRegion(name);
      // A name missing from the atlas throws an AssertionError carrying the name instead of
      // returning null, so a wrong name fails at its first use.
      if (region == null) throw new AssertionError(name);
      return region;
    } else {
      TextureRegion region = (TextureRegion) cache.get(name);
      // Each file is loaded once per name, and later calls return the same cached region object.
      if (region == null) {
        Texture full = new Texture(imageFolder + name + ".png");
        region = new TextureRegion(full);
        cache.put(name, region);
      }
      return region;
    }
  }

  public boolean hasAtlas() {
    return atlas != null;
  }

  public TileSprite getSprite(String name) {
    TextureRegion region = getImage(name);
    int frameCount;
    int height = region.getRegionHeight();
    // Strip images take their frame count from their pixel height: customBgs/ and bg/ use the
    // height itself, and ui/ uses the height minus 6, so a ui image 40 pixels high gives 34
    // frames. Other names need a registered count, and the lookup default of 0 marks an
    // unregistered name and throws.
    if (name.startsWith("customBgs/")) frameCount = height;
    else if (name.startsWith("bg/")) frameCount = height;
    else if (name.startsWith("ui/")) frameCount = height - 6;
    else {
      frameCount = frameCounts.get(name, 0);
      if (frameCount <= 0) throw new AssertionError(name);
    }
    return new TileSprite(region, frameCount, name);
  }

  public void dispose() {
    // The atlas owns its page textures, so disposing it frees them; otherwise each cached texture
    // is disposed one by one.
    if (atlas != null) atlas.dispose();
    else {
      Iterator iterator = cache.values().iterator();
      while (iterator.hasNext()) {
        ((TextureRegion) iterator.next()).getTexture().dispose();
      }
    }
  }


}
