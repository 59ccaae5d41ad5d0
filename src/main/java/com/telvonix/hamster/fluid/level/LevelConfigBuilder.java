/*
 * Builds the Layout for hand-made tutorial levels. build creates a fresh Layout and HexGrid, runs
 * the builder for the level number, and stores the flow speed. Each level builder sets an origin,
 * scale, start and exit, then fills the layout through helpers that look up grid edges and
 * vertices by x, y and angle. These helpers record outer-edge booleans, inner-edge side codes,
 * doors, and liquid and poison cells. Level 6 extends the basic layout. Static helpers classify a
 * Level's type as heavy, light or dangerous.
 */
package com.telvonix.hamster.fluid.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.gait.Layout;
import com.telvonix.hamster.hex.HexGrid;
import com.telvonix.hamster.hex.HexVertex;

public class LevelConfigBuilder {
  /**
   * Written into every layout this instance builds, so repeated builds share one speed.
   */
  private final float flowSpeed;
  private final int number;
  private HexGrid grid;
  private Layout layout;

  /**
   * The tutorial; its levels are the hand-made layouts numbered 1 to LAST_TUTORIAL_LEVEL.
   */
  public static final LevelConfigBuilder instance = new LevelConfigBuilder(LevelParams.allParams, 1);
  public static final int LAST_TUTORIAL_LEVEL = 8;
  public final Tutorial tutorial = new Tutorial();

  public LevelConfigBuilder(float flowSpeed, int number) {
    this.flowSpeed = flowSpeed;
    this.number = number;
  }

  /**
   * Hand-made levels flow at the default speed: flowSpd (one of params) sampled at level 0.
   */
  public LevelConfigBuilder(Array params, int number) {
    // sample(0) draws at random between flowSpd's minVal and maxVal, 0.05 to 0.07, so each
    // instance made this way fixes its own speed once.
    this(LevelParams.flowSpd.sample(0), number);
  }

  public static class Tutorial {
    /**
     * Tutorial levels are Level(-1, number, false), so the last one is known by its name.
     */
    public boolean isLastLevel(String levelName) {
      return new Level(-1, LAST_TUTORIAL_LEVEL, false).getName().equals(levelName);
    }
  }

  private void setOrigin(float nx, float ny) {
    // The origin is the negated grid offset of nx columns of width 2.3 and ny rows of ROW_SPACING.
    // For example, (1.5, 0.5) gives (-3.45, -0.5 × ROW_SPACING).
    layout.origin.set(nx * 2.3f, ny * HexVertex.ROW_SPACING).scl(-1);
  }

  private void setNeighbor(int x, int y, int a) {
    layout.doors.add(grid.getEdgeAt(x, y, a));
  }

  private void setCell(int x, int y, int a, float type, float dens) {
    HexVertex cell = grid.getVertexAt(x, y, a);
    layout.liquid.put(cell, type);
    // Every cell gets a liquid type, but poison is recorded only for a positive density, so a
    // density of 0 leaves no poison entry.
    if (dens > 0) layout.poison.put(cell, dens);
  }

  // a null flag leaves the edge on side 0
  private void setFlag(int x, int y, int a, Boolean flag) {
    // A non-null flag picks the side through rangeCode.
    int side = flag == null ? 0 : HamsterPlayer.rangeCode(flag);
    layout.innerEdges.put(grid.getEdgeAt(x, y, a), side);
  }

  private void setBool(int x, int y, int a, boolean f) {
    layout.outerEdges.put(grid.getEdgeAt(x, y, a), f);
  }

  public static boolean isHeavyType(int t){
    // Type 8 is the heavy type, both here and in isHeavyCell.
    return t == 8;
  }

  public static boolean isHeavyCell(Level l){
    return l.getType() == 8;
  }
  
  public static boolean isDangerous(Level cell, float speed) {
    // A non-tutorial level counts as dangerous whatever its type or speed.
    if(!cell.isTutorial()) return true;
    int t = cell.getType();
    if(t < 8) return false;
    // Tutorial types under 8 are never dangerous; type 8 is dangerous only above speed 2.5; higher
    // types always are.
    return t != 8 || 2.5f < speed;
  }

  private void buildBasic() {

    setOrigin(1.5f, 0.5f);
    layout.scale = 3.4499998f;
    layout.start = grid.getVertexAt(0, 0, 30);
    layout.exit = grid.getVertexAt(2, 0, 30);


    setBool(0, 0, 0, true);
    setBool(1, 0, 0, true);
    setBool(2, 0, 0, true);
    setBool(3, 0, 120, true);
    setBool(0, 0, 60, false);
    setBool(1, 1, 0, false);
    setBool(2, 1, 0, false);

  }
  
  private void setDefault(int x, int y, int a){
    // A default cell has liquid type 1 and, with density 0, no poison.
    setCell(x, y, a, 1, 0f);
  }
  
  public static boolean isLightType(int levType) {
    // For a bare type, only 6 counts as light, which is a different rule from isLightCell.
    return levType == 6;
  }

  public static boolean isLightCell(Level levelCell) {
    // Map levels count as light, as do tutorial types over 4.
    return !levelCell.isTutorial() || 4 < levelCell.getType();
  }
  
  private void buildLevel5(){
    setOrigin(1f, 1f);
    layout.scale = 3.4499998f;
    layout.start = grid.getVertexAt(0, 0, 90);
    layout.exit = grid.getVertexAt(2, 1, 30);

    setBool(0, 0, 0, true);
    setBool(1, 0, 0, true);
    setBool(2, 0, 60, true);
    setBool(3, 1, 120, true);
    setBool(0, 0, 120, false);
    setBool(0, 1, 60, false);
    setBool(1, 2, 0, false);
    setBool(2, 2, 0, false);

    setFlag(2, 1, 0, null);

  }
  
  private void buildLevel6(){
    // Starts from the basic layout, then adds a door, a converter edge valued 0 and one default
    // liquid cell.
    buildBasic();

    setNeighbor(2, 0, 60);
    layout.converters.put(grid.getEdgeAt(1, 1, 0), 0f);
    setDefault(1, 0, 30);

  }
  
  private void buildLevel7(){
    setOrigin(1.5f, 1f);
    layout.scale = 4.6f;
    layout.start = grid.getVertexAt(0, 1, 30);
    layout.exit = grid.getVertexAt(3, 1, 30);

    setBool(0, 0, 0, true);
    setBool(1, 0, 0, true);
    setBool(2, 0, 0, true);
    setBool(3, 0, 60, true);
    setBool(4, 1, 120, true);
    setBool(0, 0, 120, false);
    setBool(0, 1, 60, false);
    setBool(1, 2, 0, false);
    setBool(2, 2, 0, false);
    setBool(3, 2, 0, false);

    setFlag(0, 1, 0, null);
    setFlag(1, 0, 120, null);
    setFlag(2, 1, 60, true);
    setFlag(2, 1, 120, true);
    // This has the same effect as setFlag with false: the edge takes rangeCode(false) as its side.
    layout.innerEdges.put(grid.getEdgeAt(1, 0, 60), HamsterPlayer.rangeCode(false));

    setFlag(2, 0, 60, null);

    setFlag(3, 1, 0, null);
    setDefault(1, 0, 90);
    setDefault(2, 0, 90);

  }
  
  private void buildLevel8(){
    setOrigin(1f, 1.5f);
    layout.scale = 4.6f;
    layout.start = grid.getVertexAt(0, 2, 30);
    layout.exit = grid.getVertexAt(3, 2, 30);

    setBool(0, 0, 0, true);
    setBool(1, 0, 0, true);
    setBool(2, 0, 60, true);
    setBool(3, 1, 60, true);
    setBool(4, 2, 120, true);
    setBool(0, 0, 120, false);
    setBool(0, 1, 120, false);
    setBool(0, 2, 60, false);
    setBool(1, 3, 0, false);
    setBool(2, 3, 0, false);
    setBool(3, 3, 0, false);

    setFlag(0, 2, 0, null);
    setFlag(1, 1, 120, null);
    setFlag(1, 0, 120, null);
    setFlag(2, 2, 120, null);
    setFlag(2, 1, 120, null);

    setNeighbor(2, 0, 120);
    
    setFlag(3, 1, 120, null);
    setFlag(3, 2, 0, null);

    setDefault(1, 1, 30);
    setDefault(1, 0, 90);
    setDefault(1, 0, 30);
    setDefault(2, 0, 90);
    setDefault(2, 1, 30);
  }

  public Layout build() {
    // Every helper writes into layout and grid, so they must run after these assignments. A fresh
    // pair per call keeps each build separate.
    layout = new Layout();
    grid = new HexGrid(null, new Vector2());

    // Numbers over 8 build nothing besides setting flow, so the layout stays empty.
    if (number < 5) {
      buildBasic();
    } else if (number == 5) {
      buildLevel5();
    } else if (number == 6) {
      buildLevel6();
    } else if (number == 7) {
      buildLevel7();
    } else if (number == 8) {
      buildLevel8();
    }

    // flow is set last so each builder's values do not overwrite it.
    layout.flow = flowSpeed;
    return layout;
  }


}
