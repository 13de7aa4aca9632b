package com.belderel.poltrack;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.belderel.poltrack.intefaces.OnSomethingWentWrongListener;

/**
 * Base of the screens that send requests: shows their errors and toggles the progressBar of their
 * layout, looked up on each call since some screens set their layout after super.onCreate.
 */
public class BaseActivity extends Activity implements OnSomethingWentWrongListener {

	@Override
	public void onSomethingWentWrong(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	protected void showProgressBar() {
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	protected void hideProgresBar() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
}
