/*
 * Holds a viewpoint's origin, its current render position, an offset taken from an attached
 * entity, and how it looks (LookToType). The constructor sets the origin, and reset then copies it
 * into the render position. setRenderPosition moves only the render position.
 */
package com.zalbenor.tankbattle.item;

public class Player {

	private float originX, originY, originZ,
				  renderX, renderY, renderZ;
	private float offsetX, offsetY, offsetZ;
	private float width, height, depth;
	private Entity target;
	private float angle = 0;
	private Scale scale = new Scale();
	private static class Scale {
		public float value = 1;
	}
	
	public static enum LookToType { LOOK_POSITION, LOOK_TARGET, LOOK_DIRECTION };
	private LookToType lookTo = LookToType.LOOK_TARGET;
	
	public Player(float originX, float originY, float originZ,
			float width, float height, float depth) {
		super();
		this.width = width;
		this.height = height;
		this.depth = depth;
		setOrigin(originX, originY, originZ);
		reset();
	}

	public LookToType getLookTo() {
		return lookTo;
	}

	public void setRenderPosition(float renderX, float renderY, float renderZ) {
		this.renderX = renderX;
		this.renderY = renderY;
		this.renderZ = renderZ;
	}

	public void setLookTo(LookToType lookTo) {
		this.lookTo = lookTo;
	}
	
	/**
	 * A non-null target replaces the current one and leaves the offsets alone. Null keeps the
	 * current target and records its position as the offset; with no target it does nothing.
	 */
	public void attach(Entity target) {
		if (target != null) {
			this.target = target;
		} else if (this.target != null) {
			offsetX = this.target.getX();
			offsetY = this.target.getY();
			offsetZ = this.target.getZ();
		}
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Zeroes the offsets but leaves the render position unchanged until reset is called.
	 */
	public void setOrigin(float originX, float originY, float originZ) {
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.offsetX = 0;
		this.offsetY = 0;
		this.offsetZ = 0;
	}

	public Entity getTarget() {
		return target;
	}

	@Override
	public Player clone()
	{
		// The constructor treats the render position as the origin, so the real origin is copied
		// over afterwards. The target is duplicated through copy(), which returns the same object
		// for the debris entities.
		Player newp = new Player(renderX, renderY, renderZ, width, height, depth);
		newp.originX = originX;
		newp.originY = originY;
		newp.originZ = originZ;
		newp.renderX = renderX;
		newp.renderY = renderY;
		newp.renderZ = renderZ;
		if (target != null)
			newp.target = target.copy();
		newp.offsetX = offsetX;
		newp.offsetY = offsetY;
		newp.offsetZ = offsetZ;
		newp.lookTo = lookTo;
		return newp;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getOffsetZ() {
		return offsetZ;
	}

	public float getRenderX() {
		return renderX;
	}

	public float getRenderY() {
		return renderY;
	}

	public float getRenderZ() {
		return renderZ;
	}

	public void reset() {
		renderX = originX;
		renderY = originY;
		renderZ = originZ;
		offsetX = 0;
		offsetY = 0;
		offsetZ = 0;
	}
}
