package com.cyvirel.eawebview.util;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Helper LocationServer starts below Android 4.3: it goes foreground with LocationServer's
 * notification id and leaves again at once, which takes that notification away while
 * LocationServer stays foreground.
 */
public class AssistService extends Service {

    /**
     * The id LocationServer passes to startForeground.
     */
    static final int NOTIFICATION_ID = 11111;

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification note = new NotificationCompat.Builder(this, "kim.hsl")
                .setSmallIcon(getApplicationInfo().icon)
                .build();
        startForeground(NOTIFICATION_ID, note);
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
