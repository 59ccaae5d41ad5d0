package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.h;

/**
 * Maps between screen positions and a bounded region.
 */
public interface Projector {

    void update();
    void setBounds(h min, h max);
    boolean contains(h pos);
    float distanceTo(h startPos);
    h project(h screenPos);
    float depthAt(h loc);

}
