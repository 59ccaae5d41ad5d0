package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.phys.PhysBody;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.leg.effect.Converter;
import com.telvonix.hamster.leg.effect.Effect;
import com.telvonix.hamster.leg.effect.DoorButton;
import com.telvonix.hamster.hex.HexCell;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexGrid;
import com.telvonix.hamster.hex.HexVertex;

import java.util.Iterator;

public class TerrainMesh {

    /**
     * Preset extents. The constructor always passes SIZE_LARGE as the body position; SIZE_SMALL
     * is read into a local that is never used.
     */
    public static final Vector2 SIZE_SMALL = new Vector2(85, 5);
    public static final Vector2 SIZE_MEDIUM = new Vector2(85.3f, 6.2f);
    public static final Vector2 SIZE_LARGE = new Vector2(85, 50);

    public final HexGrid grid;
    public final PhysicsWorld level;
    public final PhysBody body;
    public final boolean dynamic;

    public final Array<Wall> lines = new Array<Wall>();
    public final Array<EdgeFinder> faces = new Array<>();
    public final Array<EdgeFlow> joints = new Array<EdgeFlow>();
    public final Array<Effect> effects = new Array<Effect>();
    public final Array<WaterCell> waterCells = new Array<>();
    public final int zoneIndex;
    public final Stepper tracker;
    public final Array<Wall> borderWalls = new Array<>();
    public HexVertex exit;
    public HexVertex start;
    /**
     * Axes are lattice directions. Each one keeps a [min, max] band of column*dx + row*dy over all
     * cells touched by lines. Only the expandable ones are widened by one after each rebuild.
     */
    private final Axis horizontal = new Axis(1, 0, false), vertical = new Axis(0, 1, false);
    private final Array<Axis> directions;
    private final ObjectSet scratchIds = new ObjectSet();
    private final Vector2 boundsMin = new Vector2(), boundsMax = new Vector2();
    private final Array<WaterCell> queue = new Array<>();
    
    /**
     * Constructor order matters. The grid and body must exist before refresh(), and lines must be
     * loaded before the ends and the Stepper resolve vertices against this grid. Corners pick
     * their support only once every corner exists.
     */
    public TerrainMesh(PhysicsWorld level, int zoneIndex, Layout layout, float angle) {
        this.zoneIndex = zoneIndex;
        this.level = level;
        directions = new Array<>();
        directions.add(horizontal);
        directions.add(vertical);
        directions.add(new Axis(1, -1, false));
        directions.add(new Axis(1, 1, true));
        directions.add(new Axis(1, -2, true));
        directions.add(new Axis(-2, 1, true));

        Vector2 size = SIZE_SMALL;
        Vector2 location = new Vector2();
        Vector2 position = SIZE_LARGE;
        final boolean dynamic = false;
        location.set(layout.origin);
        grid = new HexGrid(this, location);
        // dynamic is always false, so the body is static and velocityAt always returns Vector2.Zero.
        body = level.createBody(dynamic, position, angle, this);
        this.dynamic = dynamic;
        refresh();
        loadLayout(layout);

        // The hamster starts at start, and reaching exit ends the round.
        start = layout.resolveCorner(this, layout.start);
        exit = layout.resolveCorner(this, layout.exit);
        tracker = Stepper.create(this, layout);
        for (WaterCell cell : waterCells) {
            cell.selectSupport();
        }
    }

    private Wall addLineAt(int col, int row, int angle, boolean door, int gapCm, boolean breakable) {
        HexCell cell = grid.getCell(col, row);
        return addLineOnEdge(cell, angle, door, gapCm, breakable);
    }

    private Wall addLineOnEdge(HexCell cell, int edge, boolean door, int gapCm, boolean breakable) {
        return addLine(grid.getEdge(cell, edge), door, gapCm, breakable);
    }

    /**
     * Rule: an edge holds at most one line. A duplicate trips the AssertionError. The edge and the
     * lines list must stay in sync, because removeLine undoes both.
     */
    private Wall addLine(HexEdge edge, boolean door, int gapCm, boolean breakable) {
        if (hasLine(edge)) throw new AssertionError();
        Wall line = new Wall(edge, this, door, gapCm, breakable);
        edge.wall = line;
        lines.add(line);
        return line;
    }

    /**
     * Scales fill by WaterCell.capacity into water, and air takes the remainder. For example, with
     * capacity 10 and fill 0.3, water becomes 3 and air 7. Vertices without a corner
     * are ignored.
     */
    private void setCellContents(int col, int row, int angle, float fill, float poison) {
        HexVertex vertex = grid.getVertexAt(col, row, angle);
        WaterCell cell = getCornerOf(vertex);
        if (cell == null) {
            return;
        }
        cell.water = WaterCell.capacity * fill;
        cell.air = WaterCell.capacity - cell.water;
        cell.poison = poison;
    }

    /**
     * Clears the vertex back-link before dropping the corner from the list, so hasCorner no longer
     * sees it.
     */
    private void detachCorner(WaterCell cell) {
        cell.vertex.waterCell = null;
        waterCells.removeValue(cell, true);
    }

    /**
     * An edge gets a face when it carries a line or when exactly one of its ends has a corner,
     * meaning it lies on the boundary of the corner set. It gets a joint when either end has a
     * corner. Otherwise both objects are torn down so the lists do not keep stale entries.
     */
    private void updateSide(HexCell cell, int direction) {
        HexEdge edge = cell.edge(direction);
        boolean left = hasCorner(edge.vertex(false));
        boolean right = hasCorner(edge.vertex(true));
        if (hasLine(edge) || right != left) {
            addFace(edge);
        } else {
            faces.removeValue(edge.face, true);
            edge.face = null;
        }
        if (right || left) {
            addJoint(edge);
        } else {
            joints.removeValue(edge.joint, true);
            edge.joint = null;
        }
    }

    /**
     * Outer edges become non-door lines and are recorded as borderWalls. Inner edges carry a
     * gap length and a breakable flag. Door edges become door lines, and one of them may supply the
     * door for the button. Corners exist only after rebuildGrid, so cell contents and
     * effects must come after it.
     */
    private void loadLayout(Layout layout) {
        Door prismatic = null;
        Iterator outerIt = layout.outerEdges.keys().iterator();
        while (outerIt.hasNext()) {
            HexEdge wall = (HexEdge) outerIt.next();
            Wall border = addLineAt(wall.cell.column, wall.cell.row, wall.side, false, 0, false);
            borderWalls.add(border);
        }
        Iterator innerIt = layout.innerEdges.iterator();
        while (innerIt.hasNext()) {
            ObjectIntMap.Entry segment = (ObjectIntMap.Entry) innerIt.next();
            addLineAt(((HexEdge) segment.key).cell.column, ((HexEdge) segment.key).cell.row,
                    ((HexEdge) segment.key).side, false, segment.value, layout.breakableWalls.contains(segment.key));
        }
        for (HexEdge doorEdge : layout.doors) {
            Wall line = addLineAt(doorEdge.cell.column, doorEdge.cell.row, doorEdge.side, true, 0, false);
            if (doorEdge == layout.buttonDoor) {
                prismatic = line.getDoor();
            }
        }
        rebuildGrid();
        Iterator leftIt = layout.liquid.iterator();
        while (leftIt.hasNext()) {
            ObjectFloatMap.Entry entry = (ObjectFloatMap.Entry) leftIt.next();
            setCellContents(((HexVertex) entry.key).cell.column, ((HexVertex) entry.key).cell.row,
                    ((HexVertex) entry.key).angle, entry.value, layout.poison.get(entry.key, 0f));
        }
        Iterator linesIt = layout.converters.iterator();
        while (linesIt.hasNext()) {
            ObjectFloatMap.Entry wall = (ObjectFloatMap.Entry) linesIt.next();
            Effect converter = new Converter(layout.resolveSegment(this, (HexEdge) wall.key),
                    ((Boolean) layout.outerEdges.get(wall.key)).booleanValue(), layout.flow, wall.value);
            attachEffect(converter);
        }
        // A button is attached only when the button door's line gives a door and a button edge
        // is set.
        if (prismatic != null) {
            if (layout.button != null) {
                DoorButton button = new DoorButton(layout.resolveSegment(this, layout.button), layout.buttonMirrored);
                prismatic.button = button;
                attachEffect(button);
            }
        }
    }

    /**
     * The line must be registered, or this asserts. After unlinking it, the side is re-evaluated
     * so its face and joint match the new state.
     */
    private void removeLine(Wall line) {
        if (!lines.contains(line, true)) throw new AssertionError();
        line.detach();
        line.edge.wall = null;
        lines.removeValue(line, true);
        updateSide(line.edge.cell, line.edge.side);
    }

    private WaterCell cornerAt(HexCell cell, int angle) {
        HexVertex vertex = cell.vertex(angle);
        // Skips vertices that already have a corner and vertices outside any axis band. This is
        // why rebuildGrid can call it repeatedly without creating duplicates.
        if (hasCorner(vertex) || !fitsBands(vertex)) {
            return null;
        }
        return createCorner(vertex);
    }

    private WaterCell createCorner(HexVertex vertex) {
        if (hasCorner(vertex)) throw new AssertionError();
        WaterCell corner = new WaterCell(vertex, this);
        vertex.waterCell = corner;
        waterCells.add(corner);
        return corner;
    }

    /**
     * Six door lines around cell (0,0) give a minimal closed shape, then the grid is rebuilt.
     */
    private void addDefaultLines() {
        addLineAt(1, 0, 120, true, 0, false);
        addLineAt(0, 1, 0, true, 0, false);
        addLineAt(-1, 0, 60, true, 0, false);
        addLineAt(-1, -1, 120, true, 0, false);
        addLineAt(-1, -1, 0, true, 0, false);
        addLineAt(0, -1, 60, true, 0, false);
        rebuildGrid();
    }

    /**
     * Recomputes the axis bands from every line's cell and neighbour. Corners that fall outside
     * the bands are collected first and removed afterwards, because waterCells cannot be changed
     * while it is being iterated. New corners and sides are then refreshed over the
     * horizontal-by-vertical box. Corners are made only inside the box's upper bounds, because a
     * vertex needs its adjacent cells in range.
     */
    private void rebuildGrid() {
        for (Axis direction : directions) {
            direction.reset();
            for (Wall line : lines) {
                HexEdge cell = line.edge;
                direction.include(cell.cell);
                direction.include(cell.getNeighbor());
            }
            direction.pad();
        }
        for (WaterCell corner : waterCells) {
            if (!fitsBands(corner.vertex)) {
                queue.add(corner);
            }
        }
        for (WaterCell corner : queue) {
            detachCorner(corner);
        }
        queue.clear();
        for (int column = horizontal.min; column <= horizontal.max; column++) {
            for (int row = vertical.min; row <= vertical.max; row++) {
                HexCell cell = grid.getCell(column, row);
                if (column < horizontal.max && row < vertical.max) {
                    cornerAt(cell, 30);
                    cornerAt(cell, 90);
                }
                updateSide(cell, 0);
                updateSide(cell, 60);
                updateSide(cell, 120);
            }
        }
    }

    private boolean fitsBands(HexVertex vertex) {
        for (Axis direction : directions) {
            if (!direction.covers(vertex))
                return false;
        }
        return true;
    }

    private EdgeFinder addFace(HexEdge edge) {
        if (getFace(edge) != null)
            return null;
        EdgeFinder face = new EdgeFinder(edge, this);
        edge.face = face;
        faces.add(face);
        return face;
    }

    private void addJoint(HexEdge edge) {
        if (getJoint(edge) != null)
            return;
        EdgeFlow joint = new EdgeFlow(edge, this);
        edge.joint = joint;
        joints.add(joint);
    }

    public Effect getEffectEnd(HexEdge edge, boolean left) {
        if (left) {
            return edge.rightPath;
        }
        return edge.leftPath;
    }

    public WaterCell getCornerOf(HexVertex vertex) {
        return vertex.waterCell;
    }

    public Wall getLineOf(HexEdge edge) {
        return edge.wall;
    }

    /**
     * The bounds are the screen extent of all corners, padded by HexVertex.HEIGHT + 0.16875 on
     * each side. With no corners they stay inverted (min at MAX_VALUE), so isWithinBounds rejects
     * every point. The update order runs from lines to faces to water cells to joints to surfaces,
     * because later stages read the earlier results.
     */
    public void refresh() {
        grid.update();
        boundsMin.set(Float.MAX_VALUE, Float.MAX_VALUE);
        boundsMax.set(-Float.MAX_VALUE, -Float.MAX_VALUE);
        if (waterCells.size > 0) {
            for (WaterCell corner : waterCells) {
                Vector2 screenPos = corner.vertex.getScreenPos();
                if (screenPos.x < boundsMin.x) {
                    boundsMin.x = screenPos.x;
                }
                if (screenPos.y < boundsMin.y) {
                    boundsMin.y = screenPos.y;
                }
                if (boundsMax.x < screenPos.x) {
                    boundsMax.x = screenPos.x;
                }
                if (boundsMax.y < screenPos.y) {
                    boundsMax.y = screenPos.y;
                }
            }
            float a = HexVertex.HEIGHT + 0.16875f ;
            boundsMin.sub(a, a);
            boundsMax.add(a, a);
        }

        for (Wall surface : lines) {
            surface.update();
        }
        for (EdgeFinder border : faces) {
            border.solve();
        }
        for (WaterCell segment : waterCells) {
            segment.update();
        }
        for (EdgeFlow joint : joints) {
            joint.update();
        }
        for (WaterCell corner : waterCells) {
            corner.surface.update();
        }
    }

    /**
     * The effect registers itself on its owner edge. Active effects go in rightPath and inactive
     * ones in leftPath, and tick clears the same slot when the effect finishes.
     */
    public void attachEffect(Effect effect) {
        effects.add(effect);
        if (effect.isActive()) {
            effect.getOwner().rightPath = effect;
        } else {
            effect.getOwner().leftPath = effect;
        }
    }

    /**
     * The line is re-added on the same edge as a non-door, unbreakable line with the new gap; the side
     * is then re-evaluated, because removeLine dropped a face that only the line kept.
     */
    public void relocateLine(Wall line, int gapCm) {
        removeLine(line);
        addLine(line.edge, false, gapCm, false);
        updateSide(line.edge.cell, line.edge.side);
    }

    /**
     * Upper corner of the bounds: the largest x and y, padded.
     */
    public Vector2 getBoundsMax() {
        return boundsMax;
    }

    /**
     * Bounds are strict, so points on the border are outside.
     */
    public boolean isWithinBounds(Vector2 screenPos) {
        if (boundsMin.x < screenPos.x && screenPos.x < boundsMax.x && boundsMin.y < screenPos.y && screenPos.y < boundsMax.y) {
            return true;
        }
        return false;
    }

    public Vector2 velocityAt(Vector2 position) {
        if (dynamic) {
            return body.velocityAt(position);
        }
        return Vector2.Zero;
    }

    /**
     * Balance is relaxed three times per tick so that adjustments spread across neighbouring
     * joints. Finished effects are removed through the iterator, and their owner slot is cleared
     * to match attachEffect.
     */
    public void tick() {
        for (EdgeFlow joint : joints) {
            joint.moveFeet();
        }
        for (int i = 0; i < 3; i++) {
            for (EdgeFlow joint : joints) {
                joint.adjustBalance();
            }
        }
        level.raycaster.assertNotLocked(this);
        Iterator<Effect> effectIt = effects.iterator();
        while (effectIt.hasNext()) {
            Effect effect = effectIt.next();
            effect.update();
            if (effect.isFinished()) {
                effectIt.remove();
                HexEdge owner = effect.getOwner();
                boolean start = effect.isActive();
                if (start) {
                    owner.rightPath = null;
                } else {
                    owner.leftPath = null;
                }
            }
        }

        if (tracker != null)
            tracker.update();
    }

    public boolean hasLine(HexEdge edge) {
        if (getLineOf(edge) != null) {
            return true;
        }
        return false;
    }

    public boolean hasCorner(HexVertex vertex) {
        if (getCornerOf(vertex) != null) {
            return true;
        }
        return false;
    }

    /**
     * The bounds check avoids a grid lookup for points far from any corner.
     */
    public WaterCell cornerAtPoint(Vector2 pos) {
        if (!isWithinBounds(pos)) {
            return null;
        }
        HexVertex vertexAt = grid.locate(pos, null);
        return getCornerOf(vertexAt);
    }

    public EdgeFlow getJoint(HexEdge edge) {
        return edge.joint;
    }

    public EdgeFinder getFace(HexEdge face) {
        return face.face;
    }

    /**
     * Prefers the leftPath effect and falls back to rightPath.
     */
    public Effect getEffect(HexEdge edge) {
        Effect effect = getEffectEnd(edge, false);
        if (effect == null) {
            effect = getEffectEnd(edge, true);
        }
        return effect;
    }


}
