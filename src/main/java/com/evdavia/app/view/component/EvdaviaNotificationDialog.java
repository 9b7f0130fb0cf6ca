/*
 * Shows a dialog with a title, a message, a close button and an optional click handler on the
 * whole layout. Title and message come from either a string resource id or a plain string. Setters
 * may run before or after the dialog is created: they store the value, and onCreate applies
 * whatever is stored once the views are bound. When the views already exist, the setters update
 * them directly. A back press or a tap on the close button goes to
 * ActionsListener.onNotificationDialogBackPressed when a listener is set, and closes the dialog
 * otherwise. Dismissal is reported through onNotificationDialogDismissed.
 */
package com.evdavia.app.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evdavia.app.R;

public class EvdaviaNotificationDialog extends AlertDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    @Bind(R.id.dialog_layout) LinearLayout dialogLayout;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.message) TextView message;
    @Bind(R.id.btn_close) ImageButton btnClose;

    private View.OnClickListener clickListener;

    /**
     * -1 marks that no resource id is set. In onCreate a set resource id wins over the string. For
     * example, setTitle("Hi") followed by setTitle(R.string.x) shows the resource, while the
     * reverse order resets the id to -1 and shows "Hi".
     */
    private int stringResourceTitle = -1;
    private String stringTitle = null;
    private int stringResourceMessage = -1;
    private String stringMessage = null;

    private ActionsListener actionsListener = null;

    public EvdaviaNotificationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evdavia_notification_dialog);
        // Binding must follow setContentView because the views are looked up in that content.
        // Until it runs the bound fields are null, which is why every setter checks them.
        ButterKnife.bind(this);

        if (stringResourceTitle != -1) {
            title.setText(stringResourceTitle);
        } else if (stringTitle != null){
            title.setText(stringTitle);
        }
        if (stringResourceMessage != -1) {
            message.setText(stringResourceMessage);
        } else if (stringMessage != null) {
            message.setText(stringMessage);
        }

        // Re-applies a listener given before creation, when dialogLayout was still null.
        if (clickListener != null) dialogLayout.setOnClickListener(clickListener);

        // Dialog keeps a single dismiss listener, so a listener set from outside before creation
        // is replaced here by this dialog's own.
        setOnDismissListener(this);
        btnClose.setOnClickListener(this);
    }

    public void setTitle(int stringResourceTitle) {
        this.stringResourceTitle = stringResourceTitle;
        if (title != null) title.setText(this.stringResourceTitle);
    }

    public void setTitle(String stringTitle) {
        this.stringTitle = stringTitle;
        this.stringResourceTitle = -1;
        if (title != null) title.setText(stringTitle);
    }

    public void setMessage(int stringResourceMessage) {
        this.stringResourceMessage = stringResourceMessage;
        if (message != null) message.setText(this.stringResourceMessage);
    }

    public void setMessage(String stringMessage) {
        this.stringMessage = stringMessage;
        this.stringResourceMessage = -1;
        if (message != null) message.setText(stringMessage);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (dialogLayout != null) dialogLayout.setOnClickListener(clickListener);
    }

    public void setActionsListener(ActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    @Override
    public void onBackPressed() {

        Log.d("NotificationDialog", "Back pressed !!! " + actionsListener);

        // With a listener set, super is not called, so the dialog stays open until the listener
        // dismisses it.
        if (actionsListener != null) actionsListener.onNotificationDialogBackPressed();
        else super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs for every dismissal, including the one done by onClick when no listener is set.
        if (actionsListener != null) actionsListener.onNotificationDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        // The close button reports the same event as back press, so one listener handler covers
        // both; without a listener it closes the dialog.
        if (actionsListener != null) actionsListener.onNotificationDialogBackPressed();
        else dismiss();
    }

    /**
     * Callbacks for the host: a back press or close tap, and the dialog going away.
     */
    public interface ActionsListener {
        void onNotificationDialogBackPressed();
        void onNotificationDialogDismissed();
    }
}
