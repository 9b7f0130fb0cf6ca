/*
 * Runs the confirmation step of sign-up: the user retypes an email and password that must match
 * the values given through setCredentials, and a match starts a sign-up request whose outcome
 * arrives as a UserAuthenticationEvent on the EventBus. The click handler validates both fields,
 * disables the controls, starts a file-removal service and the request, and shows a non-cancelable
 * progress dialog. The result handler runs on the main thread, holds any result that comes while
 * not resumed until onResume, and then either tells the hosting activity of success or re-enables
 * the controls and shows the failure. The four credential strings survive recreation through the
 * saved-state bundle.
 */
package com.evdavia.app.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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

import com.evdavia.app.R;
import com.evdavia.app.event.UserAuthenticationEvent;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.network.request.UserSignUpRequest;
import com.evdavia.app.service.RemoveFilesService;
import com.evdavia.app.view.util.ViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUpEvdaviaFragment extends Fragment {
	private static final String SCREEN_NAME = "Sign Up screen";

	@Bind(R.id.main_layout)
	ViewGroup mainLayout;
	@Bind(R.id.confirm_email)
	EditText edtConfirmEmail;
	@Bind(R.id.confirm_password)
	EditText edtConfirmPassword;

	private OnFragmentInteractionListener mListener;
	private ProgressDialog progressDialog;
	/**
	 * Last result received while not resumed; onAuthenticationResult replays it from onResume and
	 * clears it.
	 */
	private UserAuthenticationEvent heldResult = null;
	/**
	 * email and password are the values to confirm against; the confirmed pair is what the user
	 * last typed. All four are written by onSaveInstanceState.
	 */
	private String email = null;
	private String password = null;
	private String confirmedEmail = null;
	private String confirmedPassword = null;

	public interface OnFragmentInteractionListener {
		void onSignUpEvdaviaSuccess();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fails in onCreate if the activity does not implement the listener, rethrown with a
		// message naming the activity.
		try {
			mListener = (OnFragmentInteractionListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
		}

		// A null bundle means a fresh start, so values set through setCredentials stand; otherwise
		// the four keys written by onSaveInstanceState are read back.
		if (savedInstanceState != null) {
			email = savedInstanceState.getString("USER_EMAIL");
			password = savedInstanceState.getString("USER_PASSWORD");
			confirmedEmail = savedInstanceState.getString("USER_CONFIRMED_EMAIL");
			confirmedPassword = savedInstanceState.getString("USER_CONFIRMED_PASSWORD");
		}
	}

	/**
	 * Returns this for chaining; call it before the view is created, since onCreateView reads
	 * email to prefill the field.
	 */
	public SignUpEvdaviaFragment setCredentials(String email, String password) {
		this.email = email;
		this.password = password;
		return this;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_sign_up_evdavia, parent, false);
		ButterKnife.bind(this, convertView);

		// Only the email is prefilled; the password field starts empty for the user to retype.
		if (email != null && !email.isEmpty()) edtConfirmEmail.setText(email);

		edtConfirmPassword.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered while resumed, and kept through a pause while a request is in flight, so that
		// its result, held when it arrives while paused, is handled here.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		// Replays a result that came while paused; the handler clears heldResult as it runs.
		if (heldResult != null) onAuthenticationResult(heldResult);
		FirebaseAnalyticsUtil.with(getActivity()).setScreenName(SCREEN_NAME).sendSelectContent();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("USER_EMAIL", email);
		outState.putString("USER_PASSWORD", password);
		outState.putString("USER_CONFIRMED_EMAIL", confirmedEmail);
		outState.putString("USER_CONFIRMED_PASSWORD", confirmedPassword);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the register call in onResume, unless a request is in flight; onDestroy then
		// unregisters.
		if (progressDialog == null || !progressDialog.isShowing()) EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismisses a dialog still shown for an in-flight request and unregisters if onPause left
		// the fragment registered for it.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
	}

	@OnClick(R.id.sign_up)
	public void onSignUpButtonClick() {
		boolean errors = false;

		confirmedEmail = edtConfirmEmail.getText().toString();
		if (!HelperFunctions.isValidEmail(confirmedEmail)) {
			edtConfirmEmail.setError(getString(R.string.email_invalid));
			errors = true;
		} else if (!confirmedEmail.equals(email)) {
			edtConfirmEmail.setError(getString(R.string.email_not_matches));
			errors = true;
		} else edtConfirmEmail.setError(null);

		confirmedPassword = edtConfirmPassword.getText().toString();
		if (!HelperFunctions.isValidPassword(confirmedPassword)) {
			edtConfirmPassword.setError(getString(R.string.password_invalid));
			errors = true;
		} else if (!confirmedPassword.equals(password)) {
			edtConfirmPassword.setError(getString(R.string.password_not_matches));
			errors = true;
		} else edtConfirmPassword.setError(null);

		// A typed value is stored only where none is held (the server-error alert clears the
		// email), so a failed attempt leaves the next one compared against the values to confirm.
		if (this.email == null) this.email = confirmedEmail;
		if (this.password == null) this.password = confirmedPassword;

		// mListener is null after onDetach, so a click then sends nothing.
		if (!errors && mListener != null && email != null && password != null) {
			setEnableControls(false);
			edtConfirmEmail.clearFocus();
			edtConfirmPassword.clearFocus();

			requestAPISignUpEvdavia();
		}
	}

	private void requestAPISignUpEvdavia() {
		// The service is started before the network check, so it runs even when no request is
		// sent.
		removeOldDataFromDatabase();

		if (HelperFunctions.isInternetConnectionAvailable()) {
			new UserSignUpRequest(email, password).execute();

			setEnableControls(false);
			// This showing dialog is what keeps onPause from unregistering, so the event answering
			// the request can still reach onAuthenticationResult.
			showProgressDialog(R.string.sign_up, R.string.wait_while);
		} else notifyNoNetworkConnection();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Toggles only the direct children of mainLayout; setEnabled on a group does not reach views
	 * nested deeper. It needs the bound view, so it can only run after onCreateView.
	 */
	private void setEnableControls(boolean enabled) {
		for (int index = 0; index < mainLayout.getChildCount(); index++) {
			mainLayout.getChildAt(index).setEnabled(enabled);
		}
	}

	private void notifyNoNetworkConnection() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

		setEnableControls(true);
		Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
	}

	private void removeOldDataFromDatabase() {
		Context context = getActivity();
		Intent intent = new Intent(context, RemoveFilesService.class);
		context.startService(intent);
	}

	private void showProgressDialog(@StringRes int title, @StringRes int message) {
		// One dialog is reused across requests, and a dialog already showing is left as it is, so
		// repeated calls neither stack nor retitle it.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity(), R.style.EvdaviaProgressDialog);

		if (!progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(getString(message));
			// Not cancelable, so the user cannot close it while the request runs; a result, the
			// no-network path or onDestroy dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Positive button of the server-error alert. Clearing email makes the next click adopt the
	 * typed email as the value to confirm against.
	 */
	private final DialogInterface.OnClickListener onAuthDismiss = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			email = null;
			dialog.dismiss();
		}
	};

	@SuppressWarnings("unused, ConstantConditions")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAuthenticationResult(UserAuthenticationEvent userAuthenticationEvent) {
		// A result that arrives while paused is held until onResume.
		if (!isResumed()) {
			heldResult = userAuthenticationEvent;
			return;
		}
		// Cleared before handling so a replay from onResume runs just once.
		heldResult = null;

		// On success the dialog goes and the controls stay disabled; the listener decides what
		// happens next.
		if (userAuthenticationEvent.isSuccess) {
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			if (mListener != null) mListener.onSignUpEvdaviaSuccess();
		} else {
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			setEnableControls(true);

			// Each known failure type gets its own feedback; any other type falls to the
			// server-error alert.
			switch (userAuthenticationEvent.failureType) {
				// network problem
				case UserAuthenticationEvent.NO_NETWORK_CONNECTION_FAILURE:
					// Repeats the dismiss and re-enable already done above, then shows the
					// no-network toast.
					notifyNoNetworkConnection();
					break;
				// invalid credentials
				case UserAuthenticationEvent.AUTHENTICATION_FAILURE:
					edtConfirmEmail.setError(getString(R.string.invalid_credentials));
					edtConfirmPassword.setError(getString(R.string.invalid_credentials));

					// The same error sits on both fields; focus goes to the password for retyping.
					edtConfirmPassword.requestFocus();
					break;
				// user already registered
				case UserAuthenticationEvent.SIGN_UP_FAILURE:
					edtConfirmEmail.setError(getString(R.string.user_already_registered));

					edtConfirmEmail.requestFocus();
					break;
				default:
					// The alert's OK button runs onAuthDismiss, which clears email before closing.
					ViewHelper.showAlertDialog(ViewHelper.newDialogBuilder(getActivity())
							.setTitle(R.string.app_name)
							.setMessage(R.string.server_error)
							.setPositiveButton(R.string.ok, onAuthDismiss));
			}
		}
	}
}
