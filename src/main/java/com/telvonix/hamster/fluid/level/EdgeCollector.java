/*
 * Returns, as an Array, the edges kept by a randomized depth-first EdgeSearcher that walks from
 * start through filter edges only, which gives a random spanning tree of the vertices reachable
 * that way.
 */
package com.telvonix.hamster.fluid.level;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.hex.HexVertex;

import java.util.Iterator;

public class EdgeCollector implements CellSelector {
  @Override
  public Array select(HexVertex start, Array cells, ObjectSet filter) {
    EdgeSearcher s = new EdgeSearcher(filter);
    s.expand(start);
    Array res = new Array();
    Iterator iterator = s.chosenEdges.iterator();
    while (iterator.hasNext()) {
      res.add(iterator.next());
    }
    return res;
  }
}
