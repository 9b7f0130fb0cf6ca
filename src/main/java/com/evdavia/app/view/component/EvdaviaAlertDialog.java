/*
 * Builds a title-less Dialog from the evdavia_alert_dialog layout, keeps its title, message and
 * two buttons, and hides all four at first. Each setter fills one view and makes it visible, so
 * parts never set take no space. Callers go through create(), then the setters, then show(); a
 * button's click goes to its listener with this wrapper, or dismisses when no listener was given.
 */
package com.evdavia.app.view.component;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdavia.app.R;

/**
 * The app's confirmation dialog: a title, a message and up to two buttons, built with chained
 * setters and shown with show(). It wraps a Dialog (its setters return this object, which a Dialog
 * subclass could not do for setTitle). A button appears only once it has been set; its listener
 * decides whether the dialog closes.
 */
public class EvdaviaAlertDialog {

    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final Button positiveButton;
    private final Button negativeButton;

    /**
     * Private so create() is the only way to build one.
     */
    private EvdaviaAlertDialog(Context context) {
        dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, which is why it comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.evdavia_alert_dialog, null);
        dialog.setContentView(root);

        title = (TextView) root.findViewById(R.id.alert_title);
        message = (TextView) root.findViewById(R.id.alert_message);
        positiveButton = (Button) root.findViewById(R.id.alert_positive_button);
        negativeButton = (Button) root.findViewById(R.id.alert_negative_button);

        // GONE rather than INVISIBLE, so an unset title, message or button leaves no empty gap.
        title.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    public static EvdaviaAlertDialog create(Context context) {
        return new EvdaviaAlertDialog(context);
    }

    public EvdaviaAlertDialog setTitle(@StringRes int titleRes) {
        title.setText(titleRes);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public EvdaviaAlertDialog setMessage(@StringRes int messageRes) {
        message.setText(messageRes);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public EvdaviaAlertDialog setMessage(String messageText) {
        message.setText(messageText);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public EvdaviaAlertDialog setPositiveButton(@StringRes int label, OnClickListener listener) {
        bindButton(positiveButton, label, listener);
        return this;
    }

    public EvdaviaAlertDialog setNegativeButton(@StringRes int label, OnClickListener listener) {
        bindButton(negativeButton, label, listener);
        return this;
    }

    /**
     * Calling a setter again replaces the label and listener of the same button; a non-null
     * listener keeps the dialog open unless it calls dismiss() itself.
     */
    private void bindButton(Button button, @StringRes int label, final OnClickListener listener) {
        button.setText(label);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(EvdaviaAlertDialog.this, view);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Checks isShowing first, so calling it on a dialog that is not showing does nothing.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Receives this wrapper rather than the Dialog, so the listener can close it with dismiss().
     */
    public interface OnClickListener {
        void onClick(EvdaviaAlertDialog dialog, View view);
    }
}
