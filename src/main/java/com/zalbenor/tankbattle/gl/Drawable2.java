/*
 * Contract for a drawable that holds an entity and a Renderable, uploads its texture, and draws at
 * the entity's position.
 */
package com.zalbenor.tankbattle.gl;

import com.zalbenor.tankbattle.item.Entity;

import javax.microedition.khronos.opengles.GL10;

public interface Drawable2 {

    void drawAtPosition(GL10 gl10);

    void drawWithRenderer(GL10 gl10);

    Renderable getRenderer();

    void loadTexture(GL10 gl10);

    void setItem(Entity entity);

    void setRenderer(Renderable renderable);
}
