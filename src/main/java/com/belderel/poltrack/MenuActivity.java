/*
 * Menu screen opened from the map with a User and a vehicle list in its intent extras under the
 * keys "mUser" and "mVehicles". The click handler routes each button. The map button and the Up
 * arrow finish the screen, history and trip reports get the same two extras forwarded, help gets
 * none, and log out restarts the task at LoginActivity. onCreate must read both extras before any
 * handler runs, since forwarding and logout use them.
 */
package com.belderel.poltrack;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;

import java.util.ArrayList;

public class MenuActivity extends Activity implements View.OnClickListener {

	private Button mapButton;
	private Button historyButton;
	private Button reportsButton;
	private Button helpButton;
	private Button logOutButton;

	private User mUser;
	private ArrayList<Vehicle> mVehicles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when the launching intent carried no extras, so this screen must
		// be started with them, as StatusActivity does.
		mUser = (User) bundle.get("mUser");
		mVehicles = getIntent().getParcelableArrayListExtra("mVehicles");

		setupControls();
	}

	private void setupControls() {
		mapButton = (Button) findViewById(R.id.mapButton);
		mapButton.setOnClickListener(this);

		historyButton = (Button) findViewById(R.id.historyButton);
		historyButton.setOnClickListener(this);

		reportsButton = (Button) findViewById(R.id.reportsButton);
		reportsButton.setOnClickListener(this);

		helpButton = (Button) findViewById(R.id.helpButton);
		helpButton.setOnClickListener(this);

		logOutButton = (Button) findViewById(R.id.logOutButton);
		logOutButton.setOnClickListener(this);

		// Shows the Up arrow without the app icon; pressing it is handled in onOptionsItemSelected
		// the same way as the map button.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mapButton:
			// Finishing returns to the screen underneath, which is the map when this menu was
			// opened from StatusActivity.
			finish();
			break;
		case R.id.historyButton:
			startHistoryActvity();
			break;
		case R.id.reportsButton:
			startTripReportsActvity();
			break;
		case R.id.helpButton:
			startHelpActivity();
			break;
		case R.id.logOutButton:
			logOut();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.status, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void startHistoryActvity() {
		Intent intent = new Intent(this, HistoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("mUser", mUser);
		bundle.putParcelableArrayList("mVehicles", mVehicles);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	private void startTripReportsActvity() {
		Intent intent = new Intent(this, TripReportsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("mUser", mUser);
		bundle.putParcelableArrayList("mVehicles", mVehicles);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	private void startHelpActivity() {
		Intent intent = new Intent(this, HelpActivity.class);
		this.startActivity(intent);
	}

	private void logOut() {
		/* Restart the app task and start LoginActivity, like clean start of app */
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		ComponentName cn = intent.getComponent();
		// makeRestartActivityTask sets flags that clear the current task and make LoginActivity
		// its new root, so Back cannot return to this menu or the map.
		Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);

		/* Pass User data to LoginActivity */
		Bundle bundle = new Bundle();
		// The login and password travel with the intent so the login screen receives them, along
		// with a flag marking this launch as a logout.
		bundle.putString("userLogin", mUser.getLogin());
		bundle.putString("userPassword", mUser.getPassword());
		bundle.putBoolean("hasUserLoggedOut", true);
		mainIntent.putExtras(bundle);

		/* Clear shared preferences */
		SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preferences_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removes every stored key, including userLogin and userPassword, so the splash screen's
		// check fails on the next start and it opens the login screen instead of signing in.
		editor.clear();
		// commit writes synchronously, so the preferences are already empty when the next activity
		// starts.
		editor.commit();

		this.startActivity(mainIntent);
	}

}
