/*
 * Moves level contents one cell per spread call across edges that don't block them. The
 * constructor fills three blocking edge sets from the planner's border edges, rejects and frontier
 * edges. Scored cells move under lowFlow, output cells under midFlow and the pivot under highFlow.
 * A move succeeds only when the chosen side edge is absent from the set, so a larger set stops
 * more moves.
 */
package com.telvonix.hamster.fluid.level;

import com.telvonix.mathutil.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.physics.Creature;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

import java.util.Iterator;

public class FluidTransfer {
  public final ChainPlanner planner;
  public final ObjectSet lowFlow;
  public final ObjectSet midFlow;
  public final ObjectSet highFlow;
  public final ObjectFloatMap pending;
  public final Array updates;

  public FluidTransfer(ChainPlanner planner) {
    this.planner = planner;
    lowFlow = new ObjectSet();
    lowFlow.addAll(planner.borderEdges.keys().toArray());
    lowFlow.addAll(planner.rejects);

    midFlow = new ObjectSet();
    midFlow.addAll(lowFlow);
    highFlow = new ObjectSet();
    highFlow.addAll(lowFlow);
    
    float minHolePerc = planner.strict ? Creature.baseRadius : 0.35f;
    // sort the frontier edges into the flow sets by how blocked they are
    Iterator it = planner.frontierEdges.iterator();
    while (it.hasNext()) {
      HexEdge edge = (HexEdge) it.next();
      // hole scales the blocked amount by 0.023. A blocked value of 10 gives 0.23, which is under
      // both 0.3375 and 0.42, so the edge blocks score and output moves alike.
      float hole = 2.3f * planner.blocked.get(edge, 0) * 0.01f;
      if (hole < 0.3375f) lowFlow.add(edge);
      if (edge.side != 0 || hole < 0.42f) midFlow.add(edge);
      // Side-0 edges block the pivot only while hole is under twice minHolePerc; in non-strict
      // mode that limit is 0.7. Edges on any other side always block it.
      if (edge.side == 0 && !(hole < 2 * minHolePerc)) continue;
      highFlow.add(edge);
    }
    
    pending = new ObjectFloatMap();
    updates = new Array();
  }

  public HexVertex nextCell(HexVertex from, ObjectSet flow, ObjectFloatMap strict) {
    HexEdge n;
    // Vertices at angle 30 always try the same side edge. Others pick a side at random, so a move
    // that fails on one call can succeed on the next.
    if (from.angle == 30) {
      n = from.getEdge(false);
      if (!flow.contains(n)) {
        HexVertex cell = from.getNextVertex(n);
        // A non-null strict map refuses any cell that already has an entry, so two scores never
        // land on one cell.
        if (strict == null || !strict.containsKey(cell)) return cell;
      }
    } else {
      n = from.getEdge(MathUtils.randomBoolean());
      if (!flow.contains(n)) {
        HexVertex cell = from.getNextVertex(n);
        // Only the random-side branch refuses to move onto planner.start.
        if (cell != planner.start && (strict == null || !strict.containsKey(cell))) return cell;
      }
    }
    return null;
  }

  public void spread() {
    pending.clear();
    // The loop runs over a snapshot, so planner.scores can be rewritten during it, and each
    // original score is considered once per call.
    pending.putAll(planner.scores);
    Iterator it = pending.iterator();
    while (it.hasNext()) {
      ObjectFloatMap.Entry score = (ObjectFloatMap.Entry) it.next();
      HexVertex dst = nextCell((HexVertex) score.key, lowFlow, planner.scores);
      if (dst == null) continue;
      planner.scores.put(dst, score.value);
      planner.scores.remove(score.key, 0f);
      // The secondary score follows its cell to the new key; a cell without one carries 0.
      planner.secondaryScores.put(dst, planner.secondaryScores.get(score.key, 0f));
      planner.secondaryScores.remove(score.key, 0f);
    }

    updates.clear();
    // The same snapshot approach applies here. Each output cell is swapped in place by identity
    // for the cell it moved to.
    updates.addAll(planner.outputSet);
    for (HexVertex cell : (Iterable<HexVertex>) updates) {
      HexVertex dst = nextCell(cell, midFlow, null);
      if (dst == null) continue;
      planner.outputSet.removeValue(cell, true);
      planner.outputSet.add(dst);
    }

    if (planner.pivot == null) return;
    HexVertex dst = nextCell(planner.pivot, highFlow, null);
    // The pivot only moves onto a cell the planner reports as a bridge; otherwise it stays where
    // it is.
    if (dst == null || !planner.isBridge(dst)) return;
    planner.pivot = dst;
  }
}
