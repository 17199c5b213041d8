/*
 * Builds and caches the OpenGL renderers for each kind of object in a tank battle level, decoding
 * Android drawable resources (and, for the ground, an asset) into Bitmap fields only when they are
 * first needed. Each create method works in two steps: if its guard bitmap field is null it
 * decodes the bitmaps it needs, then it looks up its TextureType key. On a miss it constructs the
 * renderer, calls setRenderer with the given Renderable, calls loadTexture with the GL handle and
 * stores the result. Later calls for the same key return that same instance, so their Renderable
 * and size arguments have no effect. Several methods share bitmap fields, and the tank debris
 * methods read bitmaps that only the tank methods decode, so call order matters. reset forgets
 * only the ground, so the next level can load its own texture.
 */
package com.zalbenor.tankbattle.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalbenor.tankbattle.R;
import com.zalbenor.tankbattle.gl.AnimatedBlockRenderer;
import com.zalbenor.tankbattle.gl.Drawable2;
import com.zalbenor.tankbattle.gl.ExplodeModel;
import com.zalbenor.tankbattle.gl.ProjectileModel;
import com.zalbenor.tankbattle.gl.Renderable;
import com.zalbenor.tankbattle.gl.RendererFactory;
import com.zalbenor.tankbattle.gl.SpriteRenderer;
import com.zalbenor.tankbattle.gl.TankRenderer;
import com.zalbenor.tankbattle.gl.LaserCannonRenderer;
import com.zalbenor.tankbattle.gl.ShellRenderer;
import com.zalbenor.tankbattle.gl.TiledGroundRenderer;
import com.zalbenor.tankbattle.gl.TrackingSphere;
import com.zalbenor.tankbattle.gl.WaveSurfaceRenderer;
import com.zalbenor.tankbattle.gl.ArmoryModel;
import com.zalbenor.tankbattle.gl.debris.HeadDebrisModel;
import com.zalbenor.tankbattle.gl.debris.RollerDebrisModel;
import com.zalbenor.tankbattle.gl.debris.CylinderDebrisRenderer;
import com.zalbenor.tankbattle.gl.debris.PolygonDebrisRenderer;
import com.zalbenor.tankbattle.gl.debris.TankDebrisRenderer;
import com.zalbenor.tankbattle.item.GameState;
import com.zalbenor.tankbattle.item.TankDebris;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class TankResourceCreater implements RendererFactory {

	/**
	 * Each bitmap field stays null until a create method that needs it decodes it, and that null
	 * is what the method's guard tests.
	 */
	private Bitmap skyBitmap;
	private Bitmap laserCannonBitmap;
	private Bitmap laserCannonBarrelBitmap;

	/**
	 * Enemy tank parts are decoded together by createEnemyTankRenderer under the enemyHeadBitmap
	 * guard. createEnemyDebrisRenderer reads them without any guard.
	 */
	private Bitmap enemyCannonBitmap;
	private Bitmap enemyHeadBitmap;
	private Bitmap enemyTrackBitmap;
	private Bitmap enemyBodyBitmap;
	private Bitmap enemyWheelBitmap;
	private Bitmap explodeBitmap;
	/**
	 * Owner tank parts are decoded together by createOwnerTankRenderer under the ownerHeadBitmap
	 * guard. The wheel and track come from the same drawables as the enemy ones but are decoded
	 * into their own Bitmaps.
	 */
	private Bitmap ownerTrackBitmap;
	private Bitmap ownerWheelBitmap;
	private Bitmap ownerCannonBitmap;
	private Bitmap ownerBodyBitmap;
	private Bitmap ownerHeadBitmap;
	/**
	 * armoryLidBitmap and armoryBaseBitmap are filled along with the other armory fields whenever
	 * armoryBitmaps is null.
	 */
	private Bitmap armoryLidBitmap;
	private Bitmap armoryBaseBitmap;
	/**
	 * Three wood frames, wood_0 to wood_2. The wall renderer takes all of them, and wood debris
	 * takes only index 0.
	 */
	private Bitmap[] woodBitmaps;
	private Bitmap shellBitmap;
	private Bitmap greenLaserBitmap;
	private Bitmap redLaserBitmap;
	/**
	 * Decoded from the laser_cannon drawable, the same image as laserCannonBitmap, but in a
	 * separate decode by each flag method.
	 */
	private Bitmap flagPoleBitmap;
	private Bitmap enemyFlagBitmap;
	private Bitmap ownerFlagBitmap;
	private Bitmap bombBitmap;
	/**
	 * Five armory faces, armory_0 to armory_4, all passed to ArmoryModel. Armory debris uses only
	 * index 0.
	 */
	private Bitmap[] armoryBitmaps;
	private Bitmap armoryRightBitmap;
	private Bitmap armoryTopBitmap;
	private Bitmap armoryLeftBitmap;
	/**
	 * One cache key per renderer. Whole objects and their debris have separate keys, so for
	 * example BOMB and DEBRIS_BOMB share bombBitmap yet hold two distinct renderers. Owner and
	 * enemy tank parts are also kept apart.
	 */
	private enum TextureType {
		OWNER_TANK,
		ENEMY_TANK,
		SKY,
		GROUND,
		ARMORY,
		WOOD_WALL,
		SHELL,
		BOMB,
		EXPLODE,
		LASER_GREEN,
		LASER_RED,
		LASERCANNON,
		ENEMY_FLAG,
		OWNER_FLAG,

		DEBRIS_BOMB,
		DEBRIS_WOOD,
		DEBRIS_ARMORY,
		DEBRIS_LASERCANNON,

		DEBRIS_OWNER_HEAD,
		DEBRIS_OWNER_BODY,
		DEBRIS_OWNER_CANNON,
		DEBRIS_OWNER_ROLLER,

		DEBRIS_ENEMY_HEAD,
		DEBRIS_ENEMY_BODY,
		DEBRIS_ENEMY_CANNON,
		DEBRIS_ENEMY_ROLLER
	}

	/**
	 * Holds only non-null renderers that have already had setRenderer and loadTexture called. Entries
	 * stay until reset, which removes only GROUND.
	 */
	private HashMap<TextureType, Drawable2> textureCache = new HashMap<TextureType, Drawable2>();

	/**
	 * Returns null on a miss, and each caller takes that as the signal to build, set up and store
	 * a new renderer.
	 */
	private Drawable2 getCachedTexture(TextureType type) {
		if (textureCache.containsKey(type)) {
			return textureCache.get(type);
		}
		return null;
	}

	@Override
	public Drawable2 createEnemyTankRenderer(GL10 gl,Context context,Renderable it) {
		// enemyHeadBitmap alone guards all five decodes. BitmapFactory.decodeResource returns null
		// when a resource cannot be decoded, so if the head decode yields null, every enemy part
		// is decoded again on the next call.
		if (enemyHeadBitmap == null) {
			// One default Options object is reused for every decode in this block, and most decode
			// blocks below follow the same pattern.
			BitmapFactory.Options options = new BitmapFactory.Options();
			enemyCannonBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.enemy_cannon, options);
			enemyHeadBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.enemy_head, options);
			enemyBodyBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.enemy_body, options);
			enemyWheelBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wheel, options);
			enemyTrackBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.track, options);

		}

		// The cache lookup runs after the decode block. On a hit nothing is constructed and the
		// Renderable it is ignored, so the first caller's Renderable stays attached.
		Drawable2 renderer = getCachedTexture(TextureType.ENEMY_TANK);
		if (renderer == null) {
			// The constructor takes the parts in the order head, cannon, body, wheel, track, which
			// differs from the decode order above.
			renderer = new TankRenderer(enemyHeadBitmap, enemyCannonBitmap,
					enemyBodyBitmap, enemyWheelBitmap, enemyTrackBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.ENEMY_TANK, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createArmoryDebrisRenderer(GL10 gl,Context context,Renderable it) {
		// Same guard and decodes as createArmoryRenderer. Whichever method runs first
		// fills all armory fields for both.
		if (armoryBitmaps == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			armoryBitmaps = new Bitmap[] {
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_0, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_1, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_2, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_3, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_4, options) };

			armoryTopBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_top, options);
			armoryLidBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_lid, options);
			armoryLeftBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_left, options);
			armoryRightBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_right, options);
			armoryBaseBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_base, options);
		}

		Drawable2 renderer = getCachedTexture(TextureType.DEBRIS_ARMORY);
		if (renderer == null) {
			// Armory debris is textured with the first armory face only.
			renderer = new PolygonDebrisRenderer(0.4f, armoryBitmaps[0]);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.DEBRIS_ARMORY, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createShellRenderer(GL10 gl,Context context, Renderable it) {
		if (shellBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			shellBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.shell, options);
		}

		Drawable2 renderer = getCachedTexture(TextureType.SHELL);
		if (renderer == null) {
			// ShellRenderer is given only the shell bitmap.
			renderer = new ShellRenderer(shellBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);
			// reset never removes this entry, so the shell renderer and its first Renderable last
			// as long as this factory.
			textureCache.put(TextureType.SHELL, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createBombDebrisRenderer(GL10 gl,Context context, Renderable it) {
		// bombBitmap is shared with createBombRenderer, which decodes it under the same guard.
		if (bombBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			bombBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bomb, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.DEBRIS_BOMB);
		if (renderer == null) {
			// Uses the same bitmap as the bomb projectile, but as a separate renderer cached under
			// DEBRIS_BOMB.
			renderer = new PolygonDebrisRenderer(0.2f, bombBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.DEBRIS_BOMB, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createGreenLaserRenderer(GL10 gl,Context context, Renderable it) {
		if (greenLaserBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			greenLaserBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.green_laser, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.LASER_GREEN);
		if (renderer == null) {
			// The green and red lasers both use SpriteRenderer and differ only in bitmap and cache
			// key.
			renderer = new SpriteRenderer(greenLaserBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.LASER_GREEN, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createRedLaserRenderer(GL10 gl,Context context, Renderable it) {
		if (redLaserBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			redLaserBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.red_laser, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.LASER_RED);
		if (renderer == null) {
			renderer = new SpriteRenderer(redLaserBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.LASER_RED, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createSkyRenderer(GL10 gl,Context context, float radius,
			Renderable it) {
		if (skyBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			skyBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.sky, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.SKY);
		if (renderer == null) {
			// radius is used only when the sphere is first built, so a later call with a different
			// radius still returns the first sphere. reset never removes SKY, so this holds across
			// levels too.
			renderer = new TrackingSphere(radius, 30, 0, 0, 0, skyBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);
			textureCache.put(TextureType.SKY, renderer);
		}
		return renderer;

	}

	@Override
	public Drawable2 createBombRenderer(GL10 gl,Context context, Renderable it) {
		// Shares both the bombBitmap field and its guard with createBombDebrisRenderer, so only
		// the first of the two to run does the decode.
		if (bombBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			bombBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bomb, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.BOMB);
		if (renderer == null) {
			// ProjectileModel is cached under BOMB, separately from the DEBRIS_BOMB polygon
			// debris.
			renderer = new ProjectileModel(bombBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);
			textureCache.put(TextureType.BOMB, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createWoodDebrisRenderer(GL10 gl,Context context, Renderable it) {
		// woodBitmaps is shared with createWoodBlockRenderer, and the first of the two to run
		// decodes all three.
		if (woodBitmaps == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			woodBitmaps = new Bitmap[] {
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.wood_0, options),

					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.wood_1, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.wood_2, options) };
		}
		Drawable2 renderer = getCachedTexture(TextureType.DEBRIS_WOOD);
		if (renderer == null) {
			// Debris uses only the first wood frame.
			renderer = new PolygonDebrisRenderer(0.2f, woodBitmaps[0]);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.DEBRIS_WOOD, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createOwnerTankRenderer(GL10 gl,Context context, Renderable it) {
		// ownerHeadBitmap guards all five owner decodes, just as enemyHeadBitmap does for the
		// enemy set.
		if (ownerHeadBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			ownerCannonBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.owner_cannon, options);
			ownerHeadBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.owner_head, options);
			ownerBodyBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.owner_body, options);
			ownerWheelBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wheel, options);
			ownerTrackBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.track, options);

		}
		Drawable2 renderer = getCachedTexture(TextureType.OWNER_TANK);
		if (renderer == null) {
			renderer = new TankRenderer(ownerHeadBitmap, ownerCannonBitmap,
					ownerBodyBitmap, ownerWheelBitmap, ownerTrackBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.OWNER_TANK, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createExplodeRenderer(GL10 gl,Context context, Renderable it) {
		if (explodeBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			explodeBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.explode, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.EXPLODE);
		if (renderer == null) {
			// Built once and cached, so every later explosion request returns this one
			// ExplodeModel.
			renderer = new ExplodeModel(1.5f, 10, explodeBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.EXPLODE, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createArmoryRenderer(GL10 gl,Context context, Renderable it) {
		// Same decode block as createArmoryDebrisRenderer. armoryBitmaps is the single guard for
		// all ten armory bitmaps, the five faces plus top, lid, left, right and base.
		if (armoryBitmaps == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			armoryBitmaps = new Bitmap[] {
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_0, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_1, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_2, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_3, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.armory_4, options) };

			armoryTopBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_top, options);
			armoryLidBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_lid, options);
			armoryLeftBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_left, options);
			armoryRightBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_right, options);
			armoryBaseBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.armory_base, options);

		}

		Drawable2 renderer = getCachedTexture(TextureType.ARMORY);
		if (renderer == null) {
			// ArmoryModel takes the five faces as an array, then the top, lid, left, right and
			// base bitmaps, in that order.
			renderer = new ArmoryModel(armoryBitmaps, armoryTopBitmap,
					armoryLidBitmap, armoryLeftBitmap, armoryRightBitmap,
					armoryBaseBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);
			textureCache.put(TextureType.ARMORY, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createWoodBlockRenderer(GL10 gl,Context context, Renderable it) {
		if (woodBitmaps == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			woodBitmaps = new Bitmap[] {
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.wood_0, options),

					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.wood_1, options),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.wood_2, options) };
		}

		Drawable2 renderer = getCachedTexture(TextureType.WOOD_WALL);
		if (renderer == null) {
			// The wall gets all three wood frames, unlike wood debris.
			renderer = new AnimatedBlockRenderer(5f, 5f, woodBitmaps);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);
			textureCache.put(TextureType.WOOD_WALL, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createGroundRenderer(GL10 gl,Context context, GameState state,float width,
			float heigt, Renderable it) {
		// Decoded only while null, that is, on the first ground request or the first one after
		// reset. The state argument is read only then, so a second call in the same level reuses
		// the first bitmap even when given a different state.
		if (groundBitmap == null) {
			try {
				// The asset file name is the level state's caption; a level without one takes the
				// fallback below.
				if (state.getCaption() == null) throw new IOException("no ground texture named");
				// AssetManager.open throws IOException for a missing asset, which sends control to
				// the fallback. For example, a caption that names no file under assets yields the
				// bundled ground drawable.
				InputStream input = context.getAssets().open(state.getCaption());
				groundBitmap = BitmapFactory.decodeStream(input);
				// close runs only when open succeeded. If close itself throws, the catch replaces
				// the just-decoded bitmap with the fallback.
				input.close();
			} catch (IOException e) {
				// Fall back to the bundled ground texture when the level's asset is missing.
				BitmapFactory.Options options = new BitmapFactory.Options();
				groundBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ground, options);
			}
		}

		// width and heigt matter only on a cache miss, so a new ground size takes effect only
		// after reset has removed GROUND.
		Drawable2 renderer = getCachedTexture(TextureType.GROUND);
		if (renderer == null) {
			renderer = new TiledGroundRenderer(width, heigt, 0, groundBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);
			textureCache.put(TextureType.GROUND, renderer);
		}
		return renderer;
	}

	// Drops the ground texture so the next level loads its own.
	@Override
	public void reset() {
		// Both steps are needed. Removing only the renderer would rebuild it from the old bitmap,
		// and clearing only the bitmap would keep returning the cached ground. Every other cached
		// renderer and bitmap survives reset.
		textureCache.remove(TextureType.GROUND);
		groundBitmap = null;
	}

	/**
	 * null here makes the next createGroundRenderer call read the level asset again.
	 */
	private Bitmap groundBitmap;

	@Override
	public Drawable2 createLaserCannonDebrisRenderer(GL10 gl,Context context, Renderable it) {
		// laserCannonBitmap guards both laser cannon bitmaps and is shared with
		// createLaserCannonRenderer, so whichever of the two runs first decodes the pair.
		if (laserCannonBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			laserCannonBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.laser_cannon, options);
			laserCannonBarrelBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.laser_cannon_barrel, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.DEBRIS_LASERCANNON);
		if (renderer == null) {
			// Debris uses only the cannon bitmap, not the barrel.
			renderer = new PolygonDebrisRenderer(0.4f, laserCannonBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.DEBRIS_LASERCANNON, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createEnemyFlagRenderer(GL10 gl,Context context, Renderable it) {
		// createOwnerFlagRenderer decodes flagPoleBitmap again under its own guard. That replaces the
		// field, but a renderer already built keeps the Bitmap it was given.
		if (enemyFlagBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			enemyFlagBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.enemy_flag, options);
			// The pole comes from the laser_cannon drawable, the same image as laserCannonBitmap,
			// decoded into its own Bitmap.
			flagPoleBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.laser_cannon, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.ENEMY_FLAG);
		if (renderer == null) {
			// WaveSurfaceRenderer takes the pole bitmap first and the flag bitmap second.
			renderer = new WaveSurfaceRenderer(flagPoleBitmap, enemyFlagBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.ENEMY_FLAG, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createLaserCannonRenderer(GL10 gl,Context context, Renderable it) {
		if (laserCannonBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			laserCannonBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.laser_cannon, options);
			laserCannonBarrelBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.laser_cannon_barrel, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.LASERCANNON);
		if (renderer == null) {
			// LaserCannonRenderer takes the cannon bitmap first and the barrel bitmap second.
			renderer = new LaserCannonRenderer(laserCannonBitmap,
					laserCannonBarrelBitmap);
			renderer.setRenderer(it);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.LASERCANNON, renderer);
		}
		return renderer;
	}

	@Override
	public Drawable2 createOwnerFlagRenderer(GL10 gl, Context context,
			Renderable parent) {
		if (ownerFlagBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The owner flag is decoded from the red_laser drawable, the same image
			// createRedLaserRenderer uses, but into its own Bitmap.
			ownerFlagBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.red_laser, options);
			flagPoleBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.laser_cannon, options);
		}
		Drawable2 renderer = getCachedTexture(TextureType.OWNER_FLAG);
		if (renderer == null) {
			// Cached under OWNER_FLAG, separately from the enemy flag, although both read the
			// flagPoleBitmap field.
			renderer = new WaveSurfaceRenderer(flagPoleBitmap, ownerFlagBitmap);
			renderer.setRenderer(parent);
			renderer.loadTexture(gl);

			textureCache.put(TextureType.OWNER_FLAG, renderer);
		}
		return renderer;
	}

	// Reuses the enemy tank bitmaps loaded by createEnemyTankRenderer.
	@Override
	public Drawable2 createEnemyDebrisRenderer(GL10 gl,Context context, TankDebris.DebrisType type, Renderable parent) {
		// If createEnemyTankRenderer has not run yet, the enemy bitmap fields are still null and are
		// passed on as null. Each part is cached under its own key, and any other DebrisType
		// returns null without caching.
		switch (type) {
		// Body debris takes only the body bitmap.
		case DEBRIS_BODY:
			Drawable2 tmp = getCachedTexture(TextureType.DEBRIS_ENEMY_BODY);
			if (tmp == null) {
				tmp = new TankDebrisRenderer(enemyBodyBitmap);
				tmp.setRenderer(parent);
				tmp.loadTexture(gl);

				textureCache.put(TextureType.DEBRIS_ENEMY_BODY, tmp);

			}
			// Each case returns its cached or newly built renderer directly, so no case falls
			// through to the next.
			return tmp;

		case DEBRIS_CANNON:
			tmp = getCachedTexture(TextureType.DEBRIS_ENEMY_CANNON);
			if (tmp == null) {
				// Cannon debris combines the head and cannon bitmaps.
				tmp = new CylinderDebrisRenderer(enemyHeadBitmap,
						enemyCannonBitmap);

				tmp.setRenderer(parent);
				tmp.loadTexture(gl);

				textureCache.put(TextureType.DEBRIS_ENEMY_CANNON, tmp);

			}
			return tmp;
		case DEBRIS_HEAD:

			tmp = getCachedTexture(TextureType.DEBRIS_ENEMY_HEAD);
			if (tmp == null) {
				// Head debris uses the head bitmap alone.
				tmp = new HeadDebrisModel(enemyHeadBitmap);

				tmp.setRenderer(parent);
				tmp.loadTexture(gl);

				textureCache.put(TextureType.DEBRIS_ENEMY_HEAD, tmp);

			}
			return tmp;
		case DEBRIS_ROLLER:

			tmp = getCachedTexture(TextureType.DEBRIS_ENEMY_ROLLER);
			if (tmp == null) {
				// Roller debris is built from the wheel and track bitmaps.
				tmp = new RollerDebrisModel(enemyWheelBitmap, enemyTrackBitmap);

				tmp.setRenderer(parent);
				tmp.loadTexture(gl);

				textureCache.put(TextureType.DEBRIS_ENEMY_ROLLER, tmp);

			}
			return tmp;

		default:
			break;
		}
		// Nothing is cached for these values, so every such call returns null again.
		return null;
	}

	// Reuses the owner tank bitmaps loaded by createOwnerTankRenderer.
	@Override
	public Drawable2 createOwnerDebrisRenderer(GL10 gl,Context context, TankDebris.DebrisType type, Renderable parent) {
		// If createOwnerTankRenderer has not run yet, the owner bitmap fields are still null and are
		// passed on as null. Each part has its own cache key, and other DebrisType values return
		// null.
		switch (type) {
		// Matches the enemy switch case for case, but uses the owner bitmaps and the
		// DEBRIS_OWNER_* keys, so owner and enemy debris never share a renderer.
		case DEBRIS_BODY:
			Drawable2 tmp = getCachedTexture(TextureType.DEBRIS_OWNER_BODY);
			if (tmp == null) {
				tmp = new TankDebrisRenderer(ownerBodyBitmap);
				tmp.setRenderer(parent);
				tmp.loadTexture(gl);

				textureCache.put(TextureType.DEBRIS_OWNER_BODY, tmp);

			}
			return tmp;

		case DEBRIS_CANNON:
			tmp = getCachedTexture(TextureType.DEBRIS_OWNER_CANNON);
			if (tmp == null) {
				tmp = new CylinderDebrisRenderer(ownerHeadBitmap,
						ownerCannonBitmap);

				tmp.setRenderer(parent);
				tmp.loadTexture(gl);

				textureCache.put(TextureType.DEBRIS_OWNER_CANNON, tmp);

			}
			return tmp;
		case DEBRIS_HEAD:

			tmp = getCachedTexture(TextureType.DEBRIS_OWNER_HEAD);
			if (tmp == null) {
				tmp = new HeadDebrisModel(ownerHeadBitmap);

				tmp.setRenderer(parent);
				tmp.loadTexture(gl);

				textureCache.put(TextureType.DEBRIS_OWNER_HEAD, tmp);

			}
			return tmp;
		case DEBRIS_ROLLER:
			tmp = getCachedTexture(TextureType.DEBRIS_OWNER_ROLLER);
			if (tmp == null) {
				tmp = new RollerDebrisModel(ownerWheelBitmap, ownerTrackBitmap);
				tmp.setRenderer(parent);
				tmp.loadTexture(gl);
				textureCache.put(TextureType.DEBRIS_OWNER_ROLLER, tmp);

			}
			return tmp;

		default:
			break;
		}
		return null;
	}

}
