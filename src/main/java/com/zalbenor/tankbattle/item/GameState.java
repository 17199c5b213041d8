/*
 * Holds the whole mutable world for one game: player, stage, camera view, shells, messages, score,
 * and a Vector per kind of object. The getters hand out the live Vectors, so callers add to,
 * iterate and remove from the same lists everything else reads. Armories call spawnTank to take a
 * destroyed tank from the tank list and revive it at their spot. The remove methods take whole
 * collections, so expired objects can be gathered during a pass and dropped afterwards.
 */
package com.zalbenor.tankbattle.item;

import java.util.Collection;
import java.util.Vector;

public class GameState {

	private Player player;
	private Snapshot stage;
	private Tank currentTank;
	private float viewX, viewY;

	private Shell nextShell;
	private Shell currentShell;

	private String message;
	private String caption;
	private String tip;

	/**
	 * spawnTank revives tanks from this list, but only ones that are destroyed and not alive.
	 */
	private Vector<Tank> tanks = new Vector<Tank>();
	private Vector<Shell2> bullets = new Vector<Shell2>();
	private Vector<Fuse> fuses = new Vector<Fuse>();
	private Vector<Attachment> attachments = new Vector<Attachment>();
	private Vector<TankDebris> tankDebris = new Vector<TankDebris>();
	private Vector<PolygonDebris> polygonDebris = new Vector<PolygonDebris>();
	private Vector<ShellFragment> shellFragments = new Vector<ShellFragment>();
	private Vector<Box> walls = new Vector<Box>();
	private Vector<SpinningBox> rivers = new Vector<SpinningBox>();
	private Vector<WoodBlock> woodBlocks = new Vector<WoodBlock>();
	private Vector<Turret> turrets = new Vector<Turret>();
	private Vector<Armory> armories = new Vector<Armory>();

	private Vector<Bomb> bombs = new Vector<Bomb>();
	private int score = 0;
	private boolean ended = false;

	public Vector<Armory> getArmories() {
		return armories;
	}

	public void setViewY(float viewY) {
		this.viewY = viewY;
	}

	/**
	 * Synchronized so that concurrent additions do not lose updates in the read-modify-write.
	 */
	public synchronized void addScore(int score) {
		this.score += score;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void addArmory(Armory armory) {
		armories.add(armory);
	}

	public void addBomb(Bomb bomb) {
		bombs.add(bomb);
	}

	public void addFuse(Fuse fuse) {
		fuses.add(fuse);
	}

	public void setCurrentShell(Shell shell) {
		this.currentShell = shell;
	}

	public void addShellFragment(ShellFragment fragment) {
		shellFragments.add(fragment);
	}

	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
	}

	public void addTurret(Turret turret) {
		turrets.add(turret);
	}

	public void addRiver(SpinningBox river) {
		rivers.add(river);
	}

	public void addBullet(Shell2 bullet) {
		bullets.add(bullet);
	}

	public void addTank(Tank tank) {
		tanks.add(tank);
	}

	public void setStage(Snapshot stage) {
		this.stage = stage;
	}

	public void addWall(Box wall) {
		walls.add(wall);
	}

	public void addWoodBlock(WoodBlock woodBlock) {
		woodBlocks.add(woodBlock);
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Appends every element and keeps duplicates, since a Vector does not check for them.
	 */
	public void addPolygonDebris(Collection<PolygonDebris> debris) {
		polygonDebris.addAll(debris);
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
	}

	/**
	 * True once the engine has ended the round on this state.
	 */
	public boolean isEnded() {
		return ended;
	}

	/**
	 * Revives the first tank in list order that is both destroyed and not alive. The tank is
	 * placed at the armory, given a heading from the armory's angle less a fixed offset, aimed
	 * along its new angle, and revived. Because the method is synchronized, two calls cannot pick
	 * the same tank. It returns null when no tank qualifies, and the calling armory then retries
	 * on its next update.
	 */
	public synchronized Tank spawnTank(Armory armory) {
		for (Tank tank : getTanks()) {
			if (tank.isDestroyed() && !tank.isAlive()) {
				tank.setPosition(armory.getX(), armory.getY(), armory.getZ());
				tank.setHeading(armory.getAngle() - 1.5707963267948966);
				tank.aimAt(tank.getAngle());
				tank.revive();
				return tank;
			}
		}
		return null;
	}

	public Vector<Bomb> getBombs() {
		return bombs;
	}

	public void setViewX(float viewX) {
		this.viewX = viewX;
	}

	public void removeBomb(Bomb bomb) {
		bombs.remove(bomb);
	}

	public void setNextShell(Shell nextShell) {
		this.nextShell = nextShell;
	}

	public void setCurrentTank(Tank currentTank) {
		this.currentTank = currentTank;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void addTankDebris(Collection<TankDebris> debris) {
		tankDebris.addAll(debris);
	}

	public Shell getCurrentShell() {
		return currentShell;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * removeAll drops every occurrence of each listed fuse. Gathering them first avoids changing
	 * the Vector while it is being iterated, which its iterator rejects.
	 */
	public void removeFuses(Collection<Fuse> fuses) {
		this.fuses.removeAll(fuses);
	}

	public Vector<Tank> getTanks() {
		return tanks;
	}

	public void removeShellFragments(Collection<ShellFragment> shellFragments) {
		this.shellFragments.removeAll(shellFragments);
	}

	public Vector<ShellFragment> getShellFragments() {
		return shellFragments;
	}

	public void removeAttachments(Collection<Attachment> attachments) {
		this.attachments.removeAll(attachments);
	}

	public Vector<Fuse> getFuses() {
		return fuses;
	}

	public void removePolygonDebris(Collection<PolygonDebris> debris) {
		polygonDebris.removeAll(debris);
	}

	public String getCaption() {
		return caption;
	}

	public void removeBullets(Collection<Shell2> bullets) {
		this.bullets.removeAll(bullets);
	}

	public Vector<Turret> getTurrets() {
		return turrets;
	}

	public void removeTankDebris(Collection<TankDebris> debris) {
		tankDebris.removeAll(debris);
	}

	public Vector<Attachment> getAttachments() {
		return attachments;
	}

	public String getMessage() {
		return message;
	}

	public Vector<PolygonDebris> getPolygonDebris() {
		return polygonDebris;
	}

	public Shell getNextShell() {
		return nextShell;
	}

	public Tank getCurrentTank() {
		return currentTank;
	}

	public Player getPlayer() {
		return player;
	}

	public Vector<SpinningBox> getRivers() {
		return rivers;
	}

	public float getViewY() {
		return viewY;
	}

	public float getViewX() {
		return viewX;
	}

	public int getScore() {
		return score;
	}

	public Vector<Shell2> getBullets() {
		return bullets;
	}

	public Vector<TankDebris> getTankDebris() {
		return tankDebris;
	}

	public Snapshot getStage() {
		return stage;
	}

	public String getTip() {
		return tip;
	}

	public Vector<Box> getWalls() {
		return walls;
	}

	public Vector<WoodBlock> getWoodBlocks() {
		return woodBlocks;
	}
	
}
