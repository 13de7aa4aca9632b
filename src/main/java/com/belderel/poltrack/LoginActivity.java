package com.belderel.poltrack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.dataaccess.UserRepository;
import com.belderel.poltrack.intefaces.IUserDepository;
import com.belderel.poltrack.intefaces.OnUserAuthenticatedListener;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements OnUserAuthenticatedListener, View.OnClickListener, TextView.OnEditorActionListener
{
	private Button mSignInButton;
	private Button mRegisterButton;
	private EditText mLoginEditText;
	private EditText mPasswordEditText;
	private CheckBox mRememberMeCheckbox;
	private User mUser;
	private SharedPreferences mSharedPreferences;
	private Boolean mHasUserLoggedOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mSharedPreferences = getSharedPreferences(
				getResources().getString(R.string.shared_preferences_name),
				Context.MODE_PRIVATE);

		setContentView(R.layout.activity_login);
		
		super.onCreate(savedInstanceState);
		
		// check if user has logged out to check it later and prevent auto login
		if (this.getIntent().getExtras() != null)
		{
			mHasUserLoggedOut = this.getIntent().getExtras().getBoolean("hasUserLoggedOut");
		}
			
		setupControls();
	}

	/***
	 * Add listeners to buttons and the password field; after logout fill user name and password
	 * fields with the credentials passed in the intent
	 */
	protected void setupControls()
	{
		mLoginEditText = (EditText) findViewById(R.id.loginEditText);
		mLoginEditText.setSelection(mLoginEditText.getText().length());
		
		mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);
		mPasswordEditText.setOnEditorActionListener(this);
		mPasswordEditText.setTypeface(Typeface.DEFAULT);
		mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod()); 
		mLoginEditText.setSelection(mLoginEditText.getText().length());

		mSignInButton = (Button) findViewById(R.id.signInButton);
		mSignInButton.setOnClickListener(this);
		
		mRegisterButton = (Button) findViewById(R.id.registerButton);
		mRegisterButton.setOnClickListener(this);
		
		mRememberMeCheckbox = (CheckBox) findViewById(R.id.rememberMeCheckbox);
		
		if (mHasUserLoggedOut)
		{
			mLoginEditText.setText(this.getIntent().getExtras().getString("userLogin"));
			mPasswordEditText.setText(this.getIntent().getExtras().getString("userPassword"));

		}
	}

	/***
	 * Pass entered credentials to the repository and start authentication;
	 * the result arrives in the OnUserAuthenticatedListener callbacks
	 */
	private void authenticate()
	{
		// spaces are encoded because the parameters are passed in the URL
		String login = mLoginEditText.getText().toString().trim().replace(" ", "%20");
		String password = mPasswordEditText.getText().toString().trim().replace(" ", "%20");

		mUser = new User(login, password);

		super.showProgressBar();

		if(mRememberMeCheckbox.isChecked())
		{
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("userLogin", login);
			editor.putString("userPassword", password);
			editor.commit();
		}

		IUserDepository userRepository = new UserRepository(this);
		userRepository.authenticate(mUser);
	}

	//////////////////////////////////////////////////
	//// OnUser callbacks ////
	//////////////////////////////////////////////////

	/***
	 * If credentials were set correct to authorize and pulling list of vehicles finished successfully fire a new activity
	 */
	@Override
	public void onUserAuthenticationSuccesful(ArrayList<Vehicle> vehicles)
	{
		Intent intent = new Intent(this, StatusActivity.class);

		Bundle dataBundle = new Bundle();
		dataBundle.putParcelable("mUser", mUser);
		dataBundle.putParcelableArrayList("mVehicles", vehicles);
		intent.putExtras(dataBundle);
		startActivity(intent);
		finish();
	}

	/***
	 * If any error has occurred (wrong credentials, lack of Internet connection etc.) hide progress bar and show propre error message
	 * @param exceptionMessage
	 */
	@Override
	public void onSomethingWentWrong(String exceptionMessage)
	{
		hideProgresBar();
		super.onSomethingWentWrong(exceptionMessage);
	}

	//////////////////////////////////////////////////
	//// OnClickListeners and OnEditorActionListener callbacks ////
	//////////////////////////////////////////////////
		
		/***
		 * Callback executed when click on any button took place
		 */
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.signInButton:
				authenticate();
				break;
			case R.id.registerButton:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://gps-tracking.example/zrob-sobie-zestaw/"));
				v.getContext().startActivity(browserIntent);
				break;
			default:
				break;
			}
		}

		/***
		 * Done button on "password box" tapped has same effect as "Sign in button"
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Enter comes as a key-down and a key-up event; only the key-down signs in.
			if ( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE)
			{
				authenticate();
			}
			
			return false;
		}
}
