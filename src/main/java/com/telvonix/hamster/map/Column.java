/*
 * Builds one horizontal row of hexagonal map cells as PlanetTarget objects and turns an x position
 * into a cell index, using the owner's colStep and scroll offset mapPos, so drawing can skip cells
 * that are off screen.
 */
package com.telvonix.hamster.map;

/**
 * One column of the map; it holds 2*halfCount+1 cells spaced colStep apart, starting from a left
 * offset of -colStep*halfCount.
 */
public class Column {
  public final LevelProgress owner;
  public final float y;
  public final float x;
  public final com.badlogic.gdx.utils.Array cells;

  public Column(LevelProgress owner, float y, int colIdx, int halfCount, float colProgress, float dyProgress) {
    this.owner = owner;
    final int size = halfCount * 2 + 1;
    final float base = -owner.colStep;
    this.y = y;
    x = base * halfCount;
    cells = new com.badlogic.gdx.utils.Array(size);
    for (int i = 0; i < size; i++) {
      PlanetTarget t = new PlanetTarget(this, xOf(i), colIdx, i, (i - halfCount) * colProgress, dyProgress);
      cells.add(t);
    }
  }

  public float xOf(int cellIdx) {
    return cellIdx * owner.colStep;
  }

  public int firstVisible() {
    int res = indexOf(-owner.screen.gameState.game.displayInfo.virtualSize.x / 2) - 1;
    return res > 0 ? res : 0;
  }

  public int indexOf(float x) {
    // Rounds to the nearest cell. With halfCount 2, this.x is -2*colStep, so a point at mapPos.x
    // gives 0.5+2, which is index 2, the middle cell.
    return (int) (0.5F + (x - owner.mapPos.x - this.x) / owner.colStep);
  }

  public int lastVisible() {
    int res = indexOf(owner.screen.gameState.game.displayInfo.virtualSize.x / 2) + 2;
    return res < cells.size ? res : cells.size;
  }
}
