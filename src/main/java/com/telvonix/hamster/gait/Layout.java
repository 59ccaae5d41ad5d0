package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.h;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.ae;
import com.badlogic.gdx.utils.ak;
import com.badlogic.gdx.utils.v;
import com.badlogic.gdx.utils.z;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;

/**
 * Data that TerrainMesh reads once in its constructor. Its edges and vertices belong to another
 * grid and are mapped by column, row and side or angle.
 */
public class Layout {
    public final ae outerEdges = new ae();
    public final z innerEdges = new z();
    public final a_2<HexEdge> corners = new a_2<>();
    public final ak caps = new ak();
    public final v lines = new v();
    public final a_2 faces = new a_2();
    public final v leftEffects = new v();
    public final v rightEffects = new v();
    public final h origin = new h();
    public float scale;
    public HexVertex leftCorner;
    public HexVertex rightCorner;
    public HexEdge pivot;
    public boolean flipped;
    public HexEdge pivotSegment;
    public HexVertex endCorner;
    public boolean closed;
    public HexVertex startEnd;
    public HexVertex lastEnd;
    public float offset;

    /**
     * Returns this mesh's edge at the same grid coordinates as wall.
     */
    public HexEdge resolveSegment(TerrainMesh owner, HexEdge wall) {
        return owner.sweeper.getEdgeAt(wall.cell.column, wall.cell.row, wall.side);
    }

    /**
     * Returns this mesh's vertex at the same coordinates and angle as source.
     */
    public HexVertex resolveCorner(TerrainMesh owner, HexVertex source) {
        return owner.sweeper.getVertexAt(source.cell.column, source.cell.row, source.angle);
    }

}
