package com.zalbenor.tankbattle.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;
import com.zalbenor.tankbattle.builder.LevelBuilder;
import com.zalbenor.tankbattle.engine.BlockEngine;
import com.zalbenor.tankbattle.engine.BlockEngineInterface;
import com.zalbenor.tankbattle.gift.GiftLaser;
import com.zalbenor.tankbattle.gift.GiftMult;
import com.zalbenor.tankbattle.item.Armory;
import com.zalbenor.tankbattle.item.Bomb;
import com.zalbenor.tankbattle.item.Box;
import com.zalbenor.tankbattle.item.Fuse;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.Shell;
import com.zalbenor.tankbattle.item.SpinningBox;
import com.zalbenor.tankbattle.item.Tank;
import com.zalbenor.tankbattle.item.Turret;
import com.zalbenor.tankbattle.item.WoodBlock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * The 3D screen's renderer, joined as MainActivity joins it: the level builder's model factory,
 * an engine holding the level, the engine's scene reset before a round. GLSurfaceView runs no GL
 * thread here, so the test calls the GL callbacks itself (GLES20 calls do nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenGLRenderTest {
	private static final int WIDTH = 800, HEIGHT = 480;

	private Context context;
	private LevelBuilder builder;
	private BlockEngine engine;
	private OpenGLRender renderer;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		builder = new LevelBuilder();
		engine = new BlockEngine();
		renderer = new OpenGLRender(context, OpenGLRender.LookToType.FROM_PLAYER, builder.getModelFactory());
	}

	private void play(GameState state) {
		engine.setGameState(state);
		engine.resetScene();
		renderer.setBlockEngine(engine);
	}

	@Test
	public void drawsEveryKindOfObject() throws Exception {
		// The built-in level names no GROUND_TEXTURE: its ground takes the bundled texture.
		GameState state = builder.createLevelByName("Tank");
		play(state);
		Tank player = state.getCurrentTank();
		Tank enemy = state.getTanks().get(0);

		state.addBullet(player.fire());
		state.addBullet(enemy.fire());
		state.addBullet(new GiftMult(context, 20).spawnMissile(player, state));
		Bomb bomb = new Bomb();
		bomb.setX(10);
		state.addBomb(bomb);
		Armory armory = new Armory(20, 0, 20, 5, 0);
		state.addArmory(armory);
		Turret turret = new Turret(-20, 0, 20, 3, 0);
		state.addTurret(turret);
		// A turret's beam (red) and the player's laser (green).
		state.addAttachment(turret.fire(state, 5f));
		new GiftLaser(context, 20).apply(state);
		WoodBlock wood = new WoodBlock(0, 0, 20, 5, 5, 1);
		state.addWoodBlock(wood);
		state.setNextShell(new Shell(0, 0, 50, 0));
		state.addRiver(new SpinningBox(30, 0, -30, 40, 5, 0.01f, 30, 5));
		state.addPolygonDebris(bomb.createBombDebris());
		state.addPolygonDebris(armory.createArmoryDebris());
		state.addPolygonDebris(turret.explode());
		state.addPolygonDebris(new WoodBlock(0, 0, -20, 5, 5, 1).explode());
		state.addTankDebris(enemy.explode());
		state.addTankDebris(player.explode());
		Fuse fuse = new Fuse();
		fuse.setPosition(5, 1, 5);
		state.addFuse(fuse);
		// The built-in level holds the walls and the TARGET flag.
		assertNotNull(state.getCurrentShell());

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		renderer.updateFrame();
		renderer.onDrawFrame(null);

		// A level file: its ground is the GROUND_TEXTURE asset it names.
		AlbumLevelCreater.getInstance().loadAllSeries(context);
		play(builder.createLevel(context, AlbumLevelCreater.getInstance().getBundle(0)));
		renderer.updateFrame();
		renderer.onDrawFrame(null);
	}

	@Test
	public void aDebrisPieceHasFourFacesAndAWallANormalForEveryPosition() throws Exception {
		TetrahedronMesh piece = new TetrahedronMesh(new TetrahedronMesh.Vector3(0, 0, 0), new TetrahedronMesh.Vector3(1, 0, 0),
				new TetrahedronMesh.Vector3(0, 1, 0), new TetrahedronMesh.Vector3(0, 0, 1), null);
		Set<Set<List<Float>>> faces = new HashSet<>();
		for (int t = 0; t < 4; t++) {
			Set<List<Float>> corners = new HashSet<>();
			for (int c = 0; c < 9; c += 3) {
				int i = t * 9 + c;
				corners.add(Arrays.asList(piece.vertices.get(i), piece.vertices.get(i + 1), piece.vertices.get(i + 2)));
			}
			faces.add(corners);
		}
		assertEquals(4, faces.size());

		// The wall's front, side and top meshes, as OpenGLRender makes them for a level's walls.
		WallRenderer wall = new WallRenderer(new Box(0, 0, 0, 5, 1, 5, 0, 2), null);
		int meshes = 0;
		for (Field field : WallRenderer.class.getDeclaredFields()) {
			if (field.getType() != TexturedMesh2.class) continue;
			field.setAccessible(true);
			TexturedMesh2 mesh = (TexturedMesh2) field.get(wall);
			assertEquals(mesh.vertices.capacity(), mesh.normals.capacity());
			meshes++;
		}
		assertEquals(3, meshes);
	}

	@Test
	public void aSphereEndsAtItsSouthPoleAndAFlagGivesEachVertexOneNormal() throws Exception {
		// A shell's sphere: the texture runs from 0 at the north pole to 1 at the south pole.
		SphereMesh sphere = new SphereMesh(1, 9, null);
		Field uvs = SphereMesh.class.getDeclaredField("uvBuffers");
		uvs.setAccessible(true);
		for (Object band : (List<?>) uvs.get(sphere)) {
			FloatBuffer v = (FloatBuffer) band;
			for (int i = 1; i < v.capacity(); i += 2) assertTrue(v.get(i) <= 1);
		}

		// A flag's cloth, both sheets: a vertex carries the same normal in every triangle.
		WaveSurfaceRenderer flag = new WaveSurfaceRenderer(null, null);
		flag.drawAtPosition(null);
		Map<List<Float>, List<Float>> normals = new HashMap<>();
		for (String sheet : new String[] {"upperSurface", "lowerSurface"}) {
			Field field = WaveSurfaceRenderer.class.getDeclaredField(sheet);
			field.setAccessible(true);
			TriangleMesh mesh = (TriangleMesh) field.get(flag);
			for (int i = 0; i < mesh.vertices.capacity(); i += 3) {
				List<Float> normal = Arrays.asList(mesh.normals.get(i), mesh.normals.get(i + 1), mesh.normals.get(i + 2));
				List<Float> before = normals.put(Arrays.asList(mesh.vertices.get(i), mesh.vertices.get(i + 1), mesh.vertices.get(i + 2)), normal);
				if (before != null) assertEquals(before, normal);
			}
		}
	}

	@Test
	public void theDepthPassTurnsAFlagAsTheLitPassAndAnArmoryModelDrawsWithoutAnArmory() {
		List<float[]> lit = new ArrayList<>(), shadow = new ArrayList<>();
		ShadowShader recorder = new ShadowShader() {
			@Override
			public void draw(GL10 gl, float[] matrix) { lit.add(matrix.clone()); }

			@Override
			public void renderMatrix(GL10 gl, float[] matrix) { shadow.add(matrix.clone()); }
		};
		// The TARGET flag, turned 30 degrees: the depth pass draws it where the lit pass does.
		WaveSurfaceRenderer flag = new WaveSurfaceRenderer(null, null);
		flag.setRenderer(recorder);
		flag.setItem(new Shell(10, 0, 20, 30));
		flag.drawAtPosition(null);
		flag.drawWithRenderer(null);
		assertEquals(lit.size(), shadow.size());
		for (int i = 0; i < lit.size(); i++) assertArrayEquals(lit.get(i), shadow.get(i), 1e-5f);

		// The armory model, before an armory is set and with another entity: all its parts are drawn.
		lit.clear();
		shadow.clear();
		ArmoryModel model = new ArmoryModel(new Bitmap[] {null}, null, null, null, null, null);
		model.setRenderer(recorder);
		model.drawAtPosition(null);
		model.setItem(new Bomb());
		model.drawWithRenderer(null);
		assertEquals(7, lit.size());
		assertEquals(7, shadow.size());
	}

	@Test
	public void theLitShaderClampsEverySpecularBaseBeforeItsPower() {
		// GLSL leaves pow() of a negative base undefined.
		String source = new ShadowShader().litVertexSource;
		assertTrue(source.contains("pow("));
		assertFalse(source.matches("(?s).*pow\\((?!max\\(0\\.0,).*"));
	}

	@Test
	public void projectsPointsInFrontIntoTheViewAndPointsBehindPastIt() {
		GameState state = builder.createLevelByName("Tank");
		play(state);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		Tank tank = state.getCurrentTank();

		// The camera looks at the player's tank, turret high: it is at the centre of the view.
		BlockEngineInterface.HitResult front = renderer.toScreenPoint(tank.getX(), tank.getY() + tank.getTurretHeight(), tank.getZ());
		assertEquals(WIDTH / 2f, front.screenX, 1f);
		assertEquals(HEIGHT / 2f, front.screenY, 1f);
		assertTrue(front.depth < 1);

		// Ten units behind the eye, along the line from the tank to the eye.
		float eyeX = state.getPlayer().getRenderX(), eyeZ = state.getPlayer().getRenderZ();
		float behindX = eyeX + (eyeX - tank.getX()) / 7 * 10, behindZ = eyeZ + (eyeZ - tank.getZ()) / 7 * 10;
		assertTrue(renderer.toScreenPoint(behindX, 3, behindZ).depth >= 1);
	}
}
