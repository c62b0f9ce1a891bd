/*
 * Collects registration details in six fields, decorates each with a left-hand icon, and submits
 * them to the anonymous user service. onCreate sizes the icons, binds the views and installs the
 * button handler. On click, a User is built from the field texts and validateInputs gates the
 * request. The callback then either clears every field and shows a success toast, or hands the
 * error to the base activity's toast.
 */
package com.zentara.tickerapp.activities.user;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpActivity extends BaseActivity {

	private TextView registerTextView1;
	private TextView registerTextView2;
	private EditText emailText;
	private EditText passwordText;
	private EditText passwordCheckText;
	private EditText firstNameText;
	private EditText lastNameText;
	private EditText cityText;
	private Button sendRegistrationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		super.loadActivityIntoContainer(R.layout.activity_sign_up);

		Drawable drawableMailForm = getResources().getDrawable(R.drawable.icon_mail_form);
		// Bounds start 5 px from the left and end at half the intrinsic size. For example, a 40x40
		// icon gets (5, 0, 20, 20), a 15x20 area. setCompoundDrawables uses these bounds as given,
		// unlike the intrinsic-size variant.
		drawableMailForm.setBounds(5, 0, (int) (drawableMailForm.getIntrinsicWidth() * 0.5),
				(int) (drawableMailForm.getIntrinsicHeight() * 0.5));
		ScaleDrawable sdMailForm = new ScaleDrawable(drawableMailForm, 0, 50, 50);

		Drawable drawableLock = getResources().getDrawable(R.drawable.icon_lock);
		drawableLock.setBounds(5, 0, (int) (drawableLock.getIntrinsicWidth() * 0.5),
				(int) (drawableLock.getIntrinsicHeight() * 0.5));
		ScaleDrawable sdLock = new ScaleDrawable(drawableLock, 0, 50, 50);

		Drawable drawableUser = getResources().getDrawable(R.drawable.icon_user);
		drawableUser.setBounds(5, 0, (int) (drawableUser.getIntrinsicWidth() * 0.5),
				(int) (drawableUser.getIntrinsicHeight() * 0.5));
		ScaleDrawable sdUser = new ScaleDrawable(drawableUser, 0, 50, 50);

		Drawable drawableLocation = getResources().getDrawable(R.drawable.icon_location);
		drawableLocation.setBounds(5, 0, (int) (drawableLocation.getIntrinsicWidth() * 0.5),
				(int) (drawableLocation.getIntrinsicHeight() * 0.5));
		ScaleDrawable sdLocation = new ScaleDrawable(drawableLocation, 0, 50, 50);

		registerTextView1 = (TextView) findViewById(R.id.registerTextView1);
		registerTextView1.setTypeface(DINPRO_LIGHT);

		registerTextView2 = (TextView) findViewById(R.id.registerTextView2);
		registerTextView2.setTypeface(DINPRO_LIGHT);

		emailText = (EditText) findViewById(R.id.registerEmailField);
		// getDrawable() returns the wrapped drawable, so the size shown is the one set by
		// setBounds above.
		emailText.setCompoundDrawables(sdMailForm.getDrawable(), null, null, null);

		passwordText = (EditText) findViewById(R.id.registerPasswordField);
		passwordText.setCompoundDrawables(sdLock.getDrawable(), null, null, null);

		passwordCheckText = (EditText) findViewById(R.id.registerPasswordFieldCheck);
		// Both password fields receive the same lock Drawable instance, just as the two name
		// fields share the user icon.
		passwordCheckText.setCompoundDrawables(sdLock.getDrawable(), null, null, null);

		firstNameText = (EditText) findViewById(R.id.registerFirstNameField);
		firstNameText.setCompoundDrawables(sdUser.getDrawable(), null, null, null);

		lastNameText = (EditText) findViewById(R.id.registerLastNameField);
		lastNameText.setCompoundDrawables(sdUser.getDrawable(), null, null, null);

		cityText = (EditText) findViewById(R.id.registerCityField);
		cityText.setCompoundDrawables(sdLocation.getDrawable(), null, null, null);

		sendRegistrationButton = (Button) findViewById(R.id.sendRegistrationButton);
		sendRegistrationButton.setTypeface(DINPRO_LIGHT);

        sendRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email text is passed in both the first and the fifth constructor position.
                // The User is built before validation, so it is simply discarded when
                // validateInputs returns false.
                User user = new User(
                        emailText.getText().toString(),
                        passwordText.getText().toString(),
                        firstNameText.getText().toString(),
                        lastNameText.getText().toString(),
                        emailText.getText().toString(),
                        cityText.getText().toString());

                if (validateInputs()) {
	                User.anonymousUserService().register(user, new Callback<String>() {
		                @Override
		                public void success(String s, Response response) {
			                // Fields are cleared only on success; on failure the entered data
			                // stays in place for another attempt.
			                showToast("Erfolgreich registriert");
			                emailText.setText("");
							passwordText.setText("");
			                passwordCheckText.setText("");
			                firstNameText.setText("");
			                lastNameText.setText("");
			                cityText.setText("");
		                }

		                @Override
		                public void failure(RetrofitError error) {
			                showRetrofitToast(error);
		                }
	                });
                }
            }
        });
    }

	/**
	 * Returns true only when all six fields are non-empty and the two passwords match. Each
	 * failing case shows its own toast, and the checks stop at the first one that fails.
	 */
	private boolean validateInputs() {
		boolean result = false;

		// The test compares with the exact empty string, so a field holding only spaces counts as
		// filled; "   " passes here and is sent as is.
		if (emailText.getText().toString().equals("")
			|| passwordText.getText().toString().equals("")
			|| passwordCheckText.getText().toString().equals("")
			|| firstNameText.getText().toString().equals("")
			|| lastNameText.getText().toString().equals("")
			|| cityText.getText().toString().equals("")) {
			showToast("Bitte alle Felder ausfüllen");
		} else if (!passwordText.getText().toString().equals(passwordCheckText.getText().toString())) {
			showToast("Passwörter stimmen nicht überein");
		} else {
			result = true;
		}

		return result;
	}
}
