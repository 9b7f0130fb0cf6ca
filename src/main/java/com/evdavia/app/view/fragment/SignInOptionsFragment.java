/*
 * Runs the sign-in choice screen and takes each login path through to the app's own authentication
 * API: Facebook through LoginManager and a Graph "me" request, Google through the sign-in intent,
 * email and password through a dialog, and an optional anonymous login. Each path fills the shared
 * email, password and social id and token fields, then fires a request whose outcome returns as a
 * UserAuthenticationEvent on EventBus. onAuthenticationResult then reports success to the host
 * activity or chains a recovery step, such as sign-up after a sign-in failure or asking again for
 * credentials. While a request runs, the controls under mainLayout are disabled and a
 * non-cancelable progress dialog is shown. The EventBus subscription is kept across a pause so a
 * result can be held until onResume.
 */
package com.evdavia.app.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evdavia.app.R;
import com.evdavia.app.event.UserAuthenticationEvent;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.UpdateUserProfileRequestData;
import com.evdavia.app.network.request.UpdateUserProfileDataRequest;
import com.evdavia.app.network.request.UserSignInRequest;
import com.evdavia.app.network.request.UserSignInWithFacebookRequest;
import com.evdavia.app.network.request.UserSignInWithGoogleRequest;
import com.evdavia.app.network.request.UserSignUpRequest;
import com.evdavia.app.service.RemoveFilesService;
import com.evdavia.app.view.util.ViewHelper;

import java.util.Arrays;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as its own Facebook login callback, Graph request callback and Google API
 * connection-failure listener, so all three SDKs report back into the shared fields below.
 */
public class SignInOptionsFragment extends Fragment implements FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "SignInOptionsFragment";
    /**
     * Event names sent to Firebase Analytics when the matching control is tapped.
     */
    private static final String FIREBASE_EVENT_EVDAVIA_SIGN_IN = "tap_evdavia_email_signin";
    private static final String FIREBASE_EVENT_FACEBOOK_SIGN_IN = "tap_facebook_signin";
    private static final String FIREBASE_EVENT_GOOGLE_SIGN_IN = "tap_google_signin";

    private static final String FIREBASE_EVENT_TERMS_CLICK = "tap_login_terms_of_use";
    private static final String FIREBASE_EVENT_PRIVACY_CLICK = "tap_login_privacy_policy";
    @Bind(R.id.main_layout)
    ViewGroup mainLayout;

    /**
     * Request code put on the Google sign-in intent; onActivityResult treats any other code as
     * Facebook's.
     */
    private static final int RC_GOOGLE_SIGN_IN = 1001;
    /**
     * Reference to the calling activity.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Collects Facebook's activity result, which onActivityResult forwards to it.
     */
    private CallbackManager fbCallbackManager;
    private GoogleApiClient gglApiClient;
    /**
     * Social ids and tokens from the last Facebook or Google login are saved in the instance state
     * and passed with the email sign-in. A token can become the sign-up password, and the pair is
     * sent in a profile update after success.
     */
    @Nullable
    private String fbUserId = null;
    @Nullable
    private String fbAuthToken = null;
    @Nullable
    private String gglUserId = null;
    @Nullable
    private String gglIdToken = null;
    private ProgressDialog progressDialog;
    /**
     * Authentication result that arrived while the fragment was not resumed; onResume hands it
     * back to onAuthenticationResult.
     */
    private UserAuthenticationEvent heldResult = null;
    private Button btLoginWithoutAccount;
    /**
     * Email shared by all paths: typed in the dialog, taken from Facebook or Google, or built for
     * the anonymous login; null when unknown.
     */
    private String email = null;
    /**
     * Ok listener to close password or update auth data dialog.
     */
    private final DialogInterface.OnClickListener onAuthDismiss = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // With email cleared, a later SIGN_IN_FAILURE skips sign-up until a new email is set.
            email = null;
            dialog.dismiss();
        }
    };
    /**
     * Password for the app's API; requestAPISignUpEvdavia may replace it with a social token, and
     * an authentication failure nulls it before the dialog reopens.
     */
    private String password = null;
    /**
     * Ok listener to deliver authentication data from the request password dialog and proceed.
     */
    private final DialogInterface.OnClickListener onAuthProceed = new DialogInterface.OnClickListener() {
        // Both fields are checked on every press so each shows its own error; the login starts
        // only when both pass.
        public void onClick(DialogInterface dialog, int id) {
            // requestPasswordDialog is set by onShowRequestPasswordDialog when the dialog shows,
            // so this listener relies on that having run.
            TextView tvEmail = (TextView) requestPasswordDialog.findViewById(R.id.user_email);
            boolean dataOk;
            boolean emailOk, passwordOk;

            email = tvEmail.getText().toString();
            if (!HelperFunctions.isValidEmail(email)) {
                tvEmail.setError(getString(R.string.email_invalid));
                emailOk = false;
            } else {
                tvEmail.setError(null);
                emailOk = true;
            }
            TextView tvPassword = (TextView) requestPasswordDialog.findViewById(R.id.user_password);
            password = tvPassword.getText().toString();
            if (!HelperFunctions.isValidPassword(password)) {
                tvPassword.setError(getString(R.string.password_invalid));
                passwordOk = false;
            } else {
                tvPassword.setError(null);
                passwordOk = true;
            }
            dataOk = emailOk && passwordOk;
            if (dataOk) {
                dialog.dismiss();
                // The login is started 200 ms after the dismiss, on the Handler created here on
                // the main thread, rather than within the click itself.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // This path sends email and password together with any held Facebook or
                        // Google id and token.
                        SignInOptionsFragment.this.requestAPILoginEvdavia();
                    }
                }, 200L);
            }
        }
    };
    private AlertDialog requestPasswordDialog;
    /**
     * Runs as the dialog shows: keeps the dialog for onAuthProceed and refills both fields from
     * the shared email and password.
     */
    private ViewHelper.OnShowAlertDialog onShowRequestPasswordDialog = new ViewHelper.OnShowAlertDialog() {
        @Override
        public void onShow(AlertDialog alertDialog) {
            requestPasswordDialog = alertDialog;
            EditText etEmail = (EditText) alertDialog.findViewById(R.id.user_email);
            etEmail.setText(email);
            EditText etPassword = (EditText) alertDialog.findViewById(R.id.user_password);
            etPassword.setText(password);
            // Both are marked invalid only when both values are known; the failure branch of
            // onAuthenticationResult nulls password before reopening, so there only the email is
            // refilled.
            if (email != null && password != null) {
                etEmail.setError(getString(R.string.invalid_credentials));
                etPassword.setError(getString(R.string.invalid_credentials));
            }
        }
    };

    /**
     * Each tap builds a new address from a random UUID joined to a fixed suffix from resources,
     * with a shared password from resources.
     */
    private void onLoginWithoutAccountClick() {
        email = UUID.randomUUID().toString().concat(getString(R.string.anonymous_account_email));
        password = getString(R.string.anonymous_account_password);

        // If the server answers SIGN_IN_FAILURE, onAuthenticationResult goes on to sign-up because
        // email is set.
        requestAPISignInEvdavia();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement OnFragmentInteractionListener; otherwise creation fails
        // with a ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
        // The Facebook SDK is initialized before the callback manager is created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        fbCallbackManager = CallbackManager.Factory.create();

        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to the activity and reports connection
        // failures to onConnectionFailed.
        gglApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        // Reads back the keys onSaveInstanceState writes, so a configuration change mid-flow keeps
        // the credentials and social ids.
        if (savedInstanceState != null) {
            email = savedInstanceState.getString("USER_EMAIL");
            password = savedInstanceState.getString("USER_PASSWORD");
            fbUserId = savedInstanceState.getString("USER_FACEBOOK_ID");
            fbAuthToken = savedInstanceState.getString("USER_FACEBOOK_AUTH_TOKEN");
            gglUserId = savedInstanceState.getString("USER_GOOGLE_ID");
            gglIdToken = savedInstanceState.getString("USER_GOOGLE_ID_TOKEN");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_options, container, false);

        ButterKnife.bind(this, view);

        // The anonymous-login button gets a listener only when the helper enables this option.
        if (HelperFunctions.hasLoginWithoutAccount()) {
            btLoginWithoutAccount = (Button) view.findViewById(R.id.login_without_account);
            btLoginWithoutAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLoginWithoutAccountClick();
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscriber is registered while resumed, and kept through a pause while a request is
        // in flight, so that its result, held when it arrives while paused, is handled here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (heldResult != null) {
            onAuthenticationResult(heldResult);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        /*
         * Save data in case of configuration changes.
         */
        outState.putString("USER_EMAIL", email);
        outState.putString("USER_PASSWORD", password);
        outState.putString("USER_FACEBOOK_ID", fbUserId);
        outState.putString("USER_FACEBOOK_AUTH_TOKEN", fbAuthToken);
        outState.putString("USER_GOOGLE_ID", gglUserId);
        outState.putString("USER_GOOGLE_ID_TOKEN", gglIdToken);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A showing progress dialog stands for a request in flight, so the subscription is kept
        // for its result.
        if (progressDialog == null || !progressDialog.isShowing()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (gglApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(gglApiClient);
            gglApiClient.stopAutoManage(getActivity());
            gglApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The progress dialog and the subscription kept for a request in flight end with the
        // screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every later use of mListener checks for null, so clearing it stops callbacks from
        // reaching a detached activity.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        // Google results are decoded from the returned intent; any other request code goes to
        // Facebook's callback manager.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            checkAndRequestUserGoogleId(result);
        } else {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
            // RESULT_OK only means Facebook returned. The dialog and disabled controls remain
            // until the Graph request and API login finish, or until onCancel or onError restores
            // them.
            if (resultCode == Activity.RESULT_OK) {
                /*
                 * User was authenticated in Facebook.
                 * Disable all controls and show progress dialog.
                 */
                setEnableControls(false);
                showProgressDialog(R.string.sign_in, R.string.wait_while);
            }
        }
    }

    @OnClick(R.id.sign_in)
    public void onSignInButtonClick() {
        FirebaseAnalyticsUtil.with(getActivity()).sendEvent(FIREBASE_EVENT_EVDAVIA_SIGN_IN);

        if (mListener != null) {
            mListener.onSignInEvdaviaButtonClicked();
        }
    }

    @OnClick(R.id.terms_conditions)
    public void onTermsButtonClick() {
        FirebaseAnalyticsUtil.with(getActivity()).sendEvent(FIREBASE_EVENT_TERMS_CLICK);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/tc/")));
    }

    @OnClick(R.id.privacy_policy)
    public void onPrivacyButtonClick() {
        FirebaseAnalyticsUtil.with(getActivity()).sendEvent(FIREBASE_EVENT_PRIVACY_CLICK);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
    }

    @OnClick(R.id.sign_in_facebook)
    public void onFacebookSignInClick() {
        FirebaseAnalyticsUtil.with(getActivity()).sendEvent(FIREBASE_EVENT_FACEBOOK_SIGN_IN);

        // Logging out first starts the login from no current Facebook session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
        // The callback can be registered after the login starts because the result comes back
        // later through onActivityResult and fbCallbackManager.
        LoginManager.getInstance().registerCallback(fbCallbackManager, this);
    }

    @OnClick(R.id.sign_in_google)
    public void onGoogleSignInClick() {
        FirebaseAnalyticsUtil.with(getActivity()).sendEvent(FIREBASE_EVENT_GOOGLE_SIGN_IN);

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(gglApiClient);
        // Controls stay disabled until checkAndRequestUserGoogleId, onConnectionFailed or an
        // authentication result restores them.
        getActivity().startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);

        setEnableControls(false);
        showProgressDialog(R.string.sign_in, R.string.wait_while);
    }

    /**
     * Facebook as successful sign in so proceed.
     */
    @Override
    public void onSuccess(LoginResult result) {
        Logger.debug("facebook:onSuccess: " + result);
        // The token is kept now; the Graph request supplies id and email, and onCompleted starts
        // the API login.
        fbAuthToken = result.getAccessToken().getToken();

        Bundle parameters = new Bundle();
        // Only id, name and email are requested; onCompleted reads id and email.
        parameters.putString("fields", "id,name,email");
        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), this);
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        Logger.debug("facebook:onCancel");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setEnableControls(true);
    }

    @Override
    public void onError(FacebookException error) {
        Logger.error("facebook:onError", error);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setEnableControls(true);
    }

    /**
     * Facebook data result has been received.
     */
    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // A Graph error ends the waiting state and shows an alert; without a listener the login is
        // not started.
        if (response.getError() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            setEnableControls(true);
            ViewHelper.showAlertDialog(
                    ViewHelper.newDialogBuilder(getActivity())
                            .setTitle(R.string.notification_dialog_title)
                            .setMessage(R.string.facebook_get_data_error)
                            .setPositiveButton(R.string.ok, onAuthDismiss));
        } else if (mListener != null) {
            // optString returns an empty string rather than null for a missing id, so fbUserId is
            // never null after this; a withheld email stays null.
            fbUserId = object.optString("id");
            email = object.optString("email", null);
            Logger.debug("Facebook User Id = " + fbUserId);
            Logger.debug("Facebook Auth Token present = " + (fbAuthToken != null));
            Logger.debug("Facebook User email = " + email);
            Logger.debug("Facebook data result = " + object.toString());
            // Email is not sent here but stays in the field, ready for sign-up if the server
            // answers SIGN_IN_FAILURE.
            requestAPILoginFacebook(fbUserId, fbAuthToken);
        }
    }

    private void checkAndRequestUserGoogleId(GoogleSignInResult result) {
        if (result != null) {
            Logger.debug("Google Api checkAndRequestUserGoogleId: " + result.isSuccess());
            Logger.debug("Google Api checkAndRequestUserGoogleId Result Code: " +
                    Integer.toString(result.getStatus().getStatusCode()));

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // Email and ID token are both required because sign-up would use them as email and
                // password; the account id is not checked.
                if (acct != null && acct.getEmail() != null && acct.getIdToken() != null) {
                    email = acct.getEmail();
                    gglUserId = acct.getId();
                    gglIdToken = acct.getIdToken();
                    Logger.debug("Google Email = " + email);
                    Logger.debug("Google User Id = " + gglUserId);
                    Logger.debug("Google Id Token present = " + (gglIdToken != null));
                    requestAPILoginGoogle(gglUserId, gglIdToken);
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    setEnableControls(true);
                    ViewHelper.showAlertDialog(
                            ViewHelper.newDialogBuilder(getActivity())
                                    .setTitle(R.string.notification_dialog_title)
                                    .setMessage(R.string.google_get_data_error)
                                    .setPositiveButton(R.string.ok, onAuthDismiss));
                }
            } else {
                // A failed or cancelled Google sign-in restores the controls without an alert.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                setEnableControls(true);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.debug("onConnectionFailed: " + connectionResult.toString());
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setEnableControls(true);
    }

    /**
     * Show dialog to get user email and password.
     */
    @SuppressLint("InflateParams")
    public void requestUserPasswordDialog() {
        // OK validates and logs in through onAuthProceed; Cancel clears email through
        // onAuthDismiss.
        AlertDialog.Builder builder = ViewHelper.newDialogBuilder(getActivity())
                .setTitle(R.string.title_activity_authentication)
                .setMessage(R.string.email_password_request)
                .setPositiveButton(R.string.ok, onAuthProceed)
                .setNegativeButton(R.string.cancel, onAuthDismiss);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_request_email_password, null);
        TextView tvForgotPassword = (TextView) view.findViewById(R.id.forgot_password);
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/account/password/reset/")));
            }
        });
        builder.setView(view);
        // Shown through the helper so onShowRequestPasswordDialog can capture and prefill the
        // dialog.
        ViewHelper.showAlertDialog(builder, onShowRequestPasswordDialog);
    }

    /**
     * Sign-up uses a held social token as the password, Google first. With both tokens set the
     * Google ID token wins; with neither, the typed or anonymous password is kept.
     */
    private void requestAPISignUpEvdavia() {
        // RemoveFilesService is started before every API request, whether or not the network is
        // up.
        removeOldDataFromDatabase();
        if (HelperFunctions.isInternetConnectionAvailable()) {
            if (gglIdToken != null) {
                password = gglIdToken;
            } else if (fbAuthToken != null) {
                password = fbAuthToken;
            }

            // The outcome of the request returns later as a UserAuthenticationEvent handled by
            // onAuthenticationResult.
            new UserSignUpRequest(email, password).execute();
            setEnableControls(false);
            showProgressDialog(R.string.sign_in, R.string.wait_while);
        } else {
            notifyNoNetworkConnection();
        }
    }

    /**
     * Only the password dialog calls this; null social fields are passed as they are.
     */
    private void requestAPILoginEvdavia() {
        removeOldDataFromDatabase();
        if (HelperFunctions.isInternetConnectionAvailable()) {
            UserSignInRequest signInReq = new UserSignInRequest(email, password);
            signInReq.setFacebookUserId(fbUserId);
            signInReq.setFacebookAuthToken(fbAuthToken);
            signInReq.setGoogleUserId(gglUserId);
            signInReq.setGoogleIdToken(gglIdToken);
            signInReq.execute();
            setEnableControls(false);
            showProgressDialog(R.string.sign_in, R.string.wait_while);
        } else {
            notifyNoNetworkConnection();
        }
    }

    /**
     * Like requestAPILoginEvdavia but without social ids; only the anonymous login calls it.
     */
    private void requestAPISignInEvdavia() {
        removeOldDataFromDatabase();
        if (HelperFunctions.isInternetConnectionAvailable()) {
            new UserSignInRequest(email, password).execute();
            setEnableControls(false);
            showProgressDialog(R.string.sign_in, R.string.wait_while);
        } else {
            notifyNoNetworkConnection();
        }
    }

    /**
     * Sends only the Facebook id and token; email is not part of this request.
     */
    private void requestAPILoginFacebook(String authId, String authToken) {
        removeOldDataFromDatabase();

        if (HelperFunctions.isInternetConnectionAvailable()) {
            new UserSignInWithFacebookRequest(authId, authToken).execute();
            setEnableControls(false);
            showProgressDialog(R.string.sign_in, R.string.wait_while);
        } else {
            notifyNoNetworkConnection();
        }
    }

    private void requestAPILoginGoogle(String authId, String authToken) {
        removeOldDataFromDatabase();

        if (HelperFunctions.isInternetConnectionAvailable()) {
            new UserSignInWithGoogleRequest(authId, authToken).execute();
            setEnableControls(false);
            showProgressDialog(R.string.sign_in, R.string.wait_while);
        } else {
            notifyNoNetworkConnection();
        }
    }

    /**
     * Report error.
     */
    private void notifyNoNetworkConnection() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setEnableControls(true);
        Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
    }

    /**
     * startService returns at once without waiting for the removal to finish.
     */
    private void removeOldDataFromDatabase() {
        getActivity().startService(new Intent(getActivity(), RemoveFilesService.class));
    }

    /**
     * Set the state of all the view childs.
     *
     * @param enable true will set controls enabled, false disabled
     */
    public void setEnableControls(boolean enable) {
        // Only mainLayout's direct children are set; views nested deeper keep their own enabled
        // state, and mainLayout must be bound by onCreateView first.
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            mainLayout.getChildAt(i).setEnabled(enable);
        }
    }

    private void showProgressDialog(@StringRes int title, @StringRes int message) {
        // One dialog is created lazily and reused; a call while it shows leaves title and message
        // unchanged, so repeated requests never stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.EvdaviaProgressDialog);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(getString(message));
            // Not cancelable, so only a result or error handler closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthenticationResult(UserAuthenticationEvent event) {
        // A result that arrives while paused is held until onResume.
        if (!isResumed()) {
            // Only the latest result is held; an earlier one still waiting is overwritten.
            heldResult = event;
            return;
        }
        heldResult = null;

        // On success the progress dialog goes and the controls stay disabled; the listener
        // handles what comes next.
        if (event.isSuccess) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (mListener != null) {
                UpdateUserProfileRequestData requestData = null;
                // Google data is preferred over Facebook. For example, after a Google login
                // googleId and googleIdToken are sent. The update is fired without waiting and
                // only with a network, and success is reported either way.
                if (gglIdToken != null && gglUserId != null) {
                    requestData = new UpdateUserProfileRequestData();
                    requestData.googleId = gglUserId;
                    requestData.googleIdToken = gglIdToken;
                } else if (fbUserId != null && fbAuthToken != null) {
                    requestData = new UpdateUserProfileRequestData();
                    requestData.facebookId = fbUserId;
                    requestData.facebookToken = fbAuthToken;
                }
                if (requestData != null && HelperFunctions.isInternetConnectionAvailable()) {
                    new UpdateUserProfileDataRequest(requestData).execute();
                }
                mListener.onSNSSignInSuccess();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            setEnableControls(true);

            switch (event.failureType) {
                case UserAuthenticationEvent.NO_NETWORK_CONNECTION_FAILURE:
                    // notifyNoNetworkConnection repeats the dismiss and enable above and adds a
                    // toast.
                    notifyNoNetworkConnection();
                    break;
                case UserAuthenticationEvent.AUTHENTICATION_FAILURE:
                case UserAuthenticationEvent.SIGN_UP_FAILURE:
                    // Ask the user for email and password again
                    password = null;
                    requestUserPasswordDialog();
                    break;
                // For social logins, requestAPISignUpEvdavia uses the held token as the password
                // alongside the known email.
                case UserAuthenticationEvent.SIGN_IN_FAILURE:
                    // Try to create the account with the known email
                    if (email != null) {
                        requestAPISignUpEvdavia();
                    } else {
                        Logger.info(TAG + "Email or password not defined - Cancelling send data to API ");
                    }
                    break;
                // A rejected user sees a notice, and its OK clears email through onAuthDismiss.
                case UserAuthenticationEvent.USER_NOT_ALLOWED_FAILURE:
                    ViewHelper.showAlertDialog(
                            ViewHelper.newDialogBuilder(getActivity())
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.user_not_allowed_extended)
                                    .setPositiveButton(R.string.ok, onAuthDismiss));
                    break;
                // Any other failure type is shown as a server error.
                default:
                    ViewHelper.showAlertDialog(
                            ViewHelper.newDialogBuilder(getActivity())
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.server_error)
                                    .setPositiveButton(R.string.ok, onAuthDismiss));
                    break;
            }
        }
    }

    /**
     * Interface to be implemented by the activities to participate in this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called after a successful authentication result, with the controls still disabled.
         */
        void onSNSSignInSuccess();

        /**
         * Called when the email sign-in button is tapped; the host decides what follows.
         */
        void onSignInEvdaviaButtonClicked();
    }
}
