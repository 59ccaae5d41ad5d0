/*
 * Picks a random cell from cells as the seed, grows a region from it with a RegionSpreader limited
 * by rejects, and returns a copy of the spreader's results.
 */
package com.telvonix.hamster.fluid.level;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.hex.HexVertex;

public class DefaultCellSelector implements CellSelector {

  @Override
  public Array select(HexVertex start, Array cells, ObjectSet rejects) {
    RegionSpreader spreader = new RegionSpreader(rejects);
    HexVertex seed = (HexVertex) cells.random();
    spreader.expandFrom(seed);
    return new Array(spreader.results);
  }
}
