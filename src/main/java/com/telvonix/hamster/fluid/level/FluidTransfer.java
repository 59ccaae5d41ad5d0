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
  public final ChainPlanner level;
  public final ObjectSet lowFlow;
  public final ObjectSet midFlow;
  public final ObjectSet highFlow;
  public final ObjectFloatMap pending;
  public final Array updates;

  public FluidTransfer(ChainPlanner level) {
    this.level = level;
    lowFlow = new ObjectSet();
    lowFlow.addAll(level.cornerMarks.keys().toArray());
    // Region edges and rejects block every flow level.
    lowFlow.addAll(level.rejects);

    midFlow = new ObjectSet();
    midFlow.addAll(lowFlow);
    highFlow = new ObjectSet();
    highFlow.addAll(lowFlow);
    
    // Strict levels take the creature base radius as the hole threshold.
    float minHolePerc = level.strict ? Creature.baseRadius : 0.35f;
    // sort the frontier edges into the flow sets by how blocked they are
    Iterator it = level.frontierTiles.iterator();
    while (it.hasNext()) {
      HexEdge edge = (HexEdge) it.next();
      // Example: a blocked value of 10 gives 2.3 * 10 * 0.01 = 0.23, under 0.3375, so the edge
      // blocks low flow.
      float hole = 2.3f * level.blocked.get(edge, 0) * 0.01f;
      if (hole < 0.3375f) lowFlow.add(edge);
      if (edge.side != 0 || hole < 0.42f) midFlow.add(edge);
      // Side-0 edges with holes at least twice minHolePerc stay open at high flow; any other edge
      // blocks it.
      if (edge.side == 0 && !(hole < 2 * minHolePerc)) continue;
      highFlow.add(edge);
    }
    
    pending = new ObjectFloatMap();
    updates = new Array();
  }

  public HexVertex nextCell(HexVertex from, ObjectSet flow, ObjectFloatMap strict) {
    HexEdge n;
    // Cells at angle 30 always try the false side edge; others pick a side at random.
    if (from.angle == 30) {
      n = from.getEdge(false);
      if (!flow.contains(n)) {
        HexVertex cell = from.getNextVertex(n);
        if (strict == null || !strict.containsKey(cell)) return cell;
      }
    } else {
      n = from.getEdge(MathUtils.randomBoolean());
      if (!flow.contains(n)) {
        HexVertex cell = from.getNextVertex(n);
        // Only the random-side branch refuses to move onto level.start.
        if (cell != level.start && (strict == null || !strict.containsKey(cell))) return cell;
      }
    }
    return null;
  }

  public void spread() {
    // Scores are copied first so cells moved during the loop are not visited again.
    pending.clear();
    pending.putAll(level.scores);
    Iterator it = pending.iterator();
    while (it.hasNext()) {
      ObjectFloatMap.Entry score = (ObjectFloatMap.Entry) it.next();
      HexVertex dst = nextCell((HexVertex) score.key, lowFlow, level.scores);
      if (dst == null) continue;
      level.scores.put(dst, score.value);
      // The score moves with its cell, and the old cell is zeroed.
      level.scores.remove(score.key, 0f);
      level.secondaryScores.put(dst, level.secondaryScores.get(score.key, 0f));
      level.secondaryScores.remove(score.key, 0f);
    }

    updates.clear();
    // Iterates a copy because outputSet is changed inside the loop.
    updates.addAll(level.outputSet);
    for (HexVertex cell : (Iterable<HexVertex>) updates) {
      HexVertex dst = nextCell(cell, midFlow, null);
      if (dst == null) continue;
      level.outputSet.removeValue(cell, true);
      level.outputSet.add(dst);
    }

    if (level.pivot == null) return;
    HexVertex dst = nextCell(level.pivot, highFlow, null);
    // The pivot only moves when the next cell is a bridge.
    if (dst == null || !level.isBridge(dst)) return;
    level.pivot = dst;
  }
}
