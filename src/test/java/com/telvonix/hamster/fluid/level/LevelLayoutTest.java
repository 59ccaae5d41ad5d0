/*
 * Generates layouts three ways: from LevelParams at the low and high ends of its ranges, from
 * ChainPlanner with a fixed selector, and from LevelConfigBuilder for hand-made levels. Each
 * layout is run through assertPlayable, which collects the border and inner walls into one set and
 * checks every placed part against it. It then uses PathFinder to prove that the exit is reachable
 * and that the walls enclose a bounded region.
 */
package com.telvonix.hamster.fluid.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.fluid.PathFinder;
import com.telvonix.hamster.gait.Layout;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexGrid;
import com.telvonix.hamster.hex.HexVertex;
import org.junit.Test;

/**
 * The three kinds of level each give a Layout that TerrainMesh can build a world from. Generation
 * is random and iterates identity-hashed sets, so these check what holds for any draw.
 */
public class LevelLayoutTest {
  /** The per-level parameter map GameSession.startLevel hands to generate, every range at value. */
  static ObjectFloatMap<ParamRange> levels(float value) {
    // The tests use 0 to ask for the low end of every range and 1 for the high end.
    ObjectFloatMap<ParamRange> levels = new ObjectFloatMap<ParamRange>();
    for (Object p : LevelParams.allParams) levels.put((ParamRange) p, value);
    return levels;
  }

  /**
   * Start and exit corners are set, every edge and vertex lies on the layout's one grid, each
   * edge holds one wall at most, what TerrainMesh looks up for a part is there, and the walls
   * close a region holding the start, the exit and every placed part.
   */
  static void assertPlayable(Layout l) {
    assertNotNull("start", l.start);
    assertNotNull("exit", l.exit);
    assertNotSame(l.start, l.exit);
    HexGrid grid = l.start.cell.grid;
    assertSame(grid, l.exit.cell.grid);
    // Border and inner walls go into one set; add returns false on a repeat, which catches an edge
    // listed twice or listed in both maps.
    ObjectSet<Object> walls = new ObjectSet<Object>();
    for (Object e : l.outerEdges.keys()) {
      assertSame(grid, ((HexEdge) e).cell.grid);
      assertTrue(walls.add(e));
    }
    for (ObjectIntMap.Entry<Object> e : (ObjectIntMap.Entries<Object>) l.innerEdges.entries()) {
      assertSame(grid, ((HexEdge) e.key).cell.grid);
      assertTrue("inner edge is also a border: " + e.key, walls.add(e.key));
    }
    for (HexEdge e : l.doors) {
      assertSame(grid, e.cell.grid);
      // Doors must be open edges, never walls.
      assertFalse("door on a wall: " + e, walls.contains(e));
    }
    for (Object e : l.converters.keys()) assertTrue("conveyor off the border", l.outerEdges.containsKey(e));
    for (Object e : l.breakableWalls) assertTrue("cap off the inner walls", l.innerEdges.containsKey(e));
    for (Object v : l.poison.keys()) assertTrue("poison without liquid", l.liquid.containsKey(v));
    if (l.button != null) assertTrue("button edge off the border", l.outerEdges.containsKey(l.button));
    if (l.buttonDoor != null) assertTrue(l.doors.contains(l.buttonDoor, true));

    // A route from the exit to the start must exist through the wall set.
    assertNotNull("exit unreachable", PathFinder.findNextEdge(l.exit, l.start, walls));
    ObjectSet<Object> region = PathFinder.findPath(l.start, walls);
    // The flood from the start must stop below 200 vertices; a wall set that does not close lets
    // it spread further.
    assertTrue("walls leave the level open", region.size < 200);
    for (Object v : l.liquid.keys()) assertTrue("liquid outside", region.contains(v));
    for (HexVertex v : l.faces) assertTrue("face outside", region.contains(v));
    if (l.endCorner != null) assertTrue("creature outside", region.contains(l.endCorner));
  }

  /**
   * Counts the inner walls with a non-zero style value.
   */
  static int styledInnerEdges(Layout l) {
    int n = 0;
    for (ObjectIntMap.Entry<Object> e : (ObjectIntMap.Entries<Object>) l.innerEdges.entries()) {
      if (e.value != 0) n++;
    }
    return n;
  }

  @Test
  public void firstLevelDrawsItsRangesAtRandom() {
    // Twenty draws, because a single run could miss a bad layout.
    for (int run = 0; run < 20; run++) {
      Layout l = new LevelParams().generate(levels(0), false);
      assertPlayable(l);
      // sz 2..6, where M411 gives way to M321
      boolean sized = false;
      for (PieceType t : new PieceType[] {PieceType.M311, PieceType.M321, PieceType.M331, PieceType.M222}) {
        // The scale must equal the radius of one of these four piece types.
        sized |= l.scale == t.radius;
      }
      assertTrue("scale " + l.scale, sized);
      assertTrue(l.flow >= LevelParams.flowSpd.minVal && l.flow <= LevelParams.flowSpd.maxVal);
      assertTrue("3 or 4 doors: " + l.doors.size, l.doors.size >= 3);
      assertTrue(l.converters.size <= 1);
      assertTrue(styledInnerEdges(l) <= 3);
      // no challenge, no boulder
      assertTrue(l.faces.size <= 2);
      assertFalse(l.closed);
      assertNull(l.button);
      assertNull(l.endCorner);
    }
  }

  @Test
  public void lastLevelTakesTheHighEndOfEveryRange() {
    ObjectFloatMap<ParamRange> levels = levels(1);
    // The challenge count is raised to 9 on top of every range at its high end.
    levels.put(LevelParams.challengeC, 9);
    Layout l = new LevelParams().generate(levels, true);
    System.out.println("high level: start " + l.start + " exit " + l.exit + ", " + l.outerEdges.size
        + " border, " + l.innerEdges.size + " inner, " + l.doors.size + " doors, " + l.converters.size
        + " conveyors, " + l.liquid.size + " liquid, " + l.poison.size + " poisoned, button "
        + l.button + ", flow " + l.flow);
    assertPlayable(l);
    assertEquals(PieceType.M332.radius, l.scale, 0);
    assertEquals(6, l.converters.size);
    for (ObjectFloatMap.Entry<Object> e : (ObjectFloatMap.Entries<Object>) l.converters.entries()) {
      // Every conveyor has the value 1, the poisoned value.
      assertEquals("all conveyors poisoned", 1f, e.value, 0);
    }
    assertEquals("all liquid poisoned", l.liquid.size, l.poison.size);
    assertTrue(l.liquid.size >= 3);
    // boulderMode 2 places the button on a border edge and the creature on the path
    assertNotNull(l.button);
    assertNotNull(l.endCorner);
    assertFalse(l.closed);
  }

  @Test
  public void searchModePlansAPathOfTwoTiles() {
    // A selector that opens only two links, one after the other from the start, leaves a path
    // of two tiles.
    CellSelector twoLinks = new CellSelector() {
      @Override
      public Array select(HexVertex start, Array cells, ObjectSet open) {
        Array links = new Array();
        HexVertex v = start;
        for (int n = 0; n < 2; n++) {
          for (HexEdge e : new HexEdge[] {v.getEdge(false), v.getEdge(true), v.getCenterEdge()}) {
            HexVertex next = v.getNextVertex(e);
            if (!open.contains(e) || links.contains(e, true) || next == start || !cells.contains(next, true)) continue;
            links.add(e);
            v = next;
            break;
          }
        }
        return links;
      }
    };
    // Every count and chance is 0, so only the selector's two links shape the layout.
    ChainPlanner planner = new ChainPlanner(PieceType.M321, twoLinks, 0, 0, 0, 0, 0, 0, 0, 0, false, true, 0, false, false);
    Layout l = planner.plan();
    assertEquals(2, planner.tiles.size);
    // The last tile planned becomes the exit.
    assertSame(planner.tiles.peek(), l.exit);
  }

  @Test
  public void bonusLevelIsHandMadeAndFlowsAtTheDefaultSpeed() {
    // Tutorial level 1, given as a number, builds the hand-made layout with the default
    // parameters.
    Layout l = new LevelConfigBuilder(LevelParams.defaults.allParams, new Level(-1, 1, false).getNumber()).build();
    assertPlayable(l);
    assertEquals(7, l.outerEdges.size);
    assertTrue(l.flow >= LevelParams.flowSpd.minVal && l.flow <= LevelParams.flowSpd.maxVal);
  }

  @Test
  public void tutorialEndsWithOnePlayableLevel() {
    Level last = null;
    // Scans tutorial levels 1 to 20 for the one the tutorial marks as last, and fails if two of
    // them are.
    for (int n = 1; n <= 20; n++) {
      Level l = new Level(-1, n, false);
      if (!LevelConfigBuilder.instance.tutorial.isLastLevel(l.getName())) continue;
      assertNull("two last levels", last);
      last = l;
    }
    assertNotNull(last);
    Layout l = new LevelConfigBuilder(LevelParams.defaults.allParams, last.getNumber()).build();
    assertPlayable(l);
    assertEquals(7, l.innerEdges.size);
    assertEquals(5, l.liquid.size);
  }
}
