package com.zalbenor.tankbattle.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zalbenor.tankbattle.R;
import com.zalbenor.tankbattle.engine.BlockEngine;
import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.engine.collision.GeometryUtils;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Attachment;
import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.Entity;
import com.zalbenor.tankbattle.item.Fuse;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Player;
import com.zalbenor.tankbattle.item.PolygonDebris;
import com.zalbenor.tankbattle.item.Shell;
import com.zalbenor.tankbattle.item.Shell2;
import com.zalbenor.tankbattle.item.Snapshot;
import com.zalbenor.tankbattle.item.SpinningBox;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.TankDebris;
import com.zalbenor.tankbattle.item.Turret;
import com.zalbenor.tankbattle.item.WoodBlock;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the engine's GameState. updateFrame (engine thread) takes a snapshot: the eye, the view
 * and light matrices and copies of the entity lists. onDrawFrame (GL thread) draws the latest
 * snapshot twice through the RendererFactory's drawables, as ShadowShader lays it out: first the
 * depth seen from the light (the level's stage) into the shadow map, then lit from the eye, with
 * the sky, the laser beams and the explosions through their own programs.
 */
public class OpenGLRender implements GLSurfaceView.Renderer {

	public enum LookToType { FROM_PLAYER }

	// ShadowShader's shadow lookup assumes a 2048x2048 depth texture.
	private static final int SHADOW_SIZE = 2048;
	private static final float SKY_RADIUS = 150f;

	/**
	 * One snapshot of the world; it is not changed once updateFrame has published it.
	 */
	private static class Frame {
		GameState state;
		Tank playerTank;
		Shell target, home;
		Vector<Tank> tanks;
		Vector<Shell2> bullets;
		Vector<Bomb> bombs;
		Vector<Armory> armories;
		Vector<Turret> turrets;
		Vector<WoodBlock> woodBlocks;
		Vector<PolygonDebris> polygonDebris;
		Vector<TankDebris> tankDebris;
		Vector<Attachment> lasers;
		Vector<Fuse> fuses;
		float[] eye, light;
		float[] view = new float[16], lightView = new float[16], lightProjection = new float[16];
	}

	private Context context;
	private LookToType lookToType;
	private RendererFactory factory;
	private BlockEngine engine = null;
	private volatile Frame frame = null;
	private volatile float[] projection = new float[16];
	private volatile int width = 0, height = 0;

	private ShadowShader shadowShader = new ShadowShader();
	private FogTextureShader skyShader = new FogTextureShader();
	private FogShaderProgram laserShader = new FogShaderProgram();
	private ParticleShaderProgram particleShader = new ParticleShaderProgram();
	private int[] frameBuffer = new int[1], depthTexture = new int[1];

	// Used on the GL thread only. Ground, walls and rivers belong to the level in builtState.
	private Drawable2 playerTank, enemyTank, shell, bomb, armory, laserCannon, woodBlock, targetFlag, homeFlag;
	private Drawable2 redLaser, greenLaser, explode, sky, ground;
	private Drawable2[] polygonDebris, ownerDebris, enemyDebris;
	private Vector<Drawable2> walls = new Vector<Drawable2>();
	private GameState builtState = null;

	public OpenGLRender(Context context, LookToType lookToType, RendererFactory factory) {
		this.context = context;
		this.lookToType = lookToType;
		this.factory = factory;
	}

	public void setBlockEngine(BlockEngine engine) {
		this.engine = engine;
		updateFrame();
	}

	public void updateFrame() {
		GameState state = engine.getGameState();
		if (state == null) return;
		Frame f = new Frame();
		f.state = state;
		// getTanks holds the enemies; the player's tank is told by identity, as Tank.isEnemy() is
		// true for the enemies.
		f.playerTank = state.getCurrentTank();
		f.tanks = new Vector<Tank>(state.getTanks());
		if (!f.tanks.contains(f.playerTank)) f.tanks.add(f.playerTank);
		f.target = state.getCurrentShell();
		f.home = state.getNextShell();
		f.bullets = new Vector<Shell2>(state.getBullets());
		f.bombs = new Vector<Bomb>(state.getBombs());
		f.armories = new Vector<Armory>(state.getArmories());
		f.turrets = new Vector<Turret>(state.getTurrets());
		f.woodBlocks = new Vector<WoodBlock>(state.getWoodBlocks());
		f.polygonDebris = new Vector<PolygonDebris>(state.getPolygonDebris());
		f.tankDebris = new Vector<TankDebris>(state.getTankDebris());
		f.lasers = new Vector<Attachment>(state.getAttachments());
		f.fuses = new Vector<Fuse>(state.getFuses());

		// The eye is the player's render position, behind the player's tank.
		Player player = state.getPlayer();
		Tank tank = f.playerTank;
		f.eye = new float[] {player.getRenderX(), player.getRenderY(), player.getRenderZ()};
		float[] centre;
		switch (player.getLookTo()) {
			case LOOK_POSITION:
				// The spot that attach(null) kept.
				centre = new float[] {player.getOffsetX(), player.getOffsetY(), player.getOffsetZ()};
				break;
			case LOOK_DIRECTION:
				// Level, along the turret.
				double angle = tank.getAngle() + tank.getTurretAngle();
				centre = new float[] {f.eye[0] + (float) Math.cos(angle), f.eye[1], f.eye[2] + (float) Math.sin(angle)};
				break;
			default:
				// LOOK_TARGET: at the player's tank, turret high.
				centre = new float[] {tank.getX(), tank.getY() + tank.getTurretHeight(), tank.getZ()};
				break;
		}
		Matrix.setLookAtM(f.view, 0, f.eye[0], f.eye[1], f.eye[2], centre[0], centre[1], centre[2], 0f, 1f, 0f);

		// The light sits at the stage and looks down on the field's centre.
		Snapshot stage = state.getStage();
		f.light = new float[] {stage.getX(), stage.getY(), stage.getZ()};
		Matrix.setLookAtM(f.lightView, 0, f.light[0], f.light[1], f.light[2], 0f, 0f, 0f, 0f, 0f, -1f);
		float half = Math.max(state.getViewX(), state.getViewY()) / 2;
		Matrix.orthoM(f.lightProjection, 0, -half, half, -half, half, 1f, stage.getY() + half);
		frame = f;
	}

	/**
	 * The eye on the ground plane: x and z.
	 */
	public GeometryUtils.Point2 getViewPosition() {
		Frame f = frame;
		return f == null ? new GeometryUtils.Point2(0, 0) : new GeometryUtils.Point2(f.eye[0], f.eye[2]);
	}

	/**
	 * Projects a world point onto the view in pixels. depth is the normalised depth: below 1 in
	 * front of the eye (up to the far plane), and 1 for a point behind it, which is not projected.
	 */
	public BlockEngineInterface.HitResult toScreenPoint(float x, float y, float z) {
		BlockEngineInterface.HitResult result = new BlockEngineInterface.HitResult();
		result.depth = 1f;
		Frame f = frame;
		if (f == null) return result;
		float[] eyeSpace = new float[4], clip = new float[4];
		Matrix.multiplyMV(eyeSpace, 0, f.view, 0, new float[] {x, y, z, 1f}, 0);
		Matrix.multiplyMV(clip, 0, projection, 0, eyeSpace, 0);
		if (clip[3] > 0) {
			result.screenX = (clip[0] / clip[3] + 1f) / 2f * width;
			result.screenY = (1f - clip[1] / clip[3]) / 2f * height;
			result.depth = clip[2] / clip[3];
		}
		return result;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		shadowShader.onSurfaceCreated(gl, config);
		skyShader.onSurfaceCreated(gl, config);
		laserShader.onSurfaceCreated(gl, config);
		particleShader.onSurfaceCreated(gl, config);

		// The shadow map: a depth texture, the only attachment of its frame buffer.
		GLES20.glGenTextures(1, depthTexture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTexture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_DEPTH_COMPONENT, SHADOW_SIZE, SHADOW_SIZE, 0,
				GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_INT, null);
		GLES20.glGenFramebuffers(1, frameBuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, depthTexture[0], 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		// The tanks come first: the debris below reuse the bitmaps that they decode.
		playerTank = factory.createOwnerTankRenderer(gl, context, shadowShader);
		enemyTank = factory.createEnemyTankRenderer(gl, context, shadowShader);
		shell = factory.createShellRenderer(gl, context, shadowShader);
		bomb = factory.createBombRenderer(gl, context, shadowShader);
		armory = factory.createArmoryRenderer(gl, context, shadowShader);
		laserCannon = factory.createLaserCannonRenderer(gl, context, shadowShader);
		woodBlock = factory.createWoodBlockRenderer(gl, context, shadowShader);
		targetFlag = factory.createEnemyFlagRenderer(gl, context, shadowShader);
		homeFlag = factory.createOwnerFlagRenderer(gl, context, shadowShader);
		redLaser = factory.createRedLaserRenderer(gl, context, laserShader);
		greenLaser = factory.createGreenLaserRenderer(gl, context, laserShader);
		explode = factory.createExplodeRenderer(gl, context, particleShader);
		sky = factory.createSkyRenderer(gl, context, SKY_RADIUS, skyShader);
		polygonDebris = new Drawable2[PolygonDebris.DebrisType.values().length];
		polygonDebris[PolygonDebris.DebrisType.BOMB.ordinal()] = factory.createBombDebrisRenderer(gl, context, shadowShader);
		polygonDebris[PolygonDebris.DebrisType.WOOD.ordinal()] = factory.createWoodDebrisRenderer(gl, context, shadowShader);
		polygonDebris[PolygonDebris.DebrisType.ARMORY.ordinal()] = factory.createArmoryDebrisRenderer(gl, context, shadowShader);
		polygonDebris[PolygonDebris.DebrisType.LASERCANNON.ordinal()] = factory.createLaserCannonDebrisRenderer(gl, context, shadowShader);
		ownerDebris = new Drawable2[TankDebris.DebrisType.values().length];
		enemyDebris = new Drawable2[TankDebris.DebrisType.values().length];
		for (TankDebris.DebrisType type : TankDebris.DebrisType.values()) {
			ownerDebris[type.ordinal()] = factory.createOwnerDebrisRenderer(gl, context, type, shadowShader);
			enemyDebris[type.ordinal()] = factory.createEnemyDebrisRenderer(gl, context, type, shadowShader);
		}
		builtState = null;

		GLES20.glClearColor(0.8f, 0.9f, 1.0f, 1.0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		float[] p = new float[16];
		Matrix.perspectiveM(p, 0, 45f, (float) width / height, 1f, 400f);
		projection = p;
		this.width = width;
		this.height = height;
		shadowShader.onSurfaceChanged(gl, width, height);
		skyShader.onSurfaceChanged(gl, width, height);
		laserShader.onSurfaceChanged(gl, width, height);
		particleShader.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Frame f = frame;
		if (f == null) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			return;
		}
		if (f.state != builtState) buildLevel(gl, f.state);

		// Shadow pass: depth seen from the light, through the simple program.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
		GLES20.glViewport(0, 0, SHADOW_SIZE, SHADOW_SIZE);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		shadowShader.bindSimple(gl);
		shadowShader.update(gl, f.lightProjection, f.lightView);
		drawLit(gl, f, true);
		shadowShader.unbind(gl);

		// Lit pass from the eye.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		float[] p = projection;
		Geometry.Point3 camera = new Geometry.Point3(f.eye[0], f.eye[1], f.eye[2]);
		Vector<Geometry.Vector3> lights = new Vector<Geometry.Vector3>();
		lights.add(new Geometry.Vector3(f.light[0], f.light[1], f.light[2]));

		skyShader.bind(gl);
		skyShader.setScene(gl, depthTexture[0], p, f.lightProjection, f.view, f.lightView, camera, lights);
		sky.drawAtPosition(gl);
		skyShader.unbind(gl);

		shadowShader.bind(gl);
		shadowShader.setScene(gl, depthTexture[0], p, f.lightProjection, f.view, f.lightView, camera, lights);
		drawLit(gl, f, false);
		shadowShader.unbind(gl);

		// Laser beams and explosions are see-through. Beams of turrets and enemy tanks
		// (isAnchorActive) are red, the player's own green.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		laserShader.bind(gl);
		laserShader.setScene(gl, depthTexture[0], p, f.lightProjection, f.view, f.lightView, camera, lights);
		for (Attachment laser : f.lasers) draw(gl, laser.isAnchorActive() ? redLaser : greenLaser, laser, false);
		laserShader.unbind(gl);
		particleShader.bind(gl);
		particleShader.setScene(gl, depthTexture[0], p, f.lightProjection, f.view, f.lightView, camera, lights);
		for (Fuse fuse : f.fuses) draw(gl, explode, fuse, false);
		particleShader.unbind(gl);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Builds what belongs to one level: its ground, walls and rivers. The walls take the level's
	 * WALL_TEXTURE asset, or the bundled armory base texture when it names none; the rivers take
	 * the bundled sky texture.
	 */
	private void buildLevel(GL10 gl, GameState state) {
		factory.reset();
		ground = factory.createGroundRenderer(gl, context, state, state.getViewX(), state.getViewY(), shadowShader);
		Bitmap wallBitmap = null;
		try {
			if (state.getTip() != null) wallBitmap = BitmapFactory.decodeStream(context.getAssets().open(state.getTip()));
		} catch (IOException e) {
		}
		if (wallBitmap == null) wallBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.armory_base);
		Bitmap riverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sky);
		walls.clear();
		for (Box box : state.getWalls()) walls.add(new WallRenderer(box, wallBitmap));
		for (SpinningBox river : state.getRivers()) walls.add(new WaterRenderer(river, riverBitmap));
		for (Drawable2 wall : walls) {
			wall.setRenderer(shadowShader);
			wall.loadTexture(gl);
		}
		builtState = state;
	}

	/**
	 * Everything drawn through the ShadowShader: its depth in the shadow pass, lit otherwise.
	 */
	private void drawLit(GL10 gl, Frame f, boolean shadowPass) {
		for (Tank tank : f.tanks) draw(gl, tank == f.playerTank ? playerTank : enemyTank, tank, shadowPass);
		for (Shell2 bullet : f.bullets) draw(gl, shell, bullet, shadowPass);
		for (Bomb item : f.bombs) draw(gl, bomb, item, shadowPass);
		for (Armory item : f.armories) draw(gl, armory, item, shadowPass);
		for (Turret item : f.turrets) draw(gl, laserCannon, item, shadowPass);
		for (WoodBlock item : f.woodBlocks) draw(gl, woodBlock, item, shadowPass);
		for (PolygonDebris item : f.polygonDebris) draw(gl, polygonDebris[item.getType().ordinal()], item, shadowPass);
		// isSmoking is the exploded tank's isEnemy(), true for the enemies.
		for (TankDebris item : f.tankDebris) draw(gl, (item.isSmoking() ? enemyDebris : ownerDebris)[item.getType().ordinal()], item, shadowPass);
		if (f.target != null) draw(gl, targetFlag, f.target, shadowPass);
		if (f.home != null) draw(gl, homeFlag, f.home, shadowPass);
		for (Drawable2 wall : walls) draw(gl, wall, null, shadowPass);
		draw(gl, ground, null, shadowPass);
	}

	/**
	 * The factory's drawables are shared, so each entity is set on one just before it is drawn.
	 */
	private void draw(GL10 gl, Drawable2 drawable, Entity item, boolean shadowPass) {
		if (item != null) drawable.setItem(item);
		if (shadowPass) drawable.drawWithRenderer(gl);
		else drawable.drawAtPosition(gl);
	}
}
