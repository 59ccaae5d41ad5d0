/*
 * Runs real rounds headless. boot starts one HeadlessGame for the class. Before each test,
 * startRound reseeds the shared random source, clears the session's round and return animation,
 * and starts Level(1, 2). Tests drive the PhysicsWorld through its settings fields as FrameBuilder
 * would, call step, and check the world, the player and the PlayerState counts. Helpers wrap
 * repeated patterns: steps runs n steps, tap sends one press, and drop throws a water part and
 * follows it.
 */
package com.telvonix.hamster.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.boulder.particles.bodies.Bodies;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.control.BonusType;
import com.telvonix.hamster.control.GameListener;
import com.telvonix.hamster.control.GameSession;
import com.telvonix.hamster.fluid.level.LevelParams;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.state.PlayerState;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A round as GameSession.startLevel starts it (a generated normal level, the program's own
 * GameListener and the settings FrameBuilder builds), stepped headless with real Box2D.
 */
public class LevelWorldTest {
  /**
   * Shared by all tests, so whatever one test leaves in the session or player state carries into
   * the next unless startRound resets it.
   */
  private static HeadlessGame app;
  private GameSession session;
  private PlayerState ps;
  private PhysicsWorld world;

  @BeforeClass
  public static void boot() {
    app = new HeadlessGame().start();
  }

  @Before
  public void startRound() {
    // A fixed seed on libGDX's shared random makes the generated level and later draws repeat, so
    // positions such as the hamster's start are the same every run.
    com.badlogic.gdx.math.MathUtils.random.setSeed(3);
    session = app.game.gameSession;
    ps = app.game.playerState;
    // Cleared so that no round or death animation from an earlier test is in the session when
    // startLevel runs.
    session.round = null;
    session.returnAnim = null;
    session.startLevel(new Level(1, 2, false));
    world = session.round;
    // What FrameBuilder.refresh writes each frame outside the tutorial.
    world.settings.partLimit = 150;
    world.settings.powerUp = 1;
  }

  private void steps(int n) {
    for (int i = 0; i < n; i++) world.step();
  }

  private Vector2 player() {
    return world.player.getPosition();
  }

  /** Presses once with the touch at p, as FrameBuilder.refresh passes a tap, then releases. */
  private void tap(ActionType item, Vector2 p) {
    world.settings.item = item;
    world.settings.touchPoint.set(p);
    world.settings.pressPoint.set(p);
    world.settings.pressed = true;
    world.step();
    // Cleared after the one step so later steps do not repeat the action.
    world.settings.pressed = false;
    world.settings.item = null;
  }

  @Test
  public void hamsterMovesWhenAskedFallsAndRestsOnGround() {
    // Asked to go right, then (put back at the start corner) left, it drifts that way while it
    // drops; the difference of the two tells, even with a wall or a flow on one side.
    Vector2 start = new Vector2(player());
    HamsterPlayer h = world.player;
    float[] x = new float[2];
    for (int side = 0; side < 2; side++) {
      // Both runs start from the same place at rest. Subtracting one result from the other cancels
      // drift common to both: right 0.10 and left 0.03 differ by 0.07, which passes the 0.06
      // check.
      h.body.moveTo(start, 0);
      h.body.setVelocity(Vector2.Zero);
      world.settings.baseVelocity.set(side == 0 ? 0.04f : -0.04f, 0);
      steps(8);
      x[side] = player().x;
    }
    assertTrue("right " + x[0] + " left " + x[1], x[0] - x[1] > 0.06f);
    world.settings.baseVelocity.setZero();

    // Levels differ (water may reach the start), so the hamster must fall, stay alive inside the
    // level for a second and a half, and within five seconds be held up by ground or water.
    float lowest = start.y;
    boolean held = false;
    // At 60 steps a second, as the time check at the end of this class confirms, 300 steps are
    // five seconds and step 90 is one and a half.
    for (int s = 0; s < 300; s++) {
      world.step();
      lowest = Math.min(lowest, player().y);
      held |= h.isOnGround() || h.state == MoveState.WATER || h.state == MoveState.WATER_SURF;
      if (s == 90) assertEquals(0f, h.deathTimer, 0f);
    }
    assertTrue(lowest < start.y);
    assertTrue(held);
    assertTrue(world.terrain.isWithinBounds(player()));
  }

  /**
   * Throws a water drop from p straight down and steps the water n times; the drop must never
   * enter the terrain. Returns how far it fell.
   */
  private float drop(Vector2 p, int n) {
    Bodies water = world.parts.waterParts;
    // addPart returns the part's index. The velocity (0, -3) throws it straight down.
    int i = world.parts.addPart(true, p, new Vector2(0, -3), 0);
    // Stepping drops the parts switched off before, so the drop is found again by its data.
    Object tag = water.getUserData()[i];
    for (int s = 0; s < n; s++) {
      water.step(1 / 60f);
      while (water.getUserData()[i] != tag) i--;
      for (Fixture f : world.terrain.body.body.getFixtureList()) {
        // testPoint against every terrain fixture checks that the drop never lies inside the
        // ground.
        assertFalse(water.getPositions()[i].toString(), f.testPoint(water.getPositions()[i]));
      }
    }
    return p.y - water.getPositions()[i].y;
  }

  @Test
  public void waterPartsMoveStopAtTheGroundAndTouchTheHamster() {
    steps(60);
    Vector2 above = new Vector2(player()).add(0, 0.3f);
    // A drop thrown down through the hamster is slowed by it, and the hamster hears of it.
    assertTrue(drop(above, 10) < 0.5f);
    assertTrue(world.player.wallContacts > 0);
    // With the hamster lifted away, a drop thrown down there falls onto the ground it stood on
    // and slides down it, never entering it.
    world.player.body.moveTo(new Vector2(above).add(0, 3), 0);
    assertTrue(drop(above, 30) > 0.3f);
  }

  @Test
  public void jewelsBreakAndPayThroughTheListener() {
    steps(90);
    int money = ps.money;
    int jewels = world.breakables.size;
    // A whole jewel reached by the hamster pays 5 and leaves the world in the same step.
    Breakable whole = world.createBreakable(new Vector2(player()).add(0, 0.3f), .21f);
    world.step();
    assertEquals(money + 5, ps.money);
    assertFalse(world.breakables.contains(whole, true));
    // getObject returning null shows the body was removed from the physics registry, not just from
    // the list.
    assertNull(world.physWorld.getObject(whole.body.body));

    // A struck jewel is not picked up whole: it splits into three pieces at the hamster, which
    // are picked up in the same step and pay 1 each; the break offers its bonus.
    Breakable struck = world.createBreakable(new Vector2(player()).add(0, 0.3f), .21f);
    // Marking the jewel broken before the step makes it split instead of being collected whole.
    struck.broken = true;
    world.step();
    assertEquals(jewels, world.breakables.size);
    // Money traced: 5 for the whole jewel plus 3 pieces at 1 each.
    assertEquals(money + 5 + 3, ps.money);
    assertSame(BonusType.JEWEL_BREAK, session.bonus.bonusType);
  }

  @Test
  public void exitReachedEndsTheRound() {
    steps(30);
    assertFalse(session.isRoundOver());
    // This jewel, placed 5 units off to each side, is not reached, so it counts as left behind.
    world.createBreakable(new Vector2(player()).add(5, 5), .21f);
    world.player.body.moveTo(world.terrain.exit.getScreenPos(), 0);
    world.step();
    assertTrue(world.player.exitReached);
    assertTrue(session.isRoundOver());
    // A jewel left behind is the round's bonus, and the level is recorded as finished with it.
    assertSame(BonusType.JEWEL_LEFT, session.bonus.bonusType);
    assertEquals(1, ps.finishedLevels.get(session.level, 0));
  }

  @Test
  public void deathEndsTheRoundAfterItsAnimation() {
    steps(30);
    int lives = ps.lifeCount.count;
    // Health below zero kills the hamster on the next step. The life is taken at once, but the
    // round ends only after the death animation, which 95 steps outlast.
    world.player.health = -1;
    world.step();
    assertTrue(world.player.deathTimer > 0);
    assertEquals(lives - 1, ps.lifeCount.count);
    assertNotNull(session.returnAnim);
    assertFalse(session.isRoundOver());
    steps(95);
    assertTrue(session.isRoundOver());
    assertFalse(world.player.exitReached);
  }

  @Test
  public void jetAndScubaCountDownAndTakeEffect() {
    steps(60);
    ps.jetCount.count = 2;
    ps.scubaCount.count = 2;
    // The flag is set for a single step, so exactly one jet is spent.
    world.settings.jetUsed = true;
    world.step();
    world.settings.jetUsed = false;
    assertEquals(1, ps.jetCount.count);
    assertTrue(world.player.isJetOn());

    // The scuba time comes from settings for one step and reaches the player as about 10.
    world.settings.scubaTime = 10;
    world.step();
    world.settings.scubaTime = 0;
    assertEquals(1, ps.scubaCount.count);
    assertEquals(10, world.player.scubaTime, 0.05f);
  }

  @Test
  public void bombThrowsASparkThatExpires() {
    steps(60);
    ps.bombCount.count = 2;
    Vector2 aim = new Vector2(1.2f, 0);
    com.telvonix.mathutil.MathUtils.rotate(aim, 30);
    // The aim point is 1.2 units from the hamster in a direction turned by 30.
    aim.add(player());
    tap(ActionType.BOMB, aim);
    assertEquals(1, ps.bombCount.count);
    assertEquals(1, world.bombs.size);
    Projectile spark = world.bombs.first();
    assertTrue(spark.getVelocity().len() > 3);
    // Within 180 steps the spark has expired and its body has left the registry.
    steps(180);
    assertEquals(0, world.bombs.size);
    assertNull(world.physWorld.getObject(spark.body.body));
  }

  @Test
  public void teleStartsTheReturnToTheChosenCorner() {
    steps(60);
    ps.teleCount.count = 2;
    world.settings.teleRange = 3;
    world.settings.item = ActionType.TELE;
    // One step with TELE selected fills the planner's candidates. The loop keeps the last ready
    // TELE target.
    world.step();
    Vector2 corner = null;
    for (Target t : world.player.planner.candidates) {
      if (t.action == ActionType.TELE && t.ready) corner = new Vector2(t.position);
    }
    assertNotNull(corner);
    tap(ActionType.TELE, corner);
    assertEquals(1, ps.teleCount.count);
    assertTrue(world.player.teleported);
    // The return animation heads for the chosen corner.
    assertEquals(corner, session.returnAnim.target);
  }

  @Test
  public void corkTurnsDownTheFlowItIsUsedOn() {
    steps(60);
    ps.corkCount.count = 2;
    Wall wall = null;
    for (Wall l : world.terrain.lines) {
      // Lines with a door or an existing effect are skipped, so the new Converter is the only
      // effect on the chosen line, the one nearest the hamster.
      if (l.getDoor() != null || world.terrain.getEffect(l.edge) != null) continue;
      if (wall == null || l.edge.getScreenPoints().dst(player()) < wall.edge.getScreenPoints().dst(player())) wall = l;
    }
    // A flow half again as strong as the cork is turned down by the cork's strength, and a second
    // cork stops it at zero.
    float cork = world.settings.corkStrength;
    assertTrue(cork > 0);
    com.telvonix.hamster.leg.effect.Converter flow =
        new com.telvonix.hamster.leg.effect.Converter(wall.edge, true, cork * 1.5f, 0.1f);
    world.terrain.attachEffect(flow);
    tap(ActionType.CORK, new Vector2(wall.edge.getScreenPoints()));
    assertEquals(1, ps.corkCount.count);
    assertEquals(cork * 0.5f, flow.flow, 1e-6f);
    tap(ActionType.CORK, new Vector2(wall.edge.getScreenPoints()));
    assertEquals(0, ps.corkCount.count);
    assertEquals(0f, flow.flow, 0f);
  }

  @Test
  public void enemyPartInOpenSpaceIsKept() {
    steps(2);
    // A point inside the bounds whose vertex has no leg: a rising part there is kept (and
    // steered by the airspace), not removed.
    Vector2 p = new Vector2(world.terrain.getBoundsMax());
    // Steps diagonally in from the bounds' maximum, at most 100 times by 0.05, until the point is
    // inside the bounds and has no corner.
    for (int k = 0; k < 100 && (world.terrain.cornerAtPoint(p) != null || !world.terrain.isWithinBounds(p)); k++) {
      p.sub(0.05f, 0.05f);
    }
    assertTrue(world.terrain.isWithinBounds(p));
    assertNull(world.terrain.cornerAtPoint(p));
    Bodies air = world.parts.airParts;
    world.parts.addPart(false, p, null, 0);
    world.parts.updateParts();
    air.step(1 / 60f);
    boolean kept = false;
    // The part counts as kept if any air part lies within 0.01 of where it was added after one
    // step.
    for (int i = 0; i < air.getCount(); i++) kept |= air.getPositions()[i].dst(p) < 0.01f;
    assertTrue(kept);
  }

  @Test
  public void aShotAtABodyIsBlockedByANearerFixtureReportedAfterIt() {
    // The engine may report the wanted body first and a nearer blocker after it; the blocker
    // decides.
    Vector2 p = new Vector2(player()).add(0, 3);
    Breakable wanted = world.createBreakable(new Vector2(p).add(1, 0), .21f);
    Breakable blocker = world.createBreakable(new Vector2(p).add(0.5f, 0), .21f);
    RayCastFilter cb = new RayCastFilter(world, null, p);
    cb.targetBody = wanted.body;
    Fixture w = wanted.body.body.getFixtureList().first(), b = blocker.body.body.getFixtureList().first();
    // A reported fraction above 0.5 for the wanted body at 0.79 shows the cast goes on looking for
    // nearer fixtures.
    float f = cb.reportRayFixture(w, new Vector2(p).add(0.79f, 0), new Vector2(-1, 0), 0.79f);
    assertTrue(f > 0.5f);
    // The blocker reported later at 0.29 is nearer, so it clears targetHit.
    cb.reportRayFixture(b, new Vector2(p).add(0.29f, 0), new Vector2(-1, 0), 0.29f);
    assertFalse(cb.targetHit);
    // Cast by the engine, the blocker hides the wanted body, and a body in the open is hit.
    assertFalse(world.castRay(cb, wanted.getPosition(), wanted.body, .21f));
    Breakable open = world.createBreakable(new Vector2(p).add(-1, 0), .21f);
    assertTrue(world.castRay(cb, open.getPosition(), open.body, .21f));
  }

  @Test
  public void aRelocatedLineKeepsItsFace() {
    // A line whose edge has a corner at both ends keeps a face only through the line.
    Wall line = null;
    for (Wall wall : world.terrain.lines) {
      // The last line in the list with corners at both ends is used.
      if (world.terrain.hasCorner(wall.edge.vertex(false)) && world.terrain.hasCorner(wall.edge.vertex(true))) line = wall;
    }
    assertNotNull(line);
    assertNotNull(world.terrain.getFace(line.edge));
    world.terrain.relocateLine(line, 0);
    assertNotNull(world.terrain.getFace(line.edge));
    assertTrue(world.terrain.faces.contains(world.terrain.getFace(line.edge), true));
    // Stepping after the move shows the world still runs with the relocated line.
    steps(30);
  }

  @Test
  public void bonusTrackerPicksOneBonusByPriority() {
    GameListener listener = (GameListener) world.listener;
    // An empty map gives the 30-second time threshold checked below.
    session.bonus.load(new ObjectFloatMap());
    // Bomb offers (BONUS) are dropped; at 30 s the time bonus is chosen at priority 2.
    listener.onBombUsed();
    // Setting the tick one short and then stepping reaches 30 × 60 ticks, which is 30 seconds.
    world.tick = 30 * 60 - 1;
    world.step();
    session.bonus.checkTimers();
    assertSame(BonusType.TIME, session.bonus.bonusType);
    assertEquals(2, session.bonus.stars);
    // A jewel break (priority 2) no longer replaces it; low health (priority 1) does.
    listener.onJewelBroken();
    assertSame(BonusType.TIME, session.bonus.bonusType);
    // Health at 30% of the maximum offers the pill bonus at priority 1, which replaces the time
    // bonus.
    world.player.health = world.settings.maxHealth * 0.3f;
    session.bonus.checkTimers();
    assertSame(BonusType.PILL, session.bonus.bonusType);
    assertEquals(1, session.bonus.stars);

    // The time threshold scales with the level's challenge: challenge 2 waits 90 s.
    ObjectFloatMap challenge = new ObjectFloatMap();
    // Challenge 2 moves the time threshold to 90 seconds, so nothing is chosen before then.
    challenge.put(LevelParams.challengeC, 2);
    session.bonus.load(challenge);
    session.bonus.reset();
    world.player.health = world.settings.maxHealth;
    session.bonus.checkTimers();
    assertNull(session.bonus.bonusType);
    world.tick = 90 * 60 - 1;
    world.step();
    session.bonus.checkTimers();
    assertSame(BonusType.TIME, session.bonus.bonusType);

    // A bonus level locks the tracker.
    session.level = new Level(-1, 3, false);
    session.bonus.reset();
    listener.onJewelBroken();
    session.bonus.checkTimers();
    assertNull(session.bonus.bonusType);
  }

  @Test
  public void stepTurnsTheWorldFirstThenStepsAndKeepsTheContactsOfThisTick() {
    // Contacts are cleared before the world step, so the hamster reads this tick's contacts
    // after it, and the body wrappers hold the stepped positions.
    boolean contact = false;
    for (int s = 0; s < 300; s++) {
      world.step();
      contact |= world.player.hasGroundAngle();
      // After every step the body wrapper reports the same position as the Box2D body.
      assertEquals(world.player.body.body.getPosition(), player());
    }
    assertTrue(contact);
    // time comes from the tick count, without drift.
    assertEquals(5f, world.time, 1e-6f);
    // The wheel angle in the settings turns the level (and the hamster) about its pivot before
    // the step.
    Vector2 pivot = new Vector2(world.terrain.body.position);
    Vector2 arm = new Vector2(player()).sub(pivot);
    // The 5-degree tolerance allows for the hamster moving during the step that also turns the
    // level by 30 degrees.
    world.settings.worldAngle = 30;
    world.step();
    assertEquals(30, world.terrain.body.angle, 0.01f);
    assertEquals(30, new Vector2(player()).sub(pivot).angleDeg(arm), 5f);
  }
}
