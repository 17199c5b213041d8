/*
 * One per-frame step applied to an entity, reporting a boolean result.
 */
package com.zalbenor.tankbattle.ai;

import com.zalbenor.tankbattle.item.Entity;

public interface Mover {

    public boolean advance(float time, Entity entity);
}
