package com.telvonix.hamster.fluid.level;

import com.telvonix.mathutil.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.v;
import com.badlogic.gdx.utils.x;
import com.telvonix.hamster.game.physics.PhyCreature;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

import java.util.Iterator;

public class FluidTransfer {
  public final ChainPlanner level;
  public final ObjectSet lowFlow;
  public final ObjectSet midFlow;
  public final ObjectSet highFlow;
  public final v pending;
  public final Array updates;

  public FluidTransfer(ChainPlanner level) {
    this.level = level;
    lowFlow = new ObjectSet();
    lowFlow.addAll(level.cornerMarks.getRegion().getEdges());
    // Region edges and rejects block every flow level.
    lowFlow.addAll(level.rejects);

    midFlow = new ObjectSet();
    midFlow.addAll(lowFlow);
    highFlow = new ObjectSet();
    highFlow.addAll(lowFlow);
    
    // Strict levels take the creature base radius as the hole threshold.
    float minHolePerc = level.strict ? PhyCreature.baseRadius : 0.35f;
    // sort the frontier edges into the flow sets by how blocked they are
    Iterator it = level.frontierTiles.b();
    while (it.hasNext()) {
      HexEdge edge = (HexEdge) it.next();
      // Example: a blocked value of 10 gives 2.3 * 10 * 0.01 = 0.23, under 0.3375, so the edge
      // blocks low flow.
      float hole = 2.3f * level.blocked.b(edge, 0) * 0.01f;
      if (hole < 0.3375f) lowFlow.add(edge);
      if (edge.side != 0 || hole < 0.42f) midFlow.add(edge);
      // Side-0 edges with holes at least twice minHolePerc stay open at high flow; any other edge
      // blocks it.
      if (edge.side == 0 && !(hole < 2 * minHolePerc)) continue;
      highFlow.add(edge);
    }
    
    pending = new v();
    updates = new Array();
  }

  public HexVertex nextCell(HexVertex from, ObjectSet flow, v strict) {
    HexEdge n;
    // Cells at angle 30 always try the false side edge; others pick a side at random.
    if (from.angle == 30) {
      n = from.sideEdge(false);
      if (!flow.contains(n)) {
        HexVertex cell = from.neighbor(n);
        if (strict == null || !strict.a(cell)) return cell;
      }
    } else {
      n = from.sideEdge(MathUtils.randomBoolean());
      if (!flow.contains(n)) {
        HexVertex cell = from.neighbor(n);
        // Only the random-side branch refuses to move onto level.start.
        if (cell != level.start && (strict == null || !strict.a(cell))) return cell;
      }
    }
    return null;
  }

  public void spread() {
    // Scores are copied first so cells moved during the loop are not visited again.
    pending.a();
    pending.a(level.scores);
    Iterator it = pending.b();
    while (it.hasNext()) {
      x score = (x) it.next();
      HexVertex dst = nextCell((HexVertex) score.a, lowFlow, level.scores);
      if (dst == null) continue;
      level.scores.a(dst, score.b);
      // The score moves with its cell, and the old cell is zeroed.
      level.scores.c(score.a, 0f);
      level.secondaryScores.a(dst, level.secondaryScores.b(score.a, 0f));
      level.secondaryScores.c(score.a, 0f);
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
