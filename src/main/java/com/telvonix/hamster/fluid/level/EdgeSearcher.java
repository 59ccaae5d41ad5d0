/*
 * Builds a random spanning tree over the filter edges. expand marks v visited, tries its three
 * edges in shuffled order, and for each filter edge that leads to an unvisited vertex, it keeps
 * the edge and recurses. visited and chosenEdges are shared across the whole recursion.
 */
package com.telvonix.hamster.fluid.level;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

public class EdgeSearcher {
  public final ObjectSet visited = new ObjectSet();
  public final ObjectSet chosenEdges = new ObjectSet();
  private final ObjectSet filter;

  public EdgeSearcher(ObjectSet filter) {
    this.filter = filter;
  }

  // depth-first walk in random edge order, keeping the edges that reach new vertices
  public void expand(HexVertex v) {
    visited.add(v);
    Array list = new Array();
    list.add(v.getEdge(false));
    list.add(v.getEdge(true));
    list.add(v.getCenterEdge());
    list.shuffle();
    for (HexEdge e : (Iterable<HexEdge>) list) {
      if (!filter.contains(e)) {
        continue;
      }
      HexVertex nv = v.getNextVertex(e);
      // Skipping visited vertices keeps one chosen edge per vertex reached after the first, so no
      // cycles form.
      if (visited.contains(nv)) {
        continue;
      }
      chosenEdges.add(e);
      expand(nv);
    }
  }
}
