/*
 * Runs a sign-in form: a sign-in tap validates email and password, disables the form, starts a
 * file-removal service and, if a connection is available, sends the sign-in request behind a
 * non-cancelable progress dialog. The outcome is handled in onAuthenticationResult, an EventBus
 * subscriber on the main thread. The subscription is kept through a pause while the dialog shows,
 * and a result arriving while not resumed is held in heldResult and replayed in onResume. Success
 * and the not-registered case go to the host activity through OnFragmentInteractionListener. Other
 * failures re-enable the form and show field errors, a toast or an alert.
 */
package com.evdavia.app.view.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.security.ProviderInstaller;
import com.evdavia.app.R;
import com.evdavia.app.event.UserAuthenticationEvent;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.request.UserSignInRequest;
import com.evdavia.app.service.RemoveFilesService;
import com.evdavia.app.view.util.ViewHelper;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign-in form for a Evdavia account; validates input, sends the request and reacts to the
 * UserAuthenticationEvent posted back on the main thread.
 */
public class SignInEvdaviaFragment extends Fragment {
    /**
     * Screen name sent to Firebase Analytics on each onResume.
     */
    private static final String SCREEN_NAME = "Sign In screen";

    /**
     * Host activity, cast in onCreate and cleared in onDetach, which is why the sign-in path and
     * the success branch check it for null.
     */
    private OnFragmentInteractionListener mListener;

    @Bind(R.id.main_layout) ViewGroup mainLayout;
    @Bind(R.id.email) EditText edtEmail;
    @Bind(R.id.password) EditText edtPassword;

    /**
     * Created on the first request and reused; whether it is showing decides in onPause if the
     * fragment stays subscribed.
     */
    private ProgressDialog progressDialog;
    /**
     * Only the latest result received while not resumed is kept; a later one replaces an earlier
     * one.
     */
    private UserAuthenticationEvent heldResult = null;

    /**
     * Values last submitted, set in onSignInButtonClick or restored from saved state; the request
     * is built from these, not from the fields directly.
     */
    private String email = null;
    private String password = null;

    /**
     * OK button of the generic server-error alert; it clears the stored email before closing the
     * dialog.
     */
    private final DialogInterface.OnClickListener onAuthDismiss = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            email = null;
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update the security provider on older devices so TLS connections work
        checkTls();

        try {
            // A host activity that does not implement the listener makes the cast fail, and the
            // error is rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }

        // Keys match those written in onSaveInstanceState; on a first creation both values stay
        // null.
        if (null != savedInstanceState) {
            email = savedInstanceState.getString("USER_EMAIL");
            password = savedInstanceState.getString("USER_PASSWORD");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_evdavia, container, false);
        ButterKnife.bind(this, view);

        // Runs after ButterKnife.bind, since edtPassword is null until binding has happened.
        edtPassword.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered while resumed, and kept through a pause while a request is in flight, so that
        // its result, held when it arrives while paused, is handled here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Replays a result that was held because it arrived while the fragment was not resumed.
        if (null != heldResult) {
            onAuthenticationResult(heldResult);
        }
        FirebaseAnalyticsUtil.with(getActivity())
                .setScreenName(SCREEN_NAME)
                .sendSelectContent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the last submitted values, which can differ from what is currently typed in the
        // fields.
        outState.putString("USER_EMAIL", email);
        outState.putString("USER_PASSWORD", password);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // While the progress dialog shows, the fragment stays subscribed so the result of the
        // request in flight still arrives and gets held.
        if (null == progressDialog || !progressDialog.isShowing()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The progress dialog and the subscription kept for a request in flight end with the
        // screen.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick(R.id.forgot_password)
    public void onForgotPasswordClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.signin-portal.example/account/password/reset/"));
        startActivity(intent);
    }

    /**
     * Passes the text currently in the fields, not the stored values, to the host's sign-up
     * screen.
     */
    public void openSignUpScreen(){
        mListener.openSignUpScreen(
            edtEmail.getText().toString(),
            edtPassword.getText().toString()
        );
    }

    @OnClick(R.id.sign_in)
    public void onSignInButtonClick() {
        // Both fields are checked before acting so each invalid one shows its own error at once; a
        // bad email with a valid password marks only edtEmail and clears any old password error.
        boolean errors = false;

        email = edtEmail.getText().toString();
        if (!HelperFunctions.isValidEmail(email)) {
            edtEmail.setError(getString(R.string.email_invalid));
            errors = true;
        } else {
            edtEmail.setError(null);
        }

        password = edtPassword.getText().toString();
        if (!HelperFunctions.isValidPassword(password)) {
            edtPassword.setError(getString(R.string.password_invalid));
            errors = true;
        } else {
            edtPassword.setError(null);
        }

        // A null listener means the fragment is detached, and then nothing is sent.
        if (!errors && mListener != null) {
            setEnableControls(false);
            edtEmail.clearFocus();
            edtPassword.clearFocus();

            requestAPILoginEvdavia();
        }
    }

    private void requestAPILoginEvdavia() {
        // The file-removal service is started before the connectivity check, so it runs even when
        // no request is sent.
        removeOldDataFromDatabase();

        if (HelperFunctions.isInternetConnectionAvailable()) {
            // The request's outcome reaches this fragment only through onAuthenticationResult.
            new UserSignInRequest(email, password).execute();
            setEnableControls(false);

            showProgressDialog(R.string.sign_in, R.string.wait_while);
        } else {
            // No dialog has been shown on this path, so only the re-enable and the toast take
            // effect.
            notifyNoNetworkConnection();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void checkTls() {
        // Only older releases get the provider update; both install callbacks are empty, so
        // sign-in does not wait for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // requireNonNull throws when the fragment has no context; that, like any other
                // exception here, is caught and only printed.
                ProviderInstaller.installIfNeededAsync(Objects.requireNonNull(getContext()),
                new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {}
                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {}
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setEnableControls(boolean enable) {
        // Only direct children of mainLayout are toggled; views nested deeper keep their state.
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            mainLayout.getChildAt(i).setEnabled(enable);
        }
    }

    private void notifyNoNetworkConnection() {
        // Reached both before any dialog exists, when there is no connection at send time, and
        // while one shows, from a failure event, hence the null and showing checks.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setEnableControls(true);
        Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
    }

    /* Remove old files from mobile's internal storage */
    private void removeOldDataFromDatabase() {
        getActivity().startService(new Intent(getActivity(), RemoveFilesService.class));
    }

    private void showProgressDialog(@StringRes int title, @StringRes int message) {
        // An already showing dialog is left as is, so a repeated call does not reset its title or
        // message.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(getActivity(), R.style.EvdaviaProgressDialog);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(getString(message));
            // Not cancelable, so the dialog goes away only through a result event, the no-network
            // path or the end of the screen.
            progressDialog.setCancelable(false);

            progressDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthenticationResult(UserAuthenticationEvent event) {
        // A result that arrives while paused is held until onResume.
        if (!isResumed()) {
            heldResult = event;
            return;
        }
        heldResult = null;

        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // On success the form stays disabled, since the host takes over through
        // onSignInEvdaviaSuccess.
        if (event.isSuccess) {
            if (null != mListener) {
                mListener.onSignInEvdaviaSuccess();
            }
        } else {
            setEnableControls(true);

            // SIGN_UP_FAILURE and any unknown code fall through to the generic server-error alert.
            switch (event.failureType){
                // Both fields get the same credentials message and focus moves to the password.
                case UserAuthenticationEvent.AUTHENTICATION_FAILURE: // invalid credentials
                    Logger.error("Auth failure");
                    edtEmail.setError(getString(R.string.invalid_credentials));
                    edtPassword.setError(getString(R.string.invalid_credentials));
                    edtPassword.requestFocus();
                    break;
                case UserAuthenticationEvent.NO_NETWORK_CONNECTION_FAILURE: // no internet connection
                    notifyNoNetworkConnection();
                    break;
                case UserAuthenticationEvent.SIGN_IN_FAILURE: // user not registered
                    edtEmail.requestFocus();
                    // The email field gets focus first, then the typed email and password are
                    // handed to the host's sign-up screen.
                    openSignUpScreen();
                    break;
                case UserAuthenticationEvent.USER_NOT_ALLOWED_FAILURE: // user not allowed
                    edtEmail.setError(getString(R.string.user_not_allowed));
                    edtEmail.requestFocus();
                    break;
                default:
                    // The alert's OK button runs onAuthDismiss, which clears the stored email.
                    ViewHelper.showAlertDialog(ViewHelper.newDialogBuilder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.server_error)
                            .setPositiveButton(R.string.ok, onAuthDismiss));
                    break;
            }
        }
    }

    /**
     * Contract the host activity must implement, or onCreate throws.
     */
    public interface OnFragmentInteractionListener {
        void onSignInEvdaviaSuccess();
        void openSignUpScreen(String email, String password);
    }
}
