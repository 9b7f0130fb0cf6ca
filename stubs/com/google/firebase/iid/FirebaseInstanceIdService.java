/* Stand-in for Firebase Instance ID (no registry serves com.google.firebase): only lets the app's code run; nothing refreshes the token, so onTokenRefresh runs only when called. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's token service. */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; does nothing unless overridden. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
