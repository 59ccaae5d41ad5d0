/*
 * Works out which screen target a tap selects for the current item. The constructor builds the
 * fixed target list once: one per wall edge, one per water cell vertex, and three angle-only
 * targets. Each plan call rebuilds candidates from the targets that the item or the wall state
 * makes usable, setting their position, action and ready flag. On a fresh press, it then picks the
 * nearest ready candidate, preferring those whose action matches the item.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.gait.WaterCell;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.gait.Door;
import com.telvonix.hamster.gait.TerrainMesh;
import com.telvonix.hamster.leg.effect.Converter;
import com.telvonix.hamster.leg.effect.Effect;
import com.telvonix.hamster.leg.effect.WallBomb;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.mathutil.MathUtils;

 public class Planner {
  public ActionType action;
  /**
   * These targets are built once, so walls or water cells added after construction get no target.
   */
  public final Array<Target> targets = new Array<Target>();
  public final Array<Target> candidates = new Array<Target>();
  private final HamsterPlayer player;
  public Target chosen;

  public Planner(HamsterPlayer player) {
    this.player = player;
    for (Wall wall : player.world.terrain.lines) {
      targets.add(new Target(wall.edge, null, 0));
    }
    for (WaterCell cell : player.world.terrain.waterCells) {
      targets.add(new Target(null, cell.vertex, 0));
    }
    targets.add(new Target(null, null, -90));
    targets.add(new Target(null, null, 30));
    targets.add(new Target(null, null, 150));
  }

  public void plan() {
    PlayerSettings settings = player.world.settings;
    action = settings.item;

    // candidates is rebuilt from scratch on every plan call.
    candidates.clear();

    Vector2 pPos = player.getPosition();
    TerrainMesh terrain = this.player.world.terrain;
    HexVertex vertex = terrain.grid.locate(pPos, null);
    Vector2 vPos = vertex.getScreenPos();
    // The boulder's vertex is excluded as a teleport destination, like the player's own vertex.
    HexVertex startV = this.player.world.boulder != null ? terrain.grid.locate(this.player.world.boulder.getPosition(), null) : null;
    for (Target target : targets) {
      // Each target is routed by which field is set: an edge goes to interaction, a vertex to
      // teleport, and neither to bomb.
      if (target.edge != null) planInteraction(target, vPos); else
      if (target.vertex != null) planTeleport(target, vertex, vPos, startV); else
        planBomb(target, pPos);
    }

    chosen = null;
    if (settings.isJustPressed()) {
      float minVertDist = 0.575f;
      float minDist = minVertDist;
      boolean foundAction = false;
      // A candidate must lie within 0.575 of the press point. Among those, the nearest to the
      // touch point wins, and once a match for the item is chosen, non-matching ones are skipped.
      // Example with item BOMB: DOOR at distance 0.3 is chosen first, then BOMB at 0.5 still wins
      // because the first match is measured against 0.575, not 0.3. Any later DOOR is then
      // skipped.
      for (Target target : candidates) {
        if (!target.ready) continue;
        boolean isAction = target.action == action;
        if (foundAction && !isAction) continue;
        if (minVertDist < target.position.dst(settings.pressPoint)) continue;
        float dist = target.position.dst(settings.touchPoint);
        if ((isAction && !foundAction ? minVertDist : minDist) < dist) continue;
        minDist = dist;
        foundAction = foundAction || isAction;
        chosen = target;
      }
    }
    // When the chosen target carries the item's action, action is cleared for the rest of this
    // plan result.
    if (chosen != null && chosen.action == action) action = null;
  }

  public boolean isNear(Vector2 v) {
    // The reach limit is measured from the player's position, not from its vertex.
    return v.dst(player.getPosition()) < 2.9899998f;
  }

  public void planTeleport(Target target, HexVertex vertex, Vector2 vPos, HexVertex startV) {
    if (action != ActionType.TELE || target.vertex == vertex || target.vertex == startV) return;

    float maxDist = player.world.settings.teleRange;
    // The range is measured from the screen position of the player's vertex.
    if (maxDist < vPos.dst(target.vertex.getScreenPos())) return;
    target.position.set(target.vertex.getScreenPos());
    target.action = ActionType.TELE;
    target.ready = true;
    candidates.add(target);
  }

  public void planBomb(Target target, Vector2 pPos) {
    if (action != ActionType.BOMB) return;
    // Places the target 1.2 from the player, in the direction set by its angle and rotated with
    // MathUtils.rotate.
    target.position.set(1.2f, 0);
    MathUtils.rotate(target.position, target.angle);
    target.position.add(pPos);
    target.action = ActionType.BOMB;
    target.ready = true;
    candidates.add(target);
  }

  public void planInteraction(Target target, Vector2 vPos) {
    TerrainMesh terrain = this.player.world.terrain;
    Wall wall = terrain.getLineOf(target.edge);
    if (wall == null) return;

    Door door;
    // A wall with a door yields only a door target, and only when the door has no button. It is
    // ready only within the isNear reach.
    if ((door = wall.getDoor()) != null) {
      if (door.button == null) {
        target.position.set(target.edge.getScreenPoints());
        target.action = ActionType.DOOR;
        target.ready = isNear(target.position);
        candidates.add(target);
      }
      return;
    }

    Effect effect = terrain.getEffect(target.edge);
    if (effect != null) {
      // Remote targets are offered for any item, and while the wall bomb is not decaying they are
      // ready at any distance.
      if (effect instanceof WallBomb) {
        if (!((WallBomb) effect).decaying) {
          target.position.set(target.edge.getScreenPoints());
          target.action = ActionType.REMOTE;
          target.ready = true;
          candidates.add(target);
        }
      } else if (action == ActionType.CORK && effect instanceof Converter) {
        // A converter with no positive flow is not offered for corking.
        if (((Converter) effect).flow <= 0) return;
        target.position.set(target.edge.getScreenPoints());
        target.action = ActionType.CORK;
        target.ready = isNear(target.position);
        candidates.add(target);
      }
      return;
    }

    // A structural bomb needs a destructible wall with no effect, not in the border walls, and
    // within 2.3 of the vertex.
    if (action != ActionType.S_BOMB || !wall.isOpen()) return;
    if (terrain.getEffect(target.edge) != null) return;
    if (terrain.borderWalls.contains(wall, true)) return;
    if (2.3f < vPos.dst(target.edge.getScreenPoints())) return;
    target.position.set(target.edge.getScreenPoints());
    target.action = ActionType.S_BOMB;
    target.ready = true;
    candidates.add(target);
  }

}
