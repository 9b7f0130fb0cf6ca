/*
 * A click validates the three fields locally and, when all pass and a connection is available,
 * disables the form, shows a non-cancelable progress dialog and sends UserUpdatePasswordRequest.
 * The screen subscribes to the EventBus from onCreate to onDestroy; the answering event first
 * restores the form and then either finishes with a toast or maps the failure type to a field
 * error, a toast or an alert.
 */
package com.evdavia.app.view.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evdavia.app.R;
import com.evdavia.app.event.UpdateUserPasswordEvent;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.network.request.UserUpdatePasswordRequest;
import com.evdavia.app.view.util.ViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Changes the signed-in user's password: the current password, the new one and its confirmation
 * go to the server, and the UpdateUserPasswordEvent that answers decides what is shown.
 */
public class ChangePasswordActivity extends BaseEvdaviaActivity {

    private ViewGroup mainLayout;
    private EditText edtCurrentPassword;
    private EditText edtNewPassword;
    private EditText edtConfirmPassword;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setupToolbar().withBackAction();

        mainLayout = findViewById(R.id.main_layout);
        edtCurrentPassword = findViewById(R.id.current_password);
        edtNewPassword = findViewById(R.id.new_password);
        edtConfirmPassword = findViewById(R.id.confirm_new_password);
        findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangePasswordClick();
            }
        });
        // Registered before any request can be sent, since the click handler is the only sender.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistered only here, so an answer that arrives while the screen is in the background is
     * still handled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A dialog still showing when the activity is destroyed would leak its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void onChangePasswordClick() {
        // Every field is checked before returning, so all invalid fields show their errors at once
        // and a field that became valid loses its old error.
        boolean errors = false;

        String currentPassword = edtCurrentPassword.getText().toString();
        if (!HelperFunctions.isValidPassword(currentPassword)) {
            edtCurrentPassword.setError(getString(R.string.password_invalid));
            errors = true;
        } else {
            edtCurrentPassword.setError(null);
        }

        String newPassword = edtNewPassword.getText().toString();
        if (!HelperFunctions.isValidPassword(newPassword)) {
            edtNewPassword.setError(getString(R.string.password_invalid));
            errors = true;
        } else {
            edtNewPassword.setError(null);
        }

        String confirmPassword = edtConfirmPassword.getText().toString();
        // The confirmation is only compared with the new password, not validated on its own; a
        // confirmation equal to an invalid new password gets no error of its own, the new password
        // field carries it.
        if (!confirmPassword.equals(newPassword)) {
            edtConfirmPassword.setError(getString(R.string.password_not_matches));
            errors = true;
        } else {
            edtConfirmPassword.setError(null);
        }

        if (errors) {
            return;
        }

        // Connectivity is checked before sending; the answer can still report
        // NO_NETWORK_CONNECTION_FAILURE, which shows the same toast.
        if (HelperFunctions.isInternetConnectionAvailable()) {
            // Disabling the form and showing a dialog that cannot be cancelled keeps a second
            // request from being sent while one is pending.
            setEnableControls(false);
            showProgressDialog();
            new UserUpdatePasswordRequest(currentPassword, newPassword, confirmPassword).execute();
        } else {
            notifyNoNetworkConnection();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePasswordResult(UpdateUserPasswordEvent event) {
        // The form is restored for every outcome, success included, before the screen finishes or
        // shows the failure.
        requestEnded();

        if (event.isSuccess) {
            Toast.makeText(this, R.string.password_changed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        switch (event.failureType) {
            case UpdateUserPasswordEvent.INVALID_CURRENT_PASSWORD_FAILURE:
                edtCurrentPassword.setError(getString(R.string.current_password_invalid));
                edtCurrentPassword.requestFocus();
                break;
            case UpdateUserPasswordEvent.NO_NETWORK_CONNECTION_FAILURE:
                notifyNoNetworkConnection();
                break;
            case UpdateUserPasswordEvent.USER_NOT_FOUND_FAILURE:
                showAlert(R.string.user_not_found);
                break;
            // Any other failure type is reported as a server error.
            default:
                showAlert(R.string.server_error);
                break;
        }
    }

    private void requestEnded() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setEnableControls(true);
    }

    /**
     * Only the direct children of the main layout are toggled; setEnabled on a ViewGroup does not
     * reach the views inside it.
     */
    private void setEnableControls(boolean enable) {
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            mainLayout.getChildAt(i).setEnabled(enable);
        }
    }

    private void notifyNoNetworkConnection() {
        Toast.makeText(this, R.string.no_network_connection, Toast.LENGTH_LONG).show();
    }

    private void showAlert(int message) {
        ViewHelper.showAlertDialog(ViewHelper.newDialogBuilder(this)
                .setTitle(R.string.change_password_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null));
    }

    private void showProgressDialog() {
        // The dialog is built once and shown again for later requests.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.EvdaviaProgressDialog);
            progressDialog.setTitle(R.string.change_password_title);
            progressDialog.setMessage(getString(R.string.wait_while));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }
}
