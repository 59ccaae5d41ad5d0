/*
 * One search step, holding the vertex reached, the node it came from and the edge crossed. reset
 * empties it so the pool can reuse it.
 */
package com.telvonix.hamster.fluid;

import com.badlogic.gdx.utils.Pool;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

public class PathNode implements Pool.Poolable {
  public HexVertex cell;
  public PathNode parent;
  public HexEdge edge;

  @Override
  public void reset() {
    cell = null;
    parent = null;
    edge = null;
  }
}
