/*
 * Runs a breadth-first search over hex vertices, stepping across each vertex's two side edges and
 * its center edge and skipping any edge in rejects. All state is static and shared. seen holds
 * every vertex reached, visited holds the current ring and frontier holds the next one. Pooled
 * nodes link back to their parents. The public entry points run findNextStep and then reset.
 * findNextStep leaves seen and the pool filled, so a direct caller must call reset before the next
 * search.
 */
package com.telvonix.hamster.fluid;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

public class PathFinder {
  public static final ObjectSet seen = new ObjectSet();
  public static final Array visited = new Array();
  public static final Array frontier = new Array();
  private static final NodePool nodePool = new NodePool();

  /**
   * Returns every vertex reachable from cell. The copy is needed because reset clears seen right
   * after.
   */
  public static ObjectSet findPath(HexVertex cell, ObjectSet rejects) {
    findNextStep(cell, rejects, null);
    ObjectSet res = new ObjectSet();
    res.addAll(seen);
    reset();
    return res;
  }

  /**
   * Searches outward from seedCell until hexVertex turns up, then returns the edge its node was
   * reached through, which is the final edge of a shortest path into hexVertex. Returns null when
   * hexVertex can't be reached.
   */
  public static HexEdge findNextEdge(HexVertex hexVertex, HexVertex seedCell, ObjectSet rejects) {
    if(hexVertex == seedCell) return null;
    PathNode pathNode = findNextStep(seedCell, rejects, hexVertex);
    HexEdge res = pathNode == null ? null : pathNode.edge;
    reset();
    return res;
  }

  // breadth-first search, one ring of nodes per call
  private static PathNode searchFrontier(ObjectSet rejects, HexVertex goal) {
    frontier.clear();
    for (PathNode node : (Iterable<PathNode>) visited) {
      relaxNeighbor(node, node.cell.getEdge(false), rejects);
      relaxNeighbor(node, node.cell.getEdge(true), rejects);
      relaxNeighbor(node, node.cell.getCenterEdge(), rejects);
    }
    if (goal != null) {
      // With a goal, an empty ring means every reachable vertex has been tried, so there is no
      // path.
      if (frontier.size == 0) return null;
      for (PathNode node : (Iterable<PathNode>) frontier) {
        if (node.cell == goal) return node;
      }
    } else if (frontier.size == 0) {
      // Without a goal, the search runs until it stalls and returns a random node of the last
      // non-empty ring, which is one of the vertices farthest from the seed in steps. For an
      // isolated seed this is the seed itself.
      return (PathNode) visited.random();
    }
    visited.clear();
    visited.addAll(frontier);
    // Each ring adds one level of recursion, so the stack depth grows with the distance searched.
    return searchFrontier(rejects, goal);
  }


  public static PathNode findNextStep(HexVertex seedCell, ObjectSet rejects, HexVertex goal) {
    seen.add(seedCell);
    visited.add(nodePool.obtain(seedCell, null, null));
    PathNode pathNode = searchFrontier(rejects, goal);
    // Clearing visited keeps the next search from starting among stale nodes. seen and the pooled
    // nodes stay until reset.
    visited.clear();
    return pathNode;
  }

  public static final void reset() {
    seen.clear();
    nodePool.releaseAll();
  }

  public static void collectPath(HexVertex startCell, ObjectSet rejects, Array cells, Array edges) {
    PathNode node = findNextStep(startCell, rejects, null);
    // Follows parent links back from the far node and stops before the seed, whose parent is null.
    // After the reverse, the lists run from the seed outward, with edges[i] leading into cells[i].
    for (; node.parent != null; node = node.parent) {
      cells.add(node.cell);
      edges.add(node.edge);
    }
    cells.reverse();
    edges.reverse();
    reset();
  }

  private static void relaxNeighbor(PathNode curr, HexEdge n, ObjectSet rejects) {
    if (rejects.contains(n)) return;
    HexVertex adjacent = curr.cell.getNextVertex(n);
    // ObjectSet.add returns false for a vertex already reached, so each vertex enters the frontier
    // at most once, through the first ring that finds it.
    if (seen.add(adjacent)) {
      frontier.add(nodePool.obtain(adjacent, curr, n));
    }
  }
}
