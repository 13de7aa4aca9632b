/*
 * Shows a spinning progress bar tinted with the theme color, then decides where to go after a
 * delay taken from Settings. The delay is posted on resume and cancelled on pause, so leaving
 * early cancels it and coming back starts the full wait again. When it fires, a login and password
 * saved in shared preferences lead to a User being authenticated through UserRepository, and
 * success opens StatusActivity with the user and vehicles. Without both saved values,
 * LoginActivity opens instead.
 */
package com.belderel.poltrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.dataaccess.UserRepository;
import com.belderel.poltrack.intefaces.IUserDepository;
import com.belderel.poltrack.intefaces.OnUserAuthenticatedListener;

import java.util.ArrayList;

public class SplashScreenActivity extends Activity implements OnUserAuthenticatedListener {

	private SharedPreferences mSharedPreferences;
	private Handler handler;
	private Runnable runnable;
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progressBar));
		progressBar.setIndeterminate(true);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN);

		runnable = new Runnable() {
			@Override
			public void run() {
				launchLoginActivity();
			}
		};
	}

	@Override
	protected void onPause() {
		// handler is created in onResume, which always runs before onPause, so it is set here.
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	protected void onResume() {
		/* Start delayed handling */
		if (handler == null) {
			handler = new Handler();
		}
		handler.postDelayed(runnable, Settings.getSplashScreenMilliSec());
		super.onResume();
	}

	@Override
	public void onUserAuthenticationSuccesful(ArrayList<Vehicle> vehicles) {
		/* Pass User data to StatusActivity */
		Intent intent = new Intent(this, StatusActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("mUser", mUser);
		bundle.putParcelableArrayList("mVehicles", vehicles);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing keeps Back from returning to the splash screen.
		this.finish();
	}

	private void launchLoginActivity() {
		/* Check for user login present in shared preferences */
		mSharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
		// Both keys must exist, so the null defaults below are never used.
		if (mSharedPreferences.contains("userLogin") && mSharedPreferences.contains("userPassword")) {
			mUser = new User(mSharedPreferences.getString("userLogin", null),
					mSharedPreferences.getString("userPassword", null));
			// This activity, which implements OnUserAuthenticatedListener, is handed to the
			// repository.
			IUserDepository userRepository = new UserRepository(this);
			userRepository.authenticate(mUser);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}

	}

}
