/*
 * Once started it runs until stopped, unlike the library's download service, which ends itself.
 */
package com.loveplusplus.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the update library's download service: the app only stops it, so it does nothing.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
