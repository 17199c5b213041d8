/*
 * Checks that the package's launch intent names IntroduceActivity, and that after setup the screen
 * has the sound button, textView1 and an AdView.
 */
package com.zalbenor.tankbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher that the manifest names comes up with the views of layout intro.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsTheTitleScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails before any activity is built if the manifest names a different launcher.
		assertEquals(IntroduceActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(IntroduceActivity.class, launch).setup().get();
		assertNotNull(activity.findViewById(R.id.btnVoice));
		assertNotNull(activity.findViewById(R.id.textView1));
		// Compares the exact class rather than using instanceof, so a subclass or any other view
		// placed at adView fails.
		assertEquals(AdView.class, activity.findViewById(R.id.adView).getClass());
	}
}
