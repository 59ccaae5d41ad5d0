/*
 * Measures a band of hex cells along one direction: each cell projects to column*dx + row*dy, and
 * min and max keep the smallest and largest projections seen. Callers reset, include each cell,
 * optionally pad, then test cells or vertices against the band.
 */
package com.telvonix.hamster.gait;

import com.telvonix.hamster.hex.HexCell;
import com.telvonix.hamster.hex.HexVertex;

public class Axis {

    public final int dx, dy;
    public final boolean expandable;
    /**
     * Starts inverted, so until a cell is included containsPoint rejects every value.
     */
    public int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;

    public Axis(int dx, int dy, boolean expandable) {
        this.dx = dx;
        this.dy = dy;
        this.expandable = expandable;
    }

    private int dot(HexCell l) {
        return l.column * dx + l.row * dy;
    }

    public void reset() {
        min = Integer.MAX_VALUE;
        max = Integer.MIN_VALUE;
    }

    public void include(HexCell l) {
        int value = dot(l);
        if (value < min) {
            min = value;
        }
        if (max < value) {
            max = value;
        }
    }

    /**
     * A vertex is covered only when its own cell and both adjacent cells project inside the band.
     */
    public boolean covers(HexVertex v) {
        if (!containsPoint(v.cell))
            return false;
        if (!containsPoint(v.getAdjacentCell(false)))
            return false;
        if (!containsPoint(v.getAdjacentCell(true)))
            return false;
        return true;
    }

    /**
     * Only expandable axes widen, by one on each side, so a band of 2..5 becomes 1..6.
     */
    public void pad() {
        if (!expandable) {
            return;
        }
        max++;
        min--;
    }

    public boolean containsPoint(HexCell l) {
        int value = dot(l);
        if (min <= value && value <= max) {
            return true;
        }
        return false;
    }

}
