/*
 * Plans one hex-grid level and returns it as a Layout. plan runs a fixed sequence of steps on
 * shared state: the piece's outline becomes border edges, the vertices inside it get depths in
 * layers, and the CellSelector splits the inner edges into candidates (passages) and frontierEdges
 * (walls). PathFinder then traces the tile chain from start, and its last tile becomes the exit.
 * Later steps draw random vertices and edges from these collections to place doors, blocked walls,
 * converters, breakable walls, and liquid and poison scores, and FluidTransfer spreads for 20
 * rounds before buildResult copies everything out. Each step reads what earlier ones wrote, so the
 * order in plan matters, and nothing clears the collections between calls to plan.
 */
package com.telvonix.hamster.fluid.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.fluid.PathFinder;
import com.telvonix.hamster.gait.Layout;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexGrid;
import com.telvonix.hamster.hex.HexVertex;

import java.util.Iterator;

public class ChainPlanner {
    public final PieceType piece;
    public final CellSelector strategy;
    public final int steps;
    public final int extraSteps;
    public final float weightedFactor;
    public final float fraction;
    public final int blockCount;
    public final int popCount;
    public final float topRatio;
    public final float lowerWeight;
    public final int ringCount;
    public final boolean fancy;
    public final boolean centered;
    public final boolean strict;
    public final boolean useSearch;
    /**
     * Depth of each vertex inside the piece, meaning its distance to the nearest side; only depths
     * of 0 or more are stored, and the keys serve as the piece's cells in every later step.
     */
    public final ObjectIntMap layers = new ObjectIntMap();
    public final ObjectSet reachable = new ObjectSet();
    /**
     * Inner edges picked by the CellSelector; every step that rejects one also removes it from
     * here.
     */
    public final ObjectSet candidates = new ObjectSet();
    /**
     * Outline edges of the piece, each with the flag setupBorders chose, copied as is into the
     * Layout's outerEdges.
     */
    public final ObjectMap borderEdges = new ObjectMap();
    /**
     * Inner edges the selector did not pick; PathFinder and extendChain treat them as walls, and
     * buildResult emits each as an inner edge.
     */
    public final ObjectSet frontierEdges = new ObjectSet();
    /**
     * Frontier walls chosen by markBlocked, mapped to their HamsterPlayer.rangeCode style.
     */
    public final ObjectIntMap blocked = new ObjectIntMap();
    /**
     * tiles and edges are filled by PathFinder.collectPath; end is the last tile, and pickMiddle
     * indexes into both.
     */
    public final Array tiles = new Array();
    public final Array edges = new Array();
    /**
     * Edges output as doors; isOpen treats them as closed.
     */
    public final Array rejects = new Array();
    public final ObjectFloatMap primaryWeights;
    public final ObjectSet reserved;
    public final ObjectFloatMap scores;
    public final ObjectFloatMap secondaryScores;
    public final Array outputSet;
    public HexGrid grid;
    public HexVertex start;
    public HexVertex end;
    public HexEdge mid;
    public HexVertex pivot;
    public HexEdge edgeTarget;
    public boolean mirrored;
    public HexVertex nearEnd;
    public HexVertex farEnd;
    /**
     * Vertex claimed by growRegion; assignCosts skips it so the scores set there are kept.
     */
    public HexVertex lastTile;
    /**
     * Largest depth stored by relaxPath; computeDistances starts it at -100 so the first stored
     * depth replaces it.
     */
    public int maxDepth;
    public boolean flipped;
    public final int plainCount;
    public final boolean hasBlocker;
    public ChainPlanner(PieceType piece, CellSelector strategy, int stepCount, int blocked,
                        int extraSteps, float weightedFactor, float fraction, float topRatio, float lowerWeight,
                        int ringCount, boolean strict, boolean useSearch, int popCount, boolean fancy, boolean centered) {
        this.primaryWeights = new ObjectFloatMap();
        this.reserved = new ObjectSet();
        this.scores = new ObjectFloatMap();
        this.secondaryScores = new ObjectFloatMap();
        this.outputSet = new Array();
        this.piece = piece;
        this.strategy = strategy;
        this.steps = stepCount;
        this.extraSteps = extraSteps;
        this.weightedFactor = weightedFactor;
        this.fraction = fraction;
        this.plainCount = 0;
        this.blockCount = blocked;
        this.popCount = popCount;
        this.topRatio = topRatio;
        this.lowerWeight = lowerWeight;
        this.hasBlocker = false;
        this.ringCount = ringCount;
        this.fancy = fancy;
        this.centered = centered;
        this.strict = strict;
        this.useSearch = useSearch;
        // useSearch lets pickMiddle set pivot, and extendChain only acts when pivot is still null,
        // so the constructor refuses to enable both modes.
        if (strict && useSearch) {
            throw new AssertionError();
        }
    }

    /**
     * Distance from var to the nearer end of the half-open range [start, end): var 1 in [0, 5)
     * gives min(1, 3) = 1, and a var outside the range gives a negative result.
     */
    private int minDistance(int var, int start, int end) {
        int d0 = var - start;
        int d1 = end - 1 - var;
        return Math.min(d0, d1);
    }

    /**
     * Clamps v to the smaller of max1 and max2, so the stored depth is the distance to the nearest
     * side: max1 1, max2 3 and v 2 store 1. A negative result means the vertex lies outside some
     * side, and then nothing is stored.
     */
    private void relaxPath(int i, int j, int angle, int max1, int max2, int v) {
        int max = max1 < max2 ? max1 : max2;
        if (v >= max) {
            v = max;
        }
        if (v < 0) {
            return;
        }
        HexVertex vert = this.grid.getVertexAt(i, j, angle);
        this.layers.put(vert, v);
        if (this.maxDepth >= v) {
            return;
        }
        this.maxDepth = v;
    }

    /**
     * Does nothing unless fancy. Otherwise it claims at most one random region vertex that is off
     * the path and has all three edges open. Its candidate edges become doors, it gets liquid 1
     * and poison 1 (centered) or 0.6, and it goes into outputSet once, or twice when centered.
     */
    private void growRegion(Array region) {
        if (!this.fancy) {
            return;
        }
        Array pending = new Array();
        for (HexVertex v : (Iterable<HexVertex>) region) {
            if (this.tiles.contains(v, true)) {
                continue;
            }
            pending.add(v);
        }
        // pick a random vertex whose three edges are all still open
        while (pending.size > 0) {
            HexVertex v = (HexVertex) pending.random();
            pending.removeValue(v, true);
            HexEdge e1 = v.getEdge(false);
            if (this.rejects.contains(e1, true) || this.blocked.containsKey(e1)) {
                continue;
            }
            HexEdge e2 = v.getEdge(true);
            if (this.rejects.contains(e2, true) || this.blocked.containsKey(e2)) {
                continue;
            }
            HexEdge e0 = v.getCenterEdge();
            if (this.rejects.contains(e0, true) || this.blocked.containsKey(e0)) {
                continue;
            }
            // Taking v out of region stops extendChain and trimFrontier from picking it again.
            region.removeValue(v, true);
            this.lastTile = v;
            this.blockEdge(e1);
            this.blockEdge(e2);
            this.blockEdge(e0);
            this.scores.put(v, 1.0f);
            this.secondaryScores.put(v, this.centered ? 1.0f : 0.6f);
            this.outputSet.add(v);
            if (!this.centered) {
                return;
            }
            this.outputSet.add(v);
            return;
        }
    }

    /**
     * Only an edge still in candidates moves to rejects; walls and edges that are already rejected
     * are left alone.
     */
    private void blockEdge(HexEdge blocked) {
        if (!this.candidates.remove(blocked)) {
            return;
        }
        this.rejects.add(blocked);
    }

    /**
     * In strict mode with no pivot yet, this cuts the path into runs. A run starts at a tile and
     * continues while later tiles lie in the set PathFinder.findPath returns for that first tile
     * under these walls. pivot becomes the last bridge tile in region of the longest run that has
     * more than one tile and whose set holds vertices beyond the run.
     */
    private void extendChain(Array region) {
        if (!this.strict) {
            return;
        }
        if (this.pivot != null) {
            return;
        }
        // Walls are every non-passage edge plus start's edge(false) and center edge.
        ObjectSet all = new ObjectSet();
        all.addAll(this.frontierEdges);
        all.addAll(this.borderEdges.keys().toArray());
        all.addAll(this.rejects);
        all.add(this.start.getEdge(false));
        all.add(this.start.getCenterEdge());
        ObjectSet visited = new ObjectSet();
        Array path = new Array(this.tiles);
        // null closes the last connected run
        path.add(null);
        // Example: runs of 1, 3 and 2 tiles. The 1-run never qualifies, the 3-run sets pivot if it
        // holds a bridge tile, and the 2-run cannot replace it, because bestRun is then 3.
        HexVertex candidate = null;
        int runLength = 0;
        int bestRun = 0;
        for (HexVertex v : (Iterable<HexVertex>) path) {
            if (v == null || !visited.contains(v)) {
                // a run of tiles reachable from one another ends here
                if (bestRun < runLength && candidate != null && runLength > 1 && visited.size - runLength > 0) {
                    this.pivot = candidate;
                    bestRun = runLength;
                }
                if (v == null) {
                    break;
                }
                visited = PathFinder.findPath(v, all);
                candidate = null;
                runLength = 0;
            }
            ++runLength;
            // Each match overwrites candidate, so the last qualifying tile in the run wins.
            if (region.contains(v, true) && this.isBridge(v)) {
                candidate = v;
            }
        }
        // Removing pivot from region stops trimFrontier from outputting it.
        region.removeValue(this.pivot, true);
    }

    private boolean isOpen(HexEdge e) {
        if (this.rejects.contains(e, true) || this.blocked.containsKey(e)) {
            return false;
        }
        return true;
    }

    /**
     * Moves up to popCount random region vertices into outputSet and stops early when region runs
     * out.
     */
    private void trimFrontier(Array region) {
        for (int i = 0; i < this.popCount; ++i) {
            if (region.size == 0) {
                return;
            }
            HexVertex v = (HexVertex) region.random();
            region.removeValue(v, true);
            this.outputSet.add(v);
        }
    }

    /**
     * Outline edges, in four runs: angle-0 edges at (i, 0) for i below -offsetX flagged true,
     * angle-0 edges at (i, extraX) from extraX - offsetY up to size flagged false, then for each j
     * below extraX one 120° edge and one 60° edge. Each side run switches its flag at j = offsetY,
     * in opposite directions.
     */
    private void setupBorders() {
        int i = 0;
        do {
            if (i >= -this.piece.offsetX) {
                i = this.piece.extraX - this.piece.offsetY;
                while (i < this.piece.size) {
                    this.borderEdges.put(this.grid.getEdgeAt(i, this.piece.extraX, 0), false);
                    ++i;
                }
                i = 0;
                while (i < this.piece.extraX) {
                    boolean out = this.piece.offsetY <= i;
                    this.borderEdges.put(this.grid.getEdgeAt(out ? this.piece.size : 0, i, 120), out);
                    ++i;
                }
                for (i = 0; i < this.piece.extraX; ++i) {
                    boolean out = i < this.piece.offsetY;
                    this.borderEdges.put(this.grid.getEdgeAt(out ? i - this.piece.offsetX : i - this.piece.offsetY, i, 60), out);
                }
                return;
            }
            this.borderEdges.put(this.grid.getEdgeAt(i, 0, 0), true);
            ++i;
        } while (true);
    }

    /**
     * Each (i, j), with i below piece.size and j below piece.extraX, gets two vertices at angles
     * 30 and 90. Each vertex is scored by its distance to four sides: i's range, j's range, and
     * [offsetX, offsetY) applied to j - i - 1 or j - i. A vertex outside any side is dropped.
     */
    private void computeDistances() {
        this.maxDepth = -100;
        for (int i = 0; i < this.piece.size; ++i) {
            int d0 = this.minDistance(i, 0, this.piece.size);
            for (int j = 0; j < this.piece.extraX; ++j) {
                int d1 = this.minDistance(j, 0, this.piece.extraX);
                int diff = j - i;
                int d2 = this.minDistance(diff - 1, this.piece.offsetX, this.piece.offsetY);
                int d3 = this.minDistance(diff, this.piece.offsetX, this.piece.offsetY);
                this.relaxPath(i, j, 30, d0, d1, d2);
                this.relaxPath(i, j, 90, d0, d1, d3);
            }
        }
    }

    /**
     * Gathers the three edges of each stored vertex; an edge shared by two vertices is kept once
     * because reachable is a set.
     */
    private void recordEdges() {
        Iterator iterator = this.layers.keys().iterator();
        while (iterator.hasNext()) {
            HexVertex v = (HexVertex) iterator.next();
            this.reachable.add(v.getEdge(false));
            this.reachable.add(v.getEdge(true));
            this.reachable.add(v.getCenterEdge());
        }
    }

    /**
     * Scores random layer vertices other than start and lastTile. A topRatio share, truncated
     * (0.25 of 41 gives 10), gets liquid 1 and poison lowerWeight when that is positive. Then
     * ringCount more vertices get both set to 1. Each pick is removed from queue, so the two
     * groups never overlap.
     */
    private void assignCosts() {
        if (this.topRatio == 0.0f) {
            if (this.ringCount == 0) {
                return;
            }
        }
        Array queue = this.layers.keys().toArray();
        queue.removeValue(this.start, true);
        if (this.lastTile != null) {
            queue.removeValue(this.lastTile, true);
        }
        int cutoff = (int) (this.topRatio * queue.size);
        for (int i = 0; i < cutoff; ++i) {
            HexVertex v = (HexVertex) queue.random();
            queue.removeValue(v, true);
            this.scores.put(v, 1.0f);
            if (!(this.lowerWeight > 0.0f)) continue;
            this.secondaryScores.put(v, this.lowerWeight);
        }
        for (int i = 0; i < this.ringCount; ++i) {
            HexVertex v = (HexVertex) queue.random();
            queue.removeValue(v, true);
            this.scores.put(v, 1.0f);
            this.secondaryScores.put(v, 1.0f);
        }
    }

    /**
     * With useSearch, this picks a button, its door and pivot from the path. Tiles from index 1 up
     * to splitIndex - 1 are searched in random order for one outline edge, which becomes
     * edgeTarget. Then one of edges splitIndex..lastIndex becomes the door mid, and one of tiles
     * 1..splitIndex becomes pivot. Example: 10 tiles give splitIndex 6, so the search covers tiles
     * 1 to 5 and the door comes from edges 6 to 9.
     */
    private void pickMiddle() {
        if (!this.useSearch) {
            return;
        }
        int splitIndex = (int) (0.66f * this.tiles.size);
        int lastIndex = this.tiles.size - 1;
        // With fewer than two tiles, splitIndex is 0 and nothing is picked.
        if (splitIndex < 1) {
            return;
        }
        if (lastIndex < splitIndex) {
            return;
        }
        Array queue = new Array();
        // Copies splitIndex - 1 tiles starting at index 1, which leaves out index 0.
        queue.addAll(this.tiles, 1, splitIndex - 1);
        while (queue.size > 0) {
            HexVertex v = (HexVertex) queue.random();
            queue.removeValue(v, true);
            Array neighbors = new Array();
            neighbors.add(v.getEdge(false));
            neighbors.add(v.getEdge(true));
            neighbors.add(v.getCenterEdge());
            neighbors.shuffle();
            for (HexEdge n : (Iterable<HexEdge>) neighbors) {
                if (!this.borderEdges.containsKey(n)) continue;
                this.edgeTarget = n;
                // mirrored records whether v is the edge's vertex(true).
                this.mirrored = n.vertex(true).equals(v);
                // Clearing the queue ends the search at the first outline edge found.
                queue.clear();
                break;
            }
        }
        if (this.edgeTarget == null) {
            return;
        }
        int pick = MathUtils.random(splitIndex, lastIndex);
        this.mid = (HexEdge) this.edges.get(pick);
        this.rejects.add(this.mid);
        this.candidates.remove(this.mid);
        int pick2 = MathUtils.random(1, splitIndex);
        this.pivot = (HexVertex) this.tiles.get(pick2);
    }

    /**
     * Blocks up to blockCount random frontier walls. It skips edgeTarget, and when needsExtras
     * holds it also skips start's edge(false) and center edge, the same two edges that reserveEnds
     * and extendChain single out.
     */
    private void markBlocked() {
        if (this.blockCount == 0) {
            return;
        }
        Array sideQueue = new Array();
        boolean needStart = this.needsExtras();
        HexEdge startNf = this.start.getEdge(false);
        HexEdge startC = this.start.getCenterEdge();
        Iterator iterator = this.frontierEdges.iterator();
        while (iterator.hasNext()) {
            HexEdge e = (HexEdge) iterator.next();
            if (needStart && (e.equals(startNf) || e.equals(startC))) continue;
            if (e.equals(this.edgeTarget)) continue;
            sideQueue.add(e);
        }
        for (int i = 0; i < this.blockCount && sideQueue.size != 0; ++i) {
            HexEdge h = (HexEdge) sideQueue.random();
            sideQueue.removeValue(h, true);
            int styleIdx = HamsterPlayer.rangeCode(true);
            this.blocked.put(h, styleIdx);
        }
    }

    /**
     * Splits the reachable edges that are not on the outline: those returned by strategy.select
     * become candidates, and all the rest become frontier walls. This needs recordEdges and
     * setupBorders first, and it must come before collectPath, which walls off frontier and
     * outline edges.
     */
    public void reserveLinks() {
        ObjectSet boundary = new ObjectSet();
        Iterator iterator = this.reachable.iterator();
        while (iterator.hasNext()) {
            HexEdge edge = (HexEdge) iterator.next();
            if (this.borderEdges.containsKey(edge)) continue;
            boundary.add(edge);
        }
        Array hand = this.strategy.select(this.start, this.layers.keys().toArray(), boundary);
        this.candidates.addAll(hand);
        Iterator boundaryIterator = boundary.iterator();
        while (boundaryIterator.hasNext()) {
            HexEdge f = (HexEdge) boundaryIterator.next();
            if (this.candidates.contains(f)) continue;
            this.frontierEdges.add(f);
        }
    }

    /**
     * Turns up to steps random candidates into doors, drawing from a copy so candidates can shrink
     * during the loop; with needsExtras, start's edge(false) and center edge also become doors if
     * they are still candidates.
     */
    public void reserveEnds() {
        Array openSet = new Array();
        Iterator iterator = this.candidates.iterator();
        while (iterator.hasNext()) {
            openSet.add(iterator.next());
        }
        for (int i = 0; i < this.steps && openSet.size != 0; ++i) {
            HexEdge nearE = (HexEdge) openSet.random();
            openSet.removeValue(nearE, true);
            this.candidates.remove(nearE);
            this.rejects.add(nearE);
        }
        if (!this.needsExtras()) {
            return;
        }
        HexEdge sNf = this.start.getEdge(false);
        if (this.candidates.contains(sNf)) {
            this.candidates.remove(sNf);
            this.rejects.add(sNf);
        }
        HexEdge sC = this.start.getCenterEdge();
        if (this.candidates.contains(sC)) {
            this.candidates.remove(sC);
            this.rejects.add(sC);
        }
    }

    /**
     * True when topRatio is above 0.5, any ring is requested, weightedFactor or lowerWeight passes
     * HamsterPlayer.isAboveThreshold, or plainCount is positive.
     */
    public boolean needsExtras() {
        if (this.topRatio > 0.5f) {
            return true;
        }
        if (this.ringCount > 0) {
            return true;
        }
        if (HamsterPlayer.isAboveThreshold(this.weightedFactor)) {
            return true;
        }
        if (HamsterPlayer.isAboveThreshold(this.lowerWeight)) {
            return true;
        }
        if (this.plainCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Reserves breakable walls among the unblocked frontier walls. The target is the truncated
     * fraction of all frontier edges minus blockCount: 20 edges at 0.3 give 6, so with blockCount
     * 2, 4 walls are reserved. It stops early if unblocked walls run out.
     */
    private void reserveFraction() {
        if (this.fraction == 0.0f) {
            return;
        }
        Array work = new Array();
        Iterator iterator = this.frontierEdges.iterator();
        while (iterator.hasNext()) {
            HexEdge w = (HexEdge) iterator.next();
            if (this.blocked.containsKey(w)) {
                continue;
            }
            work.add(w);
        }
        int target = (int) (this.frontierEdges.size * this.fraction);
        int given = 0;
        while (given < target - this.blockCount) {
            if (work.size == 0) return;
            HexEdge chosen = (HexEdge) work.random();
            work.removeValue(chosen, true);
            this.reserved.add(chosen);
            ++given;
        }
    }

    /**
     * Gives up to extraSteps random outline edges the weight weightedFactor, then plainCount more
     * edges weight 1. edgeTarget, and start's edge(true) under needsExtras, are never chosen, and
     * each pick is removed so no edge is weighted twice.
     */
    private void assignWeights() {
        if (this.extraSteps == 0) {
            if (this.plainCount == 0) {
                return;
            }
        }
        Array weighted = this.borderEdges.keys().toArray();
        if (this.needsExtras()) {
            weighted.removeValue(this.start.getEdge(true), true);
        }
        if (this.edgeTarget != null) {
            weighted.removeValue(this.edgeTarget, true);
        }
        for (int i = 0; i < this.extraSteps; ++i) {
            if (weighted.size == 0) return;
            HexEdge w = (HexEdge) weighted.random();
            weighted.removeValue(w, true);
            this.primaryWeights.put(w, this.weightedFactor);
        }
        for (int j = 0; j < this.plainCount; ++j) {
            if (weighted.size == 0) return;
            HexEdge w = (HexEdge) weighted.random();
            weighted.removeValue(w, true);
            this.primaryWeights.put(w, 1.0f);
        }
    }

    /**
     * Layer vertices other than start, end and pivot; growRegion, extendChain and trimFrontier
     * then shrink this same list in turn.
     */
    private Array collectAnchors() {
        Array anchors = this.layers.keys().toArray();
        anchors.removeValue(this.start, true);
        anchors.removeValue(this.end, true);
        if (this.pivot != null) {
            anchors.removeValue(this.pivot, true);
        }
        return anchors;
    }

    /**
     * Frontier edges become inner edges with their block style, or 0 if unblocked; rejects become
     * doors, primaryWeights converters, outputSet faces, reserved breakable walls, and scores and
     * secondaryScores liquid and poison.
     */
    private Layout buildResult() {
        Layout layout = new Layout();
        layout.outerEdges.putAll(this.borderEdges);
        Iterator iterator = this.frontierEdges.iterator();
        while (iterator.hasNext()) {
            HexEdge bl = (HexEdge) iterator.next();
            layout.innerEdges.put(bl, this.blocked.get(bl, 0));
        }
        layout.doors.addAll(this.rejects);
        layout.converters.putAll(this.primaryWeights);
        layout.faces.addAll(this.outputSet);
        layout.breakableWalls.addAll(this.reserved);
        layout.liquid.putAll(this.scores);
        layout.poison.putAll(this.secondaryScores);
        layout.origin.set(this.grid.center);
        layout.scale = this.piece.radius;
        layout.start = this.start;
        layout.exit = this.end;
        layout.button = this.edgeTarget;
        layout.buttonMirrored = this.mirrored;
        layout.buttonDoor = this.mid;
        layout.endCorner = this.pivot;
        layout.closed = this.strict;
        layout.startEnd = this.nearEnd;
        layout.lastEnd = this.farEnd;
        return layout;
    }

    public Layout plan() {
        this.grid = new HexGrid(null, new Vector2(this.piece.bounds).scl(-1.0f));
        this.setupBorders();
        this.computeDistances();
        this.recordEdges();
        this.start = this.grid.getVertexAt(this.piece.extraX - this.piece.offsetY - 1, this.piece.extraX - 1, 30);
        this.reserveLinks();
        // The walls here are frontier and outline edges, so the path only crosses candidate edges;
        // tiles must not be empty, since the next two lines read from it.
        PathFinder.collectPath(this.start, this.gatherWalls(), this.tiles, this.edges);
        // flipped is true when the first path tile lies in a lower row than start.
        this.flipped = ((HexVertex) this.tiles.get(0)).cell.row < this.start.cell.row;
        this.end = (HexVertex) this.tiles.get(this.tiles.size - 1);
        // pickMiddle runs before markBlocked and assignWeights so both can skip edgeTarget.
        this.pickMiddle();
        this.markBlocked();
        this.assignWeights();
        Array anchors = this.collectAnchors();
        // growRegion sets lastTile before assignCosts reads it, and markBlocked runs before
        // reserveFraction, which leaves blocked walls out.
        this.growRegion(anchors);
        this.reserveEnds();
        this.extendChain(anchors);
        this.trimFrontier(anchors);
        this.reserveFraction();
        this.assignCosts();
        // FluidTransfer works on this planner's state for a fixed 20 spread rounds.
        FluidTransfer tf = new FluidTransfer(this);
        for (int i = 0; i < 20; ++i) {
            tf.spread();
        }
        return this.buildResult();
    }

    // true when at least two of the vertex's edges are still open
    public boolean isBridge(HexVertex v) {
        // Rejected or blocked edges count as closed; extendChain uses this result to choose pivot
        // candidates.
        int n = 0;
        if (this.isOpen(v.getEdge(false))) {
            ++n;
        }
        if (this.isOpen(v.getEdge(true))) {
            ++n;
        }
        if (this.isOpen(v.getCenterEdge())) {
            ++n;
        }
        if (n >= 2) {
            return true;
        }
        return false;
    }

    /**
     * Edges collectPath may not cross: every inner wall and every outline edge.
     */
    public ObjectSet gatherWalls() {
        ObjectSet result = new ObjectSet();
        result.addAll(this.frontierEdges);
        result.addAll(this.borderEdges.keys().toArray());
        return result;
    }
}
