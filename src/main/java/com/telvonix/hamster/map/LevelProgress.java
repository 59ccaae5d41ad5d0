/*
 * Lays out the level map as 32 stacked rows of hexagonal cells, maps each cell to a Level and
 * back, and decides from the player's finished levels which cells are completed and selectable.
 * update advances time and calls handleInput only when there is touch or key input. handleInput
 * scrolls the map by drag, handles the two handle buttons, and turns a press and release on one
 * available cell into a dialog open. refreshStates recomputes cell state and is rerun when toggled
 * flips. buildBitmask turns a level's coordinates into background parameters.
 */
package com.telvonix.hamster.map;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.fluid.level.ParamRange;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.gfx.world.bg.params.BgParams;
import com.telvonix.hamster.state.PlayerState;

import java.util.Iterator;

public class LevelProgress {
  public final float cellSize;
  public final com.badlogic.gdx.utils.Array columns = new com.badlogic.gdx.utils.Array();
  public final float colStep;
  public final Vector2 mapPos = new Vector2();
  public final Vector2 minPos = new Vector2();
  public final Vector2 maxPos = new Vector2();
  public final MainMenuScreen screen;
  public final Button startHandle;
  public final Button endHandle;
  public final TileSprite mapBg;
  public final TileSprite dataSprite;
  public final TileSprite finishedSprite;
  public final TileSprite starSprite;
  public final Vector2 viewPos = new Vector2();
  public final KeyState tutKey;

  public boolean toggled;

  public PlanetTarget prevSel;
  public PlanetTarget pendingSel;
  public float time;
  public float hoverTime;


  public LevelProgress(MainMenuScreen screen) {
    this.screen = screen;
    mapBg = screen.gameState.game.imageLoader.getSprite("ui/bg/mapBg");
    dataSprite = screen.gameState.game.imageLoader.getSprite("ui/gloMap/data");
    finishedSprite = screen.gameState.game.imageLoader.getSprite("ui/gloMap/dataFinished");
    starSprite = screen.gameState.game.imageLoader.getSprite("ui/gloMap/dataStar");
    cellSize = 0.3F;
    colStep = cellSize * MathUtils.SIN_60;
    float colProgress = 0.06666667F;
    // 32 columns: cell count grows up to the middle, then shrinks again
    for (int i = 0; i < 32; i++) {
      int left;
      int right;
      // Rows 0 to 15 get halfCount i, so 1, 3, ..., 31 cells; rows 16 to 31 get 31-i, so 31 down
      // to 1. The last argument runs from -1 at row 0 to 0 at row 15, then from 0 at row 16 to 1
      // at row 31.
      if (i < 16) {
        left = i;
        right = i - 15;
      } else {
        left = 31 - i;
        right = i - 16;
      }
      Column col = new Column(this, yOf(i), i, left, colProgress, right * 1F / 15F);
      columns.add(col);
    }
    float x = -colStep * 2.5F;
    float y = ((Column) columns.get(columns.size - 1)).y;
    final Vector2 topPos = new Vector2(x, y);
    mapPos.set(screen.gameState.game.playerState.mapShift);
    // A NaN x in the stored mapShift means no saved scroll. The map then starts shifted by
    // -topPos, so the top row, at yOf(31) = 13.95, sits at the world origin.
    if (Float.isNaN(mapPos.x)) {
      mapPos.set(topPos).scl(-1);
    }
    // x may scroll 15 colSteps plus 0.3 either way. The y range lets any row, from the top row to
    // the bottom one, reach the origin, with 0.3 to spare at each end.
    minPos.set(-15.0F * colStep - 0.3F, -y - 0.3F);
    maxPos.set(-minPos.x, 0.3F);
    MathUtils.clampVector(mapPos, minPos, maxPos);
    DisplayInfo di = screen.gameState.game.displayInfo;
    TileSprite tutAnim = screen.gameState.game.imageLoader.getSprite("ui/gloMap/bTut");
    startHandle = new Button(di, topPos, null, 0.22F, tutAnim, null, null, true, di.keys.keyT, screen.gameState.game.soundManager);
    startHandle.setHand(false, mapPos, 0);
    endHandle = new Button(di, new Vector2(x, 0), null, 0.22F, tutAnim, null, null, true, di.keys.keyW, screen.gameState.game.soundManager);
    endHandle.setHand(false, mapPos, 0);
    endHandle.showFrame = false;
    tutKey = di.keys.key1;
    refreshStates();
  }

  public static int rowOf(Level level) {
    if (level.isOrigin()) return 0;
    int res = 1 + level.dx + level.dy;
    if (level.flipped) res++;
    return res;
  }

  public static int colOf(Level level) {
    // For example, unflipped dx 3, dy 2 gives 2*2+1 = 5, and flipped dx 10, dy 6 gives (16-10)*2-1
    // = 11.
    int dx = level.dx;
    int dy = level.dy;
    if (level.flipped) {
      if (dx + dy < 15) {
        return (dy + 1) * 2;
      } else {
        return (16 - dx) * 2 - 1;
      }
    } else {
      if (dx + dy < 16) {
        return dy * 2 + 1;
      } else {
        return (16 - dx) * 2;
      }
    }
  }

  private void applyBit(ObjectFloatMap target, ParamRange key, int value, int bit, Level level) {
    // A set bit stores (1+dx+dy-bit)/(31-bit), which is above zero because value is at least bit.
    // For example, dx 5, dy 2, bit 4 gives (8-4)/27 ≈ 0.148. A clear bit stores 0.
    float res = (value & bit) == 0 ? 0 : (1 + level.dx + level.dy - bit) / (float) (32 - 1 - bit);
    target.put(key, res);
  }

  private int firstColumn() {
    int res = ringOf(-screen.gameState.game.displayInfo.virtualSize.y / 2);
    return res > 0 ? res : 0;
  }

  /**
   * Rows are stacked along y, so the visible range comes from the screen's top and bottom edges;
   * adding 1 and clamping to columns.size gives an exclusive loop bound.
   */
  private int lastColumn() {
    int res = ringOf(screen.gameState.game.displayInfo.virtualSize.y / 2) + 1;
    return res < columns.size ? res : columns.size;
  }

  public float yOf(int colIdx) {
    return 1.5F * colIdx * cellSize;
  }

  public int ringOf(float y) {
    return (int) (0.5F + (y - mapPos.y) / cellSize / 1.5F);
  }

  public PlanetTarget targetOf(int dx, int dy, boolean flipped) {
    int colIdx = indexOf(dx, dy, flipped);
    Column col = (Column) columns.get(colIdx);
    int cellIdx;
    // This inverts levelAt. targetOf(15, 0, true) finds row 15, and (0-0)*2 with no decrement
    // gives cell 0, the cell for which levelAt(15, 0) builds Level(15, 0, true).
    if (colIdx < 16) {
      cellIdx = (dy - (15 - colIdx)) * 2;
      if (!flipped) cellIdx--;
    } else {
      cellIdx = dy * 2;
      if (flipped) cellIdx++;
    }
    return (PlanetTarget) col.cells.get(cellIdx);
  }

  public PlanetTarget targetAt(Vector2 pos) {
    int ringIdx = ringOf(pos.y);
    if (ringIdx < 0 || columns.size <= ringIdx) return null;
    final Column col = (Column) columns.get(ringIdx);
    int colIdx = col.indexOf(pos.x);
    if (colIdx < 0 || col.cells.size <= colIdx) return null;
    return (PlanetTarget) col.cells.get(colIdx);
  }

  // converts a column index and a cell index into level coordinates
  public Level levelAt(int colIdx, int cellIdx) {
    if (colIdx < 16) {
      return new Level(15 - cellIdx / 2, 15 - colIdx + (cellIdx + 1) / 2, cellIdx % 2 == 0);
    } else {
      return new Level(31 - colIdx - (cellIdx + 1) / 2, cellIdx / 2, cellIdx % 2 == 1);
    }
  }

  public void update(Vector2 touchA, Vector2 touchB) {
    DisplayInfo displayInfo = screen.gameState.game.displayInfo;
    startHandle.update(touchA, touchB, true);
    endHandle.update(touchA, touchB, true);
    time += 0.016666668F;
    // handleInput runs only while the touch or one of the three keys is down or just released;
    // otherwise the selection state and hoverTime stay as they were.
    if (displayInfo.leftTouch.isJustReleased()
            || displayInfo.leftTouch.isDown
            || startHandle.key.isDownOrJustReleased()
            || endHandle.key.isDownOrJustReleased()
            || tutKey.isDownOrJustReleased()
            ) {
        handleInput(touchA, touchB);
      }
    viewPos.set(0, mapPos.y + ((Column) columns.get(columns.size - 1)).y - 0.75F * cellSize);
  }

  public void drawCells(boolean labelsOnly, boolean highlight) {
    int colCount = lastColumn();
    for (int i = firstColumn(); i < colCount; i++) {
      Column col = (Column) columns.get(i);
      int cellCount = col.lastVisible();
      for (int j = col.firstVisible(); j < cellCount; j++) {
        PlanetTarget planetTarget = (PlanetTarget) col.cells.get(j);
        planetTarget.draw(labelsOnly, highlight);
      }
    }
  }

  public boolean isBusy() {
    if (screen.dialog.hasTarget()) return true;
    for (Button b : screen.buttons) {
      if (b.armed) return true;
    }
    return false;
  }

  public int indexOf(int dx, int dy, boolean flipped) {
    // The row is 31-(dx+dy), one lower when flipped, so (0,0,false) is row 31 and (15,15,true) is
    // row 0.
    int res = 32 - 1 - (dx + dy);
    if (flipped) res--;
    return res;
  }

  public void draw() {
    boolean onTop = !screen.dialog.hasTarget();
    screen.gameState.setFadeAlpha(0.8F);
    screen.gameState.draw(mapBg, viewPos, screen.gameState.game.displayInfo.virtualSize.x * 1.2F, 0);
    screen.gameState.resetColor();

    drawCells(false, onTop);
    screen.gameState.drawHand(startHandle, onTop);
    screen.gameState.drawHand(endHandle, onTop);
  }

  public void handleInput(Vector2 touchA, Vector2 touchB) {
    final DisplayInfo displayInfo = screen.gameState.game.displayInfo;

    // The previous call's pendingSel becomes prevSel. A tap opens a dialog only when the cell
    // under the release is the one that was pending while the touch was held.
    prevSel = pendingSel;
    pendingSel = null;

    // When busy, the method returns with pendingSel cleared, so no selection survives an open
    // dialog or an armed button.
    if (isBusy()) return;

    if (displayInfo.leftTouch.isDown) {
      // A drag scrolls and clamps the map, then stores the new offset in playerState so the
      // constructor can restore it.
      mapPos.add(displayInfo.leftTouch.delta);
      MathUtils.clampVector(mapPos, minPos, maxPos);
      screen.gameState.game.playerState.mapShift.set(mapPos);
      startHandle.setHand(false, mapPos, 0);
      endHandle.setHand(false, mapPos, 0);
    }


    if (startHandle.clicked) {
      screen.dialog.open(new Level(-1, 1, false), null);
      return;
    }

    if (endHandle.clicked) {
      // Flipping toggled makes every cell available in refreshStates, or brings back the normal
      // rules.
      toggled = !toggled;
      refreshStates();
    }

    if (displayInfo.leftTouch.isJustPressed()) {
      hoverTime = 0;
    } else {
      hoverTime += 0.016666668F;
    }

    PlanetTarget t = pickTarget(touchA, touchB);

    if (t != null && t.available) {
      if (displayInfo.leftTouch.isDown || tutKey.down) {
        pendingSel = t;
        return;
      }
      if (t == prevSel) {
        screen.dialog.open(t.level, t);
        screen.gameState.game.soundManager.playBtnPressed();
        return;
      }
    }

  }

  public ObjectFloatMap buildBitmask(Level level) {
    ObjectFloatMap res = new ObjectFloatMap();

    float flipped = level.flipped ? (1 + level.dx + level.dy) / (float) (32 - 1) : 0;
    res.put(BgParams.FLIP, flipped);

    applyBit(res, BgParams.DX_BIT_1, level.dx, 1, level);
    applyBit(res, BgParams.DX_BIT_2, level.dx, 2, level);
    applyBit(res, BgParams.DX_BIT_4, level.dx, 4, level);
    applyBit(res, BgParams.DX_BIT_8, level.dx, 8, level);

    applyBit(res, BgParams.DY_BIT_1, level.dy, 1, level);
    applyBit(res, BgParams.DY_BIT_2, level.dy, 2, level);
    applyBit(res, BgParams.DY_BIT_4, level.dy, 4, level);
    applyBit(res, BgParams.DY_BIT_8, level.dy, 8, level);

    Iterator iterator = res.entries().iterator();
    // Entries above zero are counted before BIT_COUNT and PROGRESS are added, so the count is the
    // set bits of dx and dy plus FLIP when flipped; for example, dx 5, dy 2, unflipped gives 3.
    int bitCount = 0;
    while (iterator.hasNext()) {
      if (((ObjectFloatMap.Entry) iterator.next()).value > 0) bitCount++;
    }
    res.put(BgParams.BIT_COUNT, bitCount);
    float progress = (1 + level.dx + level.dy) / (float) (32 - 1);
    res.put(BgParams.PROGRESS, progress);
    return res;
  }


  public PlanetTarget pickTarget(Vector2 touchA, Vector2 touchB) {
    PlanetTarget t;
    // The tutorial key always picks row 31 cell 0, the cell built as Level(0, 0, false), and
    // ignores hoverTime.
    if (tutKey.down) {
      Column last = (Column) columns.get(columns.size - 1);
      t = (PlanetTarget) last.cells.get(0);
    } else {
      if (hoverTime > 1) return null;
      PlanetTarget t1 = targetAt(touchA);
      if (t1 == null) return null;
      PlanetTarget t2 = targetAt(touchB);
      // The press position and the current position must hit the same cell, so dragging off a cell
      // cancels the pick.
      if (t1 != t2) return null;
      t = t1;
    }
    return t;
  }

  public void refreshStates() {
    PlayerState state = screen.gameState.game.playerState;
    ObjectIntMap bank = state.finishedLevels;

    // The start handle stays enabled before the tutorial is done or once any level is finished,
    // and it glows only until the tutorial is finished.
    startHandle.enabled = !state.tutFinished || bank.size > 0;
    startHandle.glowTime = state.tutFinished ? 0 : 0.1F;

    // The first pass sets every completed flag, because the second pass reads the flags of
    // neighbours and twin cells.
    for (int i = columns.size - 1; i >= 0; i--) {
      final Column col = (Column) columns.get(i);
      for (int j = 0, cnt = col.cells.size; j < cnt; j++) {
        final PlanetTarget t = (PlanetTarget) col.cells.get(j);
        int itemCnt = bank.get(t.level, 0);
        t.completed = itemCnt > 0;
        t.starCount = itemCnt;
      }
    }

    for (int i = columns.size - 1; i >= 0; i--) {
      final Column col = (Column) columns.get(i);
      for (int j = 0, cnt = col.cells.size; j < cnt; j++) {
        final PlanetTarget t = (PlanetTarget) col.cells.get(j);
        // The rules are checked in this order: toggled or completed; the origin cell after the
        // tutorial; a flipped cell once its unflipped twin with the same dx and dy is completed;
        // otherwise both same-row neighbours completed, where a missing neighbour at a row end
        // counts as completed.
        if (toggled || t.completed) {
          t.available = true;
        } else if (t.level.dx == 0 && t.level.dy == 0 && !t.level.flipped) {
          t.available = state.tutFinished;
        } else if (t.level.flipped) {
          PlanetTarget prevT = targetOf(t.level.dx, t.level.dy, false);
          t.available = prevT.completed;
        } else {
          boolean nei1 = j == 0 || ((PlanetTarget) col.cells.get(j - 1)).completed;
          boolean nei2 = j == col.cells.size - 1 || ((PlanetTarget) col.cells.get(j + 1)).completed;
          t.available = nei1 && nei2;
        }
        t.label = t.level.dx + " " + t.level.dy;
      }
    }

  }
}
