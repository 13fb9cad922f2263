/*
 * Collects WebUntis credentials and personal details, stores them in Preferences and runs a login.
 * onCreate wires up the form, fills it from Preferences through loadForm, shows any stored error
 * and starts FetchListTask, whose onResult fills the class suggestions. The floating button saves
 * the form, checks the input and the connection, then runs LoginTask. On code 0 it marks the user
 * initialized, sets term type 1 in the database and Preferences, starts the two data services and
 * finishes with RESULT_OK. Otherwise it reloads the form, shows the error and fetches the classes
 * again.
 */
package de.brimetia.network.webuntis;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import de.brimetia.network.ColorThemedActivity;
import de.brimetia.network.R;
import de.brimetia.network.model.NamedItem;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;

import java.util.List;

public class ActivityLogin extends ColorThemedActivity  implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, FetchListTask.ResultListener {

	public static int loginRequestCode = 1211;
	/**
	 * Intent extra read into deleteFlag in onCreate; a missing extra counts as true, and the flag
	 * is handed to LoginTask.
	 */
	public static String extraDelete = "webuntis_extra_delete";

	private TextInputLayout classLayout;
	private AutoCompleteTextView classInput;
	private EditText givenNameInput, familyNameInput, passwordInput, usernameInput, serverInput, schoolInput;
	private Spinner typeSpinner;

	private View classView, nameView;

	private boolean deleteFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// SDK_INT above 20 means API 21 and later; the feature is requested before super.onCreate
		// and setContentView, because window features must be requested before content is added.
		if (android.os.Build.VERSION.SDK_INT > 20) {
			getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
			getWindow().setEnterTransition(new Fade(Fade.IN));
			getWindow().setExitTransition(new Explode());
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webuntis_login);

		deleteFlag = getIntent().getBooleanExtra(extraDelete, true);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// load toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_webuntis_login_toolbar);
		setSupportActionBar(toolbar);

		// load action bar
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		// add listeners
		findViewById(R.id.activity_webuntis_login_fab).setOnClickListener(this);
		findViewById(R.id.activity_webuntis_login_demoTeacher).setOnClickListener(this);
		findViewById(R.id.activity_webuntis_login_demoStudent).setOnClickListener(this);

		classView = findViewById(R.id.activity_webuntis_login_class);
		nameView = findViewById(R.id.activity_webuntis_login_name);

		// class input
		classLayout = (TextInputLayout) findViewById(R.id.activity_webuntis_login_classLayout);
		classInput = (AutoCompleteTextView) findViewById(R.id.activity_webuntis_login_classEt);
		// Values below 1 are treated as 1, so suggestions appear after the first typed character.
		classInput.setThreshold(0);

		// load user name inputs
		givenNameInput = (EditText) findViewById(R.id.activity_webuntis_login_givenName);
		familyNameInput = (EditText) findViewById(R.id.activity_webuntis_login_familyName);

		// load credential inputs
		passwordInput = (EditText) findViewById(R.id.activity_webuntis_login_webUntisPassword);
		usernameInput = (EditText) findViewById(R.id.activity_webuntis_login_webUntisUsername);
		serverInput = (EditText) findViewById(R.id.activity_webuntis_login_webUntisServer);
		schoolInput = (EditText) findViewById(R.id.activity_webuntis_login_webUntisSchool);

		// Setup spinner
		typeSpinner = (Spinner) findViewById(R.id.activity_webuntis_login_webUntisType);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
				this,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.user_class_type));
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(spinnerAdapter);
		typeSpinner.setOnItemSelectedListener(this);

		// Runs after the spinner adapter is set, so setSelection has entries to pick, and the
		// selection then drives onItemSelected to show the matching input group.
		loadForm();

		// An error stored by an earlier attempt is shown again when the screen reopens.
		if (Preferences.hasWebuntisError(this)) {
			showLoginError();
		}

		// The class list loads in the background; onResult attaches it to the class input when it
		// arrives.
		new FetchListTask(this, this).execute(new String[0]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_help, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_help:
				//noinspection ConstantConditions
				new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_webUntis_help_question)
						.setView(LayoutInflater.from(this).inflate(R.layout.dialog_webuntis_help, new LinearLayout(this), false))
						.setPositiveButton(getString(android.R.string.ok), null)
						.create()
						.show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.activity_webuntis_login_fab:
				// The form is saved to Preferences before the checks, so the values persist even
				// when no login starts.
				saveForm();
				// Blocks only when both username and password are empty; filling either one lets
				// the login proceed.
				if (passwordInput.getText().length() == 0 && usernameInput.getText().length() == 0) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.dialog_title_login_data_required)
							.setMessage(R.string.dialog_message_login_data_required)
							.setPositiveButton(android.R.string.ok, null)
							.create()
							.show();
					return;
				}
				if (!ConnectivityUtil.isConnected(this)) {
					Toast.makeText(this, R.string.toast_error_no_internet_connection, Toast.LENGTH_SHORT).show();
					return;
				}
				new LoginTask(this, deleteFlag, new LoginTask.LoginCallback() {
					@Override
					public void onLoginResult(ConnectivityUtil.ConnectionFinishedEvent result) {
						// Stored for both outcomes before branching.
						Preferences.setWebuntisResult(getApplicationContext(), result);
						// Code 0 is treated as success, and any other code as failure.
						if (result.getCode() == 0) {
							Preferences.setUserInitialized(ActivityLogin.this, true);
							// The database is opened, updated and closed within this callback.
							SchoolDatabase db = new SchoolDatabase(ActivityLogin.this);
							db.openWritable();
							db.updateTermUserType(1);
							db.close();
							Preferences.setPersonSchoolTermType(ActivityLogin.this, 1);
							startService(new Intent(ActivityLogin.this, ServiceSchoolData.class));
							startService(new Intent(ActivityLogin.this, ServiceTimetable.class));
							ActivityLogin.this.setResult(Activity.RESULT_OK);
							finish();
						} else {
							// Reports the failure to Crashlytics with the server URL, the message
							// and the code.
							Crashlytics.logException(new IllegalStateException(
									"WebUntis Login failed: { Url: " + serverInput.getText().toString() +
											" Message: " + result.getMessage() +
											" CODE: " + result.getCode() +
											"}"));
							loadForm();
							showLoginError();
							// The class list is fetched again after the failed attempt.
							new FetchListTask(ActivityLogin.this, ActivityLogin.this).execute(new String[0]);
						}
					}
				}).execute(new String[0]);
				break;
			case R.id.activity_webuntis_login_demoTeacher:
				Preferences.useTeacherDemoAccount(this);
				loadForm();
				break;
			case R.id.activity_webuntis_login_demoStudent:
				Preferences.useStudentDemoAccount(this);
				loadForm();
				break;
		}
	}

	@Override
	public void onResult(List<NamedItem> classNames) {
		// A null list or a missing input keeps the previous adapter.
		if (classNames != null && classInput != null) {
			classInput.setAdapter(
					new ArrayAdapter<>(
							this,
							android.R.layout.simple_spinner_item,
							classNames));
		}
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 shows the class input, 1 the name inputs and 2 neither; the same positions
		// are mapped to user types in saveForm and loadForm.
		switch (position) {
			case 0:
				classView.setVisibility(View.VISIBLE);
				nameView.setVisibility(View.GONE);
				break;
			case 1:
				classView.setVisibility(View.GONE);
				nameView.setVisibility(View.VISIBLE);
				break;
			case 2:
				classView.setVisibility(View.GONE);
				nameView.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Don't do something here
	}

	/**
	 * Stores the entered data in the preferences
	 */
	private void saveForm() {
		// Every value except the password is trimmed, so leading and trailing spaces stay part of
		// the password.
		Preferences.setPersonFirst(this, givenNameInput.getText().toString().trim());
		Preferences.setPersonLast(this, familyNameInput.getText().toString().trim());
		Preferences.setPersonClass(this, classInput.getText().toString().trim());
		Preferences.setWebuntisUserPassword(this, passwordInput.getText().toString());
		Preferences.setWebuntisUserUsername(this, usernameInput.getText().toString().trim());
		Preferences.setWebuntisUserSchoolUrl(this, serverInput.getText().toString().trim());
		Preferences.setWebuntisUserSchoolName(this, schoolInput.getText().toString().trim());
		// Spinner position to stored user type: 0 to 1, 1 to 5, 2 to 2. loadForm applies the
		// reverse mapping, and any other position keeps the previous type.
		switch (typeSpinner.getSelectedItemPosition()) {
			case 0:
				Preferences.setWebuntisUserType(this, 1);
				break;
			case 1:
				Preferences.setWebuntisUserType(this, 5);
				break;
			case 2:
				Preferences.setWebuntisUserType(this, 2);
				break;
			default:
				break;
		}
	}

	/**
	 * Show a snack bar with error information
	 */
	private void showLoginError() {
		String errMessage = Preferences.getWebuntisErrorMessage(this);
		// Known codes are replaced by localized texts; any other code keeps the stored message.
		switch (Preferences.getWebuntisErrorCode(this)) {
			case -8998:
				errMessage = getString(R.string.toast_error_user_blocked);
				break;
			case -8504:
				errMessage = getString(R.string.toast_error_invalid_credentials);
				break;
			case -8500:
				errMessage = getString(R.string.toast_error_invalid_school_name);
				break;
			case -11:
				errMessage = getString(R.string.toast_error_class_not_found);
				break;
			case -10:
				errMessage = getString(R.string.toast_error_user_not_found);
				break;
		}

		Snackbar snackbar = Snackbar.make(
				findViewById(R.id.activity_webuntis_login_coordinateLayout),
				getString(R.string.snackbar_message_error_column) + " " + errMessage,
				Snackbar.LENGTH_INDEFINITE);
		snackbar.setActionTextColor(getAccentColor());
		TextView textView = (TextView) snackbar.getView().findViewById(
				R.id.snackbar_text);
		textView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
		snackbar.show();
	}

	/**
	 * Fills every input from Preferences; it runs at start, after a demo account is chosen and
	 * after a failed login.
	 */
	private void loadForm() {
		givenNameInput.setText(Preferences.getPersonFirst(this));
		familyNameInput.setText(Preferences.getPersonLast(this));
		classInput.setText(Preferences.getPersonClass(this));
		passwordInput.setText(Preferences.getWebuntisUserPassword(this));
		usernameInput.setText(Preferences.getWebuntisUserUsername(this));
		serverInput.setText(Preferences.getWebuntisUserSchoolUrl(this));
		schoolInput.setText(Preferences.getWebuntisUserSchoolName(this));
		// Reverse of the mapping in saveForm; a stored type other than 1, 2 or 5 leaves
		// the spinner where it is.
		switch (Preferences.getWebuntisUserType(this)) {
			case 2:
				typeSpinner.setSelection(2);
				break;
			case 1:
				typeSpinner.setSelection(0);
				break;
			case 5:
				typeSpinner.setSelection(1);
				break;
		}
	}
}
