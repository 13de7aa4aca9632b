/*
 * Starts the app as a launcher tap would and checks that, with no credentials saved, the splash
 * screen hands over to the login screen after its delay.
 */
package com.belderel.poltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.belderel.poltrack.businesslogic.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensLoginAfterSplashWithoutSavedCredentials() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher activity is resolved from the manifest rather than named, so the test
		// follows whatever the manifest declares.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Activity splash = Host.launch(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		assertTrue(splash instanceof SplashScreenActivity);

		// Advancing the clock by the splash delay lets its delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.getSplashScreenMilliSec()));

		Activity login = Host.next(splash);
		assertTrue(login instanceof LoginActivity);
		// The splash screen finishes itself, and the login screen shows its sign-in button and
		// login field.
		assertTrue(splash.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.signInButton).getVisibility());
		assertTrue(login.findViewById(R.id.loginEditText).isShown());
	}
}
