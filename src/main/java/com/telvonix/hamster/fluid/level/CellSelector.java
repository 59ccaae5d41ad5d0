/*
 * Strategy for choosing a group of cells, given a start cell, the candidate cells and the rejected
 * edges. Two shared instances are provided.
 */
package com.telvonix.hamster.fluid.level;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.hex.HexVertex;

public interface CellSelector {
  EdgeCollector simpleSelector = new EdgeCollector();
  DefaultCellSelector defaultSelector = new DefaultCellSelector();
  Array select(HexVertex start, Array cells, ObjectSet rejects);
}
