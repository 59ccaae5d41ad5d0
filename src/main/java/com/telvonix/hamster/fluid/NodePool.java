/*
 * Hands out PathNode objects from a libGDX pool and records each one given out, so that every node
 * of a search can be returned with a single releaseAll call.
 */
package com.telvonix.hamster.fluid;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

public class NodePool extends Pool {

  public final Array inUse = new Array();

  protected PathNode newNode() {
    return new PathNode();
  }

  public PathNode obtain(HexVertex cell, PathNode parent, HexEdge edge) {
    PathNode ret = (PathNode) obtain();
    ret.cell = cell;
    ret.parent = parent;
    ret.edge = edge;
    // Keeping the node here is what lets releaseAll free it later without the caller holding on to
    // it.
    inUse.add(ret);
    return ret;
  }

  @Override
  protected Object newObject() {
    return newNode();
  }

  public void releaseAll() {
    freeAll(inUse);
    inUse.clear();
  }
}
