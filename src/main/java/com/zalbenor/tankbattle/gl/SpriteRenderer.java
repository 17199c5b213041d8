/*
 * Draws an entity as a 0.5-wide textured quad whose length follows the entity's base offset. Only
 * Attachment entities are drawn, and only through drawAtPosition; drawWithRenderer does nothing.
 */
package com.zalbenor.tankbattle.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.tankbattle.item.Attachment;
import com.zalbenor.tankbattle.item.Entity;

public class SpriteRenderer implements Drawable2 {

	private QuadMesh sprite;
	private Entity target;

	public SpriteRenderer(Bitmap bitmap)
	{
		sprite = new QuadMesh(0.5f, 7.5f, bitmap);
	}
	
	@Override
	public Renderable getRenderer() {
		return sprite.getRenderer();
	}
	
	public void setSpriteHeight(float height)
	{
		sprite.setHeight(height);
		sprite.buildQuad();
	}
	
	@Override
	public void setRenderer(Renderable renderer) {
		sprite.setRenderer(renderer);
	}
	
	@Override
	public void setItem(Entity target) {
		this.target = target;
	}
	
	
	@Override
	public void loadTexture(GL10 gl) {
		sprite.loadTexture(gl);
	}

	//Renders the target entity at the specified matrix position of the world.
	
	public void drawWithMatrix(GL10 gl, float[] model) {
		sprite.draw(gl, model);
	}
	
	@Override
	public void drawAtPosition(GL10 gl) {
		//Create matrix.
		float[] model = new float[16];
		Matrix.setIdentityM(model, 0);
		
		if (target != null && target instanceof Attachment) {
			Attachment target = (Attachment) this.target;

			//The sprite is only shown after a short delay.
			if (target.getAge() > 0.1f)
			{
				// Rebuilds the quad on every call, so its length matches the current base offset.
				setSpriteHeight(target.getBaseOffset());
				Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
				Matrix.rotateM(model, 0, (float) (target.getAngle() * 180.0 / Math.PI + 90.0), 0.0f, -1.0f, 0.0f);
				
				// After the yaw, a 90 degree turn about -x lays the quad's height axis along local
				// -z, so the quad extends outward from the entity position.
				Matrix.rotateM(model, 0, 90.0f, -1.0f, 0.0f, 0.0f);
				
				drawWithMatrix(gl, model);
			}
		}
	}

	@Override
	public void drawWithRenderer(GL10 gl) {
		//No implementation.
	}

}
