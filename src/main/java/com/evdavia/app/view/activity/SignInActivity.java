package com.evdavia.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.evdavia.app.R;
import com.evdavia.app.model.User;
import com.evdavia.app.view.fragment.SignInEvdaviaFragment;
import com.evdavia.app.view.fragment.SignInOptionsFragment;
import com.evdavia.app.view.fragment.SignUpEvdaviaFragment;

/**
 * Launcher: a signed-in user goes straight on to MainActivity; anyone else gets the sign-in
 * options, from which the e-mail sign-in and the sign-up screens open on the back stack. Any
 * successful sign-in or sign-up opens MainActivity and closes this screen.
 */
public class SignInActivity extends AppCompatActivity implements
        SignInOptionsFragment.OnFragmentInteractionListener,
        SignInEvdaviaFragment.OnFragmentInteractionListener,
        SignUpEvdaviaFragment.OnFragmentInteractionListener {

    private static final String OPTIONS_TAG = "SIGN_IN_OPTIONS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (User.isSigned()) {
            openMainScreen();
            return;
        }

        setContentView(R.layout.activity_sign_in);
        // After a configuration change the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sign_in_container, new SignInOptionsFragment(), OPTIONS_TAG)
                    .commit();
        }
    }

    /**
     * The options fragment starts the Google and Facebook sign-ins from this activity, so their
     * results arrive here and are handed on. Results of requests started by a fragment itself
     * (request index in the upper bits) are already delivered by the fragment manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment options = getSupportFragmentManager().findFragmentByTag(OPTIONS_TAG);
        if ((requestCode >> 16) == 0 && options != null) {
            options.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSignInEvdaviaButtonClicked() {
        showOnTop(new SignInEvdaviaFragment());
    }

    @Override
    public void openSignUpScreen(String email, String password) {
        showOnTop(new SignUpEvdaviaFragment().setCredentials(email, password));
    }

    @Override
    public void onSNSSignInSuccess() {
        openMainScreen();
    }

    @Override
    public void onSignInEvdaviaSuccess() {
        openMainScreen();
    }

    @Override
    public void onSignUpEvdaviaSuccess() {
        openMainScreen();
    }

    private void showOnTop(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sign_in_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
