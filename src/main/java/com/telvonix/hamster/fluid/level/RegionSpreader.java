/*
 * Grows a region outward from start across filter edges, taking the next queued vertex at random
 * each time. After each pick, one random edge from that vertex back into the seen vertices is
 * added to results, so results collects one linking edge for each vertex reached after start.
 */
package com.telvonix.hamster.fluid.level;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

public class RegionSpreader {
  public final ObjectSet seen = new ObjectSet();
  public final Array queue = new Array();
  public final Array results = new Array();
  public final Array frontier = new Array();
  private final ObjectSet filter;

  public RegionSpreader(ObjectSet filter) {
    this.filter = filter;
  }

  private void visitEdge(HexVertex v, HexEdge e) {
    if (!filter.contains(e)) {
      return;
    }
    HexVertex n = v.getNextVertex(e);
    // an edge leading back into the already seen area is remembered
    if (seen.contains(n)) {
      frontier.add(e);
      return;
    }
    // A vertex already queued is not added again, so it is spread only once.
    if (queue.contains(n, true)) {
      return;
    }
    queue.add(n);
  }

  private void spread(HexVertex v) {
    queue.removeValue(v, true);
    seen.add(v);
    visitEdge(v, v.getEdge(false));
    visitEdge(v, v.getEdge(true));
    visitEdge(v, v.getCenterEdge());
  }

  public void expandFrom(HexVertex start) {
    spread(start);
    while (queue.size > 0) {
      HexVertex v = (HexVertex) queue.random();
      // Cleared first so only the newly spread vertex's edges back into the seen area are
      // candidates.
      frontier.clear();
      spread(v);
      HexEdge h = (HexEdge) frontier.random();
      results.add(h);
    }
  }
}
