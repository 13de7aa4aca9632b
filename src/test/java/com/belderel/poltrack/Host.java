package com.belderel.poltrack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

/**
 * Plays the host's part for the tests: the tracking server stand-in on the address that the
 * poltrack.server setting names (started once per JVM, on a copy of the sample data), the
 * activities that the app asks to start, and the main looper.
 */
public final class Host {

	private static final String DATA_PROPERTY = "poltrack.test.data";

	private Host() {
	}

	/** The data file the stand-in reads; a test may change it. */
	public static synchronized Path serverData() throws IOException {
		if (System.getProperty(DATA_PROPERTY) == null) {
			Path data = Files.createTempFile("poltrack-data", ".tsv");
			Files.copy(Paths.get("stubs/server/sample-data.tsv"), data, StandardCopyOption.REPLACE_EXISTING);
			TrackingServer.start(URI.create(System.getProperty("poltrack.server")).getPort(), data);
			System.setProperty(DATA_PROPERTY, data.toString());
		}
		return Paths.get(System.getProperty(DATA_PROPERTY));
	}

	/** Builds and shows the activity, with no active network so that osmdroid fetches no tiles. */
	public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) throws IOException {
		serverData();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Builds the activity that the given one asked to start last, its intent parceled as the system does. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		delivered.setExtrasClassLoader(from.getClassLoader());
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), delivered);
	}

	/** Opens the login screen with the credentials typed in. */
	public static LoginActivity typedLogin(String login, String password) throws Exception {
		LoginActivity loginActivity = launch(LoginActivity.class, new Intent());
		((EditText) loginActivity.findViewById(R.id.loginEditText)).setText(login);
		((EditText) loginActivity.findViewById(R.id.passwordEditText)).setText(password);
		return loginActivity;
	}

	/** Signs in on the login screen, as a user types and taps, and returns the map screen it opens. */
	public static StatusActivity signIn(String login, String password) throws Exception {
		LoginActivity loginActivity = typedLogin(login, password);
		loginActivity.findViewById(R.id.signInButton).performClick();
		idleUntil(() -> shadowOf(loginActivity).peekNextStartedActivity() != null);
		return (StatusActivity) next(loginActivity);
	}

	/** Opens the menu from the map screen's home button and taps the given menu button. */
	public static Activity fromMenu(StatusActivity status, int buttonId) throws Exception {
		shadowOf(status).clickMenuItem(android.R.id.home);
		Activity menu = next(status);
		menu.findViewById(buttonId).performClick();
		return next(menu);
	}

	/** Taps the view at the given point, as a finger does, and waits until the tap is confirmed. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
	}

	/** Runs the main looper until the condition holds, for requests answered on other threads. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}
}
