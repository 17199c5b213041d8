/*
 * Robolectric tests of the level list screen, which drive it through its buttons and grid taps and
 * read back what each cell shows. The static helpers open the screen, find views by id or text,
 * check one cell's title, background colour, thumbnail and three star drawables, and tap a grid
 * cell. Tests change progress through ProgressManager between a controller pause and resume, or
 * between openings, and then check the titles, cells and arrow buttons. Calls to
 * ProgressManagerTest.newProcess() in the middle of a test check what a fresh start reads back.
 */
package com.zalbenor.tankbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenor.tankbattle.builder.AlbumLevelCreater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The level list (jobs 6 and 7): its series pages, its cells and the taps on them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // a greyed thumbnail is told by its shadow's description
public class LevelListTest {
	/**
	 * Each test begins from the state that ProgressManagerTest.newProcess() sets up, so progress
	 * saved by one test does not reach the next.
	 */
	@Before
	public void newUser() throws Exception {
		ProgressManagerTest.newProcess();
	}

	/**
	 * Idling the main looper after setup runs the work queued during creation, so callers can read
	 * the grid's children at once.
	 */
	static ActivityController<LevelListActivity> open() {
		ActivityController<LevelListActivity> list = Robolectric.buildActivity(LevelListActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * Searches the whole window for views showing the string resource and returns the first one;
	 * with no match, get(0) throws IndexOutOfBoundsException.
	 */
	static View button(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	static String title(Activity list) {
		return ((TextView) list.findViewById(R.id.pgnameView)).getText().toString();
	}

	static View cell(Activity list, int i) {
		return ((GridView) list.findViewById(R.id.gridOfView)).getChildAt(i);
	}

	/**
	 * Returns the resource id the star's drawable was built from, which callers compare with LOCK,
	 * FILLED or EMPTY.
	 */
	static int star(View cell, int id) {
		return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Checks a cell: its title, locked or open (background, thumbnail), and its three star slots. */
	static void assertCell(View cell, String title, boolean locked, int star0, int star1, int star2) {
		assertEquals(title, ((TextView) cell.findViewById(R.id.level_title)).getText().toString());
		int colour = cell.getResources().getColor(locked ? R.color.album_row_locked : R.color.album_row_unlocked);
		assertEquals(colour, ((ColorDrawable) cell.findViewById(R.id.album_row).getBackground()).getColor());
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.level_thumbnail)).getDrawable()).getBitmap();
		// A grey thumbnail is drawn through a ColorMatrixColorFilter, and the LEGACY graphics mode
		// records that in the bitmap shadow's description, so its presence must match the locked
		// flag.
		assertEquals(locked, shadowOf(thumbnail).getDescription().contains("ColorMatrixColorFilter"));
		assertEquals(star0, star(cell, R.id.star0));
		assertEquals(star1, star(cell, R.id.star1));
		assertEquals(star2, star(cell, R.id.star2));
	}

	/**
	 * The events go to the parent grid at the cell's centre in grid coordinates. For example, a
	 * cell with left 200 and width 100 is hit at x 250. The up event comes 50 ms after the down.
	 */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		View grid = (View) view.getParent();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getLeft() + x, view.getTop() + y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getLeft() + x, view.getTop() + y, 0);
		grid.dispatchTouchEvent(down);
		grid.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the click follows the pressed state

	}

	static final int LOCK = R.drawable.lock_32x32, FILLED = R.drawable.star_filled_32x32, EMPTY = R.drawable.star_empty_32x32;

	@Test
	public void playOpensSeriesOneWithOnlyLevelOneOpen() {
		Activity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		button(intro, R.string.play).performClick();
		Intent started = shadowOf(intro).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(LevelListActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Attack", title(list));
		// Series one has three levels, so the grid holds three cells.
		assertEquals(3, ((GridView) list.findViewById(R.id.gridOfView)).getChildCount());
		// an open level with no score yet shows lock icons in its star slots
		assertCell(cell(list, 0), "First Shot", false, LOCK, LOCK, LOCK);
		assertCell(cell(list, 1), "Supply Depot", true, LOCK, LOCK, LOCK);
		assertCell(cell(list, 2), "Fortified Target", true, LOCK, LOCK, LOCK);
		// On the first series the previous arrow is hidden and only the next arrow shows.
		assertEquals(View.GONE, list.findViewById(R.id.btnLft).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.btnRght).getVisibility());
	}

	@Test
	public void nextAndPrevMoveBetweenTheSeriesAndTheSeriesIsRemembered() throws Exception {
		Activity list = open().get();
		View prev = list.findViewById(R.id.btnLft), next = list.findViewById(R.id.btnRght);
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Protect the Flag", title(list));
		assertEquals("one column a level", 2, ((GridView) list.findViewById(R.id.gridOfView)).getNumColumns());
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertCell(cell(list, 0), "Hold the Flag", true, LOCK, LOCK, LOCK);
		prev.performClick();
		assertEquals("Attack", title(list));
		assertEquals(View.GONE, prev.getVisibility());

		// Six clicks from Attack reach the last series, Armory; after that the next arrow is
		// hidden.
		String[] names = { "Protect the Flag", "River Crossing", "Minefield", "Castle Siege", "Laser Turrets", "Armory" };
		for (String name : names) {
			assertEquals(View.VISIBLE, next.getVisibility());
			next.performClick();
			assertEquals(name, title(list));
		}
		assertEquals(View.GONE, next.getVisibility());

		// After a fresh start the list opens on the series last shown rather than on Attack.
		ProgressManagerTest.newProcess();
		assertEquals("Armory", title(open().get()));
	}

	@Test
	public void backAndMenuCloseTheScreen() {
		Activity list = open().get();
		button(list, R.string.back).performClick();
		assertTrue(list.isFinishing());
		list = open().get();
		button(list, R.string.main_menu).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void aWonLevelShowsItsStarsAndTheNextLevelOpensOnResume() {
		ActivityController<LevelListActivity> controller = open();
		Activity list = controller.get();
		// Progress changes while the screen is paused, so the cells checked after resume show that
		// the screen reread it.
		controller.pause();
		// the game wins level 1 with two stars, as MainResultRunnable and unlockNextLevel do
		ProgressManager.getInstance().recordLevelScore(0, 2);
		ProgressManager.getInstance().setUnlockLevel(1);
		ProgressManager.getInstance().save(list);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();

		// Two stars give two filled slots and one empty slot. The next level opens but has no
		// score yet, so it shows locks.
		assertCell(cell(list, 0), "First Shot", false, FILLED, FILLED, EMPTY);
		assertCell(cell(list, 1), "Supply Depot", false, LOCK, LOCK, LOCK);
		assertCell(cell(list, 2), "Fortified Target", true, LOCK, LOCK, LOCK);
	}

	@Test
	public void aLevelWonWhileALaterSeriesIsShownLeavesThatSeriesLockedOnResume() {
		ActivityController<LevelListActivity> controller = open();
		Activity list = controller.get();
		// Two clicks move to the third series, River Crossing.
		list.findViewById(R.id.btnRght).performClick();
		list.findViewById(R.id.btnRght).performClick();
		controller.pause();
		// Unlock level 1 lies in series one, so the first cell of River Crossing stays locked
		// after the resume.
		ProgressManager.getInstance().setUnlockLevel(1);
		ProgressManager.getInstance().save(list);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("River Crossing", title(list));
		assertCell(cell(list, 0), "The Ford", true, LOCK, LOCK, LOCK);
	}

	@Test
	public void aTapOnAnOpenLevelStoresItAndStartsTheGame() throws Exception {
		Activity list = open().get();
		// Cell 1 of series one is still locked here, so the tap starts no activity.
		tap(cell(list, 1));
		assertNull("a locked level starts nothing", shadowOf(list).getNextStartedActivity());

		// after four wins levels 1 to 5 are open; level 5 is the second of series two
		ProgressManager.getInstance().setUnlockLevel(4);
		ProgressManager.getInstance().save(list);
		list = open().get();
		list.findViewById(R.id.btnRght).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Series one holds levels 0 to 2, so cell 1 of series two is level index 4. Its file is
		// protect_2.txt.
		tap(cell(list, 1));

		Intent game = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		AlbumLevelCreater.LevelBundle level = (AlbumLevelCreater.LevelBundle) game.getSerializableExtra("game_level_bundle");
		assertEquals("levels/protect_2.txt", level.getFileName());
		// After a fresh start and a reopen, the current level reads 4, which shows that the tap
		// stored the chosen level.
		ProgressManagerTest.newProcess();
		open();
		assertEquals(4, ProgressManager.getInstance().getCurrentLevel());
	}
}
