// Stand-in for Firebase's FirebaseInstanceIdService: only the members this app calls.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A Service base class; subclasses override onTokenRefresh. Nothing binds to it. */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
