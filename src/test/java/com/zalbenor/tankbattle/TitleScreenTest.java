/*
 * Builds the title, help, level list and both game screens with Robolectric and works them through
 * taps and key events, checking results through shadows. Each built controller goes into started,
 * and tearDown pauses, stops and destroys every one of them. setUp and tearDown both call
 * SoundManagerTest.resetToNewProcess, so each test begins as a new player with sound on. withText
 * finds buttons by the text they show rather than by id, and SoundSettingTest reuses it for the
 * same purpose.
 */
package com.zalbenor.tankbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalbenor.tankbattle.engine.SoundManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The title screen as a player meets it (jobs 1, 3, 4, 5): its views, Help and back, the privacy
 * link, and the volume keys on every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> started = new ArrayList<>();

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Builds the title screen with the package's real launch intent, so it starts as it would from
	 * the launcher.
	 */
	private IntroduceActivity launch() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(IntroduceActivity.class, launch);
	}

	/** The view of the screen that shows the given text. */
	static <T extends TextView> T withText(Activity activity, Class<T> type, int text) {
		ArrayList<View> found = new ArrayList<>();
		// getString resolves the text in the test's configuration, and FIND_VIEWS_WITH_TEXT
		// matches on the shown text. The first match of the requested type wins.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (type.isInstance(view))
				return type.cast(view);
		// Ends the test with the missing text named, instead of a null that would fail later on.
		throw new AssertionError("no view shows " + activity.getString(text));
	}

	@Before
	public void setUp() throws Exception {
		SoundManagerTest.resetToNewProcess();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> controller : started)
			controller.pause().stop().destroy();
		SoundManagerTest.resetToNewProcess();
	}

	@Test
	public void titleScreenShowsPlayHelpSoundAndPrivacyLink() throws Exception {
		IntroduceActivity title = launch();
		assertEquals(View.VISIBLE, withText(title, Button.class, R.string.play).getVisibility());
		assertEquals(View.VISIBLE, withText(title, Button.class, R.string.help).getVisibility());
		// Sound is on for a new player: the icon is "slient".
		assertEquals(R.drawable.slient, shadowOf(title.findViewById(R.id.btnVoice).getBackground()).getCreatedFromResId());

		TextView privacy = title.findViewById(R.id.textView1);
		assertEquals(title.getString(R.string.privacy_link), privacy.getText().toString());
		// 0xffffffff is opaque white, checked both on the TextView and in the span's drawing.
		assertEquals(0xffffffff, privacy.getCurrentTextColor());
		UnderlineSpan[] spans = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), UnderlineSpan.class);
		assertEquals(1, spans.length);
		// Applies the span to a fresh paint to see what it changes when drawn, here colour and
		// underline.
		TextPaint paint = new TextPaint();
		spans[0].updateDrawState(paint);
		assertEquals(0xffffffff, paint.getColor());
		assertTrue(paint.isUnderlineText());

		// SoundManager was initialised: the screen's taps click.
		withText(title, Button.class, R.string.help).performClick();
		// A new player has sound on, so this tap must play the click sound.
		assertTrue(SoundManagerTest.pool().wasResourcePlayed(R.raw.click));
	}

	@Test
	public void helpOpensAndMainMenuClosesIt() {
		IntroduceActivity title = launch();
		withText(title, Button.class, R.string.help).performClick();
		// The Help button starts help for a result, so the intent is read from the for-result
		// record with its request code.
		ShadowActivity.IntentForResult opened = shadowOf(title).getNextStartedActivityForResult();
		assertEquals(HelpActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(2, opened.requestCode);

		HelpActivity help = start(HelpActivity.class, opened.intent);
		withText(help, Button.class, R.string.main_menu).performClick();
		// isFinishing shows that Main Menu called finish() on help.
		assertTrue(help.isFinishing());
	}

	@Test
	public void privacyLinkOpensThePolicyOnTitleAndLevelList() {
		Uri policy = Uri.parse(context.getString(R.string.privacy_link));
		IntroduceActivity title = launch();
		title.findViewById(R.id.textView1).performClick();
		// The title's link uses a plain startActivity, so it appears as the next started activity
		// rather than a for-result one.
		Intent view = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(policy, view.getData());

		LevelListActivity levels = start(LevelListActivity.class, new Intent(context, LevelListActivity.class));
		// On the level list the link is found by the privacy_policy text, not through textView1.
		withText(levels, TextView.class, R.string.privacy_policy).performClick();
		view = shadowOf(levels).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(policy, view.getData());
	}

	/** Presses and releases a key on the screen; true when the press was consumed. */
	private static boolean press(Activity screen, int key) {
		// Only the down event's result is returned; the up event is still sent so each screen sees
		// a full press.
		boolean consumed = screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		return consumed;
	}

	@Test
	public void volumeKeysChangeTheMusicStreamOnEveryScreen() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Activity[] screens = {
			launch(),
			start(HelpActivity.class, new Intent(context, HelpActivity.class)),
			start(LevelListActivity.class, new Intent(context, LevelListActivity.class)),
			start(MainActivity.class, new Intent(context, MainActivity.class)),
			start(Main2DActivity.class, new Intent(context, Main2DActivity.class)),
		};
		// Starts at 3 so that up gives 4 and down gives back 3, which leaves each screen starting
		// from the same volume.
		int volume = 3;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		for (Activity screen : screens) {
			String name = screen.getClass().getSimpleName();
			assertTrue(name, press(screen, KeyEvent.KEYCODE_VOLUME_UP));
			assertEquals(name, volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			assertTrue(name, press(screen, KeyEvent.KEYCODE_VOLUME_DOWN));
			assertEquals(name, volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			// Other keys keep their default handling: Back still closes the screen.
			press(screen, KeyEvent.KEYCODE_BACK);
			assertTrue(name, screen.isFinishing());
		}
	}
}
