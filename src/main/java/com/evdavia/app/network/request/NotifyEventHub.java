/*
 * Sends an event-hub notification made of an action code, an optional key/value payload and the
 * app flavor label, choosing the endpoint and response handler by action. "NC" goes to the
 * new-capture endpoint with a document-information handler that receives the stored flags and
 * activity. "ND" and all other actions go to the general endpoint and differ only in their
 * handler. The flavor label is read once, at construction.
 */
package com.evdavia.app.network.request;

import android.app.Activity;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.network.dto.EventHubData;
import com.evdavia.app.network.response.EventNotifyHubDeleteResponse;
import com.evdavia.app.network.response.EventNotifyHubResponse;
import com.evdavia.app.network.response.GetNewDocumentInformationResponse;

import java.util.HashMap;

public class NotifyEventHub {

    private String                  action;
    private HashMap<String, String> payload;
    private boolean                 notifyError;
    private boolean                 newContent;
    private boolean                 openWhenFinished;
    private Activity                activity;
    private String                  appLabel;
    private String                  modifiedAt;

    /**
     * The payload map is stored by reference, so changes the caller makes before execute are what
     * get sent.
     */
    public NotifyEventHub (String action, HashMap<String, String> payload, boolean notifyError, boolean newContent, Activity activity) {
        this.action           = action;
        this.payload          = payload;
        this.notifyError      = notifyError;
        this.newContent       = newContent;
        this.openWhenFinished = openWhenFinished;
        this.activity         = activity;

        // Set the app flavor label
        appLabel = HelperFunctions.getFlavor();
    }

    /**
     * This form always sends a null payload; appLabel still comes from the flavor.
     */
    public NotifyEventHub (String action, String label, boolean notifyError, boolean newContent, Activity activity) {
        this.action           = action;
        this.payload          = null;
        this.notifyError      = notifyError;
        this.newContent       = newContent;
        this.openWhenFinished = openWhenFinished;
        this.activity         = activity;

        // Set the app flavor label
        appLabel = HelperFunctions.getFlavor();
    }

    public void execute () {
        EventHubData              data = new EventHubData ();

        data.action   = action;
        data.payload  = payload;
        data.appLabel = appLabel;
        // action must be non-null because equals is called on it. The match is case-sensitive, so
        // "nc" falls through to the final branch.
        if (action.equals ("NC")) {
            // A null modification time is passed to the handler on this path.
            EvdaviaApplication.getInstance ().getApiClientV2 ().notifyNewCaptureEventHub (data)
                    .enqueue (new GetNewDocumentInformationResponse (notifyError, newContent, openWhenFinished, null, activity));
        } else if (action.equals ("ND")) {
            EvdaviaApplication.getInstance ().getApiClientV2 ().notifyEventHub (data)
                    .enqueue (new EventNotifyHubDeleteResponse ());
        } else {
            // Every action other than "NC" and "ND" ends here, on the same endpoint as "ND" but
            // with the generic handler.
            EvdaviaApplication.getInstance ().getApiClientV2 ().notifyEventHub (data)
                    .enqueue (new EventNotifyHubResponse ());
        }

    }

}
