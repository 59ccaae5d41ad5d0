/*
 * Models a wall with an opening as two thin box fixtures on the terrain body, one near each end of
 * the line from the edge's cell to its neighbour; a longer segment makes both boxes shorter. The
 * constructor validates the length and builds both fixtures once. After that, update only
 * recomputes two screen points, each set back from one end by restOffset, and getPosA and getPosB
 * return them. detach destroys both fixtures.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.phys.PhysBody;

/**
 * Two fixed fixtures whose gap depends on the chosen segment length; positions are recomputed each
 * update.
 */
public class GapWall implements WallKind {
  /**
   * Both vectors are allocated once and overwritten by every update. The getters return these same
   * instances, so a caller holding one sees it move.
   */
  public final Vector2 frontPos = new Vector2();
  public final Vector2 backPos = new Vector2();
  public final Wall wall;
  public final Fixture frontFixture;
  public final Fixture backFixture;
  public final float restOffset;

  public final int lengthCm;
  public final float length;
  /**
   * Segment lengths in centimetres. The constructor rejects any other value, and
   * randomFittingLength picks only from these.
   */
  public static final int[] LENGTHS = new int[]{15, 25, 50};


  public GapWall(Wall wall, float density, int segmentLengthCm) {
    this.wall = wall;
    // Validation runs before any field is derived or any fixture is added, so an unlisted length
    // fails before anything is created.
    validateLength(segmentLengthCm);
    lengthCm = segmentLengthCm;
    // The length is in world units: centimetres scaled by 2.3/100. For example, 50 cm gives 1.15.
    length = 2.3f * segmentLengthCm / 100;
    HexEdge body = wall.edge;
    TerrainMesh config = wall.terrain;
    PhysBody projection = config.body;

    float segmentHalfLen = length / 2;

    // For 50 cm: half-length 0.575, so recessLen = (0.5 - 0.25) / 2 = 0.125.
    float recessLen = (0.5f - segmentHalfLen / 2.3f) / 2;

    Vector2 end0 = new Vector2(body.cell.center);
    Vector2 end1 = new Vector2(body.getNeighbor().center);
    Vector2 globalAnchor = new Vector2();
    float bodyAngle = body.side;

    // For 50 cm, half is 0.575 and each box's half-width is about 0.2875.
    float half = 1.15f - segmentHalfLen;
    // The front box centre sits recessLen of the way from the cell centre toward the neighbour;
    // for 15 cm that is 0.2125, with a box half-width of 0.48875.
    globalAnchor.set(end0).lerp(end1, recessLen);

    PolygonShape shape1 = new PolygonShape();
    shape1.setAsBox(half / 2, 0.1f, globalAnchor, MathUtils.toRadians(bodyAngle));
    frontFixture = wall.terrain.level.addFixture(projection, shape1, false, density, -config.zoneIndex, 1, 3);

    globalAnchor.set(end0).lerp(end1, 1f - recessLen);

    PolygonShape shape2 = new PolygonShape();
    shape2.setAsBox(half / 2, 0.1f, globalAnchor, MathUtils.toRadians(bodyAngle));

    backFixture = wall.terrain.level.addFixture(projection, shape2, false, density, -config.zoneIndex, 1, 3);
    // restOffset is exactly twice recessLen: 0.25 for 50 cm and 0.425 for 15 cm.
    restOffset = 0.5f - segmentHalfLen / 2.3f;
  }

  /**
   * Counts the LENGTHS whose world length falls in the inclusive range [minLength, maxLength]. For
   * example, [0.5, 1.2] contains 25 cm (0.575) and 50 cm (1.15).
   */
  public static int randomFittingLength(float minLength, float maxLength) {
    // Collects every listed length whose world length fits, then returns one of them at random;
    // libGDX's IntArray.random returns 0 when nothing fits.
    com.badlogic.gdx.utils.IntArray result = new com.badlogic.gdx.utils.IntArray(LENGTHS.length);
    for (int len : LENGTHS) {
      float f = 2.3f * len / 100f;
      if (minLength <= f && f <= maxLength) {
        result.add(len);
      }
    }
    return result.random();
  }

  private void validateLength(int segmentLengthCm) {
    for (int len : LENGTHS) {
      if (len == segmentLengthCm) return;
    }
    // Any length not listed in LENGTHS aborts construction.
    throw new AssertionError();
  }

  @Override
  public void update() {
    Vector2 vertexA = wall.edge.cell.getScreenPos();
    Vector2 vertexB = wall.edge.getNeighbor().getScreenPos();

    // frontPos lies restOffset of the way from the cell toward the neighbour, and backPos lies the
    // same fraction back from the neighbour; for 50 cm they land at one quarter and three
    // quarters.
    frontPos.set(vertexA).lerp(vertexB, restOffset);
    backPos.set(vertexB).lerp(vertexA, restOffset);
  }

  @Override
  public float getLength() {
    return length;
  }

  @Override
  public Vector2 getPosA() {
    return frontPos;
  }

  @Override
  public Vector2 getPosB() {
    return backPos;
  }

  @Override
  public boolean isBreakable() {
    // For example, 15 cm (0.345) and 25 cm (0.575) count as breakable, while 50 cm (1.15) does not.
    return length < 0.8f;
  }

  @Override
  public void detach() {
    wall.terrain.level.destroyFixture(wall.terrain.body, frontFixture);
    wall.terrain.level.destroyFixture(wall.terrain.body, backFixture);
  }

}
