/*
 * Requests a password reset for the address typed into a single field, which is prefilled from the
 * "email" intent extra. The send button wraps the field's text in a User and posts it through the
 * anonymous user service without a converter, so the callback receives the raw Response. Success
 * clears the field and shows a toast; failure is passed to the base activity's error toast.
 */
package com.zentara.tickerapp.activities.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PasswordResetActivity extends BaseActivity {

    private Button sendButton;
    private EditText usernameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_password_reset);
        setTitle(R.string.forgot_password);

        // This is null when the starting intent carries no "email" extra, and the field then
        // starts empty.
        String email = getIntent().getStringExtra("email");

        usernameEditText = (EditText) findViewById(R.id.resetPasswordTextView);
        usernameEditText.setText(email);

        sendButton = (Button) findViewById(R.id.resetPasswordSendButton);
        sendButton.setTypeface(DINPRO_LIGHT);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so any edits made after the prefill are what
                // gets sent.
                User user = new User(usernameEditText.getText().toString());

                User.anonymousUserServiceWithoutConverter().resetPassword(user, new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        usernameEditText.setText("");
                        showToast("Du erhältst in Kürze ein E-Mail");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showRetrofitToast(error);
                    }
                });
            }
        });
    }
}
