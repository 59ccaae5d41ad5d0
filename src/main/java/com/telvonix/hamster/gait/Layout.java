/*
 * Describes a level: walls, doors, converters, water and poison keyed by hex edges and vertices,
 * plus start, exit and button settings. Both resolve methods look up the edge or vertex with the
 * same column, row and side or angle in a mesh's own grid.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

public class Layout {
    /**
     * Keys are outer wall edges; the Boolean value is passed to the Converter built on that edge,
     * so every converter key must also be a key here.
     */
    public final ObjectMap outerEdges = new ObjectMap();
    /**
     * Maps inner wall edges to their gap in centimetres; breakableWalls marks which of them can
     * break.
     */
    public final ObjectIntMap innerEdges = new ObjectIntMap();
    public final Array<HexEdge> doors = new Array<>();
    public final ObjectSet breakableWalls = new ObjectSet();
    public final ObjectFloatMap converters = new ObjectFloatMap();
    public final Array<HexVertex> faces = new Array<>();
    /**
     * Maps vertices to a fill fraction scaled by the water cell capacity; poison gives each
     * vertex's poison, defaulting to 0.
     */
    public final ObjectFloatMap liquid = new ObjectFloatMap();
    public final ObjectFloatMap poison = new ObjectFloatMap();
    public final Vector2 origin = new Vector2();
    public float scale;
    public HexVertex start;
    public HexVertex exit;
    public HexEdge button;
    public boolean buttonMirrored;
    public HexEdge buttonDoor;
    public HexVertex endCorner;
    public boolean closed;
    public HexVertex startEnd;
    public HexVertex lastEnd;
    public float flow;

    public HexEdge resolveSegment(TerrainMesh owner, HexEdge wall) {
        return owner.grid.getEdgeAt(wall.cell.column, wall.cell.row, wall.side);
    }

    public HexVertex resolveCorner(TerrainMesh owner, HexVertex source) {
        return owner.grid.getVertexAt(source.cell.column, source.cell.row, source.angle);
    }

}
