/*
 * Signs a user in with Firebase e-mail and password authentication. onCreate applies the saved
 * theme, inflates the form and wires the button. On each tap, the button sends the current text of
 * both fields to FirebaseAuth. The answer arrives asynchronously in onComplete. Success finishes
 * the activity with a result for the caller. Failure leaves the form open and shows the error
 * text.
 */
package com.fenritra.gamingreminder.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.util.SharedPrefManager;

/**
 * Signs in with e-mail and password. A successful sign-in finishes with RESULT_OK, which
 * MainActivity answers by opening the settings.
 */
public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be chosen before setContentView, or the views inflate with the theme from
        // the manifest; a missing key means the light theme.
        if (SharedPrefManager.read("app_theme_new", false))
            setTheme(R.style.AppDarkTheme);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_sign_in);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Sign in");
        setSupportActionBar(toolbar);

        final EditText email = findViewById(R.id.email);
        final EditText password = findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, so whatever the user typed last is sent.
                FirebaseAuth.getInstance()
                        .signInWithEmailAndPassword(email.getText().toString(), password.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // The result must be set before finish so the calling activity
                                    // receives RESULT_OK instead of the default cancelled result.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // The activity stays open with the typed values kept, so the
                                    // user can correct them and tap again.
                                    Toast.makeText(SignInActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}
