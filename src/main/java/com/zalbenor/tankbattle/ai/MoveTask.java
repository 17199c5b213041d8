/*
 * Binds a Mover to one entity; update forwards the frame time to advance and returns its result.
 */
package com.zalbenor.tankbattle.ai;

import com.zalbenor.tankbattle.item.Entity;

public class MoveTask {

    private Mover mover;
    private Entity target;

    public MoveTask(Mover mover, Entity target) {
        this.mover = mover;
        this.target = target;
    }

    public boolean update(float time) {
        return this.mover.advance(time, this.target);
    }
}
