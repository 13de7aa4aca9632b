/*
 * Checks the help screen, reached by signing in and tapping the menu's help button: its page shows
 * the app version, and its name switch is saved to preferences and read back by a fresh screen.
 */
package com.belderel.poltrack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpShowsVersionAndSavesTheNamesSwitch() throws Exception {
		Activity help = Host.fromMenu(Host.signIn("demo", "demo123"), R.id.helpButton);
		// Reads the HTML last handed to the WebView through loadDataWithBaseURL.
		String page = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Version 1.0"));
		// The app_version token must be replaced, not left in the page.
		assertFalse(page.contains("app_version"));

		Switch names = help.findViewById(R.id.mSwitch);
		assertTrue(names.isChecked());
		names.performClick();
		// The checks follow onPause and onStop, so whichever of the two saves the switch has run
		// by then.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(help);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(help);
		SharedPreferences preferences = help.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
		// Defaults of true make a missing key fail the check.
		assertFalse(preferences.getBoolean("isShowingName", true));
		assertFalse(preferences.getBoolean("isSwitchChecked", true));

		HelpActivity again = Host.launch(HelpActivity.class, new Intent(help, HelpActivity.class));
		assertFalse(((Switch) again.findViewById(R.id.mSwitch)).isChecked());
	}
}
