/*
 * Drives the sound button of each screen under Robolectric and checks that SoundManager's mute
 * flag, the "sound" preference and the button's background resource agree. setUp and tearDown both
 * call SoundManagerTest.resetToNewProcess, so no mute state carries from one test into the next.
 * Every activity built through start or openHelp is added to started, so tearDown can close
 * whichever ones a test left alive. The help tests walk from the title screen to help and back by
 * hand: the title's Help click is read as a started-for-result intent, help is built from that
 * intent, and backToTitle returns a result and restarts the title so its return path runs.
 */
package com.zalbenor.tankbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.zalbenor.tankbattle.engine.SoundManager;
import com.zalbenor.tankbattle.engine.SoundManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound setting (job 2): the sound button of every screen toggles mute, stores "sound" and
 * swaps its icon; each screen starts with the stored setting; the title screen rereads it when a
 * child screen returns.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences file that the screens read and write, so the test can both set up
	 * and check the stored "sound" flag.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final List<ActivityController<?>> started = new ArrayList<>();

	/**
	 * setup() runs the activity through create, start and resume, so the screen has read its
	 * setting before the test touches it.
	 */
	private <T extends Activity> ActivityController<T> start(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(context, type)).setup();
		started.add(controller);
		return controller;
	}

	/**
	 * Compares icons by the drawable resource the shadow records for the background, not by
	 * pixels.
	 */
	private static int icon(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Before
	public void setUp() throws Exception {
		SoundManagerTest.resetToNewProcess();
	}

	@After
	public void tearDown() throws Exception {
		// Skips controllers a test has already destroyed, such as help after backToTitle or the
		// title before a restart.
		for (ActivityController<?> controller : started)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		SoundManagerTest.resetToNewProcess();
	}

	@Test
	public void soundButtonTogglesStoresAndSwapsIconOnEveryScreen() throws Exception {
		// MainActivity and Main2DActivity use button_voice with sound_on and sound_off, while the
		// other three use btnVoice with sound and slient, so each row carries its own ids.
		Object[][] screens = {
			// screen, its sound button, icon when muted, icon when not
			{IntroduceActivity.class, R.id.btnVoice, R.drawable.sound, R.drawable.slient},
			{HelpActivity.class, R.id.btnVoice, R.drawable.sound, R.drawable.slient},
			{LevelListActivity.class, R.id.btnVoice, R.drawable.sound, R.drawable.slient},
			{MainActivity.class, R.id.button_voice, R.drawable.sound_on, R.drawable.sound_off},
			{Main2DActivity.class, R.id.button_voice, R.drawable.sound_on, R.drawable.sound_off},
		};
		for (Object[] screen : screens) {
			String name = ((Class<?>) screen[0]).getSimpleName();
			int mutedIcon = (Integer) screen[2], soundIcon = (Integer) screen[3];
			// Stored muted, while the process-wide SoundManager is not: the screen reads the store.
			prefs.edit().putBoolean("sound", false).commit();
			// Left unmuted on purpose: the muted check that follows can only pass if the screen
			// applied the stored value itself.
			SoundManager.getInstance().setMuted(false);
			Activity activity = start(((Class<?>) screen[0]).asSubclass(Activity.class)).get();
			View button = activity.findViewById((Integer) screen[1]);
			assertTrue(name, SoundManager.getInstance().isMuted());
			assertEquals(name, mutedIcon, icon(button));

			ShadowSoundPool pool = SoundManagerTest.pool();
			// Clears the pool's record so the click checks count only this screen's taps.
			pool.clearPlayed();
			button.performClick();
			assertFalse(name, SoundManager.getInstance().isMuted());
			assertTrue(name, prefs.getBoolean("sound", false));
			assertEquals(name, soundIcon, icon(button));
			// Whether a tap clicks follows the state before the toggle: muted then unmuted plays
			// nothing here, while the next tap, made unmuted, does click before muting.
			assertFalse(name + ": clicked while muted", pool.wasResourcePlayed(R.raw.click));

			button.performClick();
			assertTrue(name, SoundManager.getInstance().isMuted());
			assertFalse(name, prefs.getBoolean("sound", true));
			assertEquals(name, mutedIcon, icon(button));
			assertTrue(name + ": no click", pool.wasResourcePlayed(R.raw.click));
		}
	}

	/** Opens help from the title screen as the Help button does. */
	private ActivityController<HelpActivity> openHelp(IntroduceActivity title) {
		TitleScreenTest.withText(title, Button.class, R.string.help).performClick();
		// Reads back the intent the Help click passed to startActivityForResult, as help is not
		// started automatically.
		Intent intent = shadowOf(title).getNextStartedActivityForResult().intent;
		ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, intent).setup();
		started.add(help);
		return help;
	}

	/** Menu on the help screen, and the title screen comes back to the front with its result. */
	private void backToTitle(ActivityController<HelpActivity> help, ActivityController<IntroduceActivity> title) {
		TitleScreenTest.withText(help.get(), Button.class, R.string.main_menu).performClick();
		help.pause().stop().destroy();
		// Hands the title a cancelled result with no data for the help intent, then
		// restart().resume() runs its restart, start and resume steps, where the setting is read
		// again.
		shadowOf(title.get()).receiveResult(help.getIntent(), Activity.RESULT_CANCELED, null);
		title.restart().resume();
	}

	@Test
	public void titleShowsTheSettingChangedOnHelpWhenItComesBack() {
		ActivityController<IntroduceActivity> title = start(IntroduceActivity.class);
		ActivityController<HelpActivity> help = openHelp(title.get());
		help.get().findViewById(R.id.btnVoice).performClick();
		backToTitle(help, title);
		// A new process starts with sound on, so one tap on help mutes it and the title must show
		// the muted icon, sound.
		assertEquals(R.drawable.sound, icon(title.get().findViewById(R.id.btnVoice)));
	}

	@Test
	public void newPlayerMutesSeesItInHelpUnmutesAndTheSettingOutlivesARestart() throws Exception {
		ActivityController<IntroduceActivity> title = start(IntroduceActivity.class);
		View sound = title.get().findViewById(R.id.btnVoice);
		sound.performClick();
		ActivityController<HelpActivity> help = openHelp(title.get());
		// Help is created after the mute and shows the muted icon at once.
		assertEquals(R.drawable.sound, icon(help.get().findViewById(R.id.btnVoice)));
		backToTitle(help, title);
		sound.performClick();
		assertEquals(R.drawable.slient, icon(sound));
		title.pause().stop().destroy();

		// Restart in a new process: the stored setting is "sound on".
		SoundManagerTest.resetToNewProcess();
		IntroduceActivity again = start(IntroduceActivity.class).get();
		assertFalse(SoundManager.getInstance().isMuted());
		assertEquals(R.drawable.slient, icon(again.findViewById(R.id.btnVoice)));
	}
}
