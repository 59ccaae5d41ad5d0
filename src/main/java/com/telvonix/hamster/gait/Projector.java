/*
 * Declares a screen-space region with bounds, updates, containment, distance, projection and depth
 * queries.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;

public interface Projector {

    void update();
    void setBounds(Vector2 min, Vector2 max);
    boolean contains(Vector2 pos);
    float distanceTo(Vector2 startPos);
    Vector2 project(Vector2 screenPos);
    float depthAt(Vector2 loc);

}
