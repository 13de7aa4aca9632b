/*
 * Shows the bundled help page in a WebView and holds one preference switch. onCreate reads
 * help.html from the assets and swaps the app version into it before loading it. The switch state
 * is kept in two public boolean fields: restoreData fills them from SharedPreferences before the
 * switch is initialised, the switch listener updates them, and saveData writes them back in
 * onStop.
 */
package com.belderel.poltrack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belderel.poltrack.businesslogic.Utilities;

import java.io.IOException;

public class HelpActivity extends Activity {

	/**
	 * The preferences file and the two keys shared by saveData and restoreData; renaming a key
	 * strands the old saved value, and the default of true applies again.
	 */
	private final static String PREFERENCES_NAME = "myPreferences";
	private final static String PREFERENCES_BOOLEAN_ISNAME = "isShowingName";
	private final static String PREFERENCES_BOOLEAN_ISSWITCH = "isSwitchChecked";

	private SharedPreferences sharedPreferences;
	public boolean isShowingNameInfoWindowForSingleVehicle;
	public boolean isSwitchChecked;
	private Switch mSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// sharedPreferences must be assigned before restoreData, which reads from it, and before
		// onStop calls saveData.
		sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		restoreData();
		
		setupActionBar();
		mSwitch = (Switch) findViewById(R.id.mSwitch);
		// The switch is set from the restored flag before the listener is attached, so this
		// initial setChecked doesn't run the listener.
		mSwitch.setChecked(isSwitchChecked);
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
		            boolean isChecked) {
		    	// Both flags simply mirror isChecked; setChecked with the state the switch already
		    	// has doesn't notify the listener again, so there is no recursion.
		    	if(isChecked==true)
		    	{
		    	isShowingNameInfoWindowForSingleVehicle = true;
		    	isSwitchChecked = true;
		    	mSwitch.setChecked(isSwitchChecked);
		    	}
		    	else
		    	{
		    	isShowingNameInfoWindowForSingleVehicle = false;
		    	isSwitchChecked = false;
		    	mSwitch.setChecked(isSwitchChecked);
		    	}
		    }
		});
			
		WebView webview = (WebView)findViewById(R.id.webView);
		String helpHtml = "";
		// If help.html can't be read, the stack trace is printed and helpHtml stays empty, so the
		// WebView shows a blank page.
		try {
			helpHtml = Utilities.convertStreamToString(getResources().getAssets().open("help.html"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Every occurrence of the literal text app_version in the page becomes the versionName
			// of this package.
			helpHtml = helpHtml.replace("app_version", pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		webview.loadDataWithBaseURL("null", helpHtml, "text/html", "UTF-8", null);
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			consumed = true;
		}
		else
		{
			consumed = super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}


	/***
	 * Save data in SharedPreferences
	 */
	public void saveData()
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putBoolean(PREFERENCES_BOOLEAN_ISNAME, isShowingNameInfoWindowForSingleVehicle);
		editor.putBoolean(PREFERENCES_BOOLEAN_ISSWITCH, isSwitchChecked);
		editor.commit();
	}
	
	/***
	* Restore saved data from SharedPreferences
	*/
	public void restoreData()
	{
		// On first launch, before anything was saved, the switch therefore starts checked.
		isShowingNameInfoWindowForSingleVehicle = sharedPreferences.getBoolean(PREFERENCES_BOOLEAN_ISNAME, true); // defaults to true
		isSwitchChecked = sharedPreferences.getBoolean(PREFERENCES_BOOLEAN_ISSWITCH, true); // defaults to true
	}
	
	@Override
	public void onStop() {
	super.onStop();
	// Saving on every stop keeps the switch state whenever the screen leaves the foreground;
	// commit writes synchronously on the calling thread.
	saveData();
	}
}
