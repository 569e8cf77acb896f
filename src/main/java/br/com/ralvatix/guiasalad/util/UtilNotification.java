/*
 * Posts a download-finished notification that opens ActivityMain when tapped. The constructor
 * stores the context, and createNotification uses it to build the intent, fetch the
 * NotificationManager and load the title and text strings. It then sets auto-cancel, the current
 * time and the default vibration, sound and lights, and posts the result.
 */
package br.com.ralvatix.guiasalad.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import br.com.ralvatix.guiasalad.R;
import br.com.ralvatix.guiasalad.ui.ActivityMain;

import java.util.Calendar;

/**
 * Classe do utilitário de notificação
 */
public class UtilNotification {

    Context mContext;

    public UtilNotification(Context ctx) {
        mContext = ctx;
    }

    public void createNotification() {

        long when = Calendar.getInstance().getTimeInMillis();

        Intent notificationIntent = new Intent(mContext, ActivityMain.class);

        // NEW_TASK lets the activity start from a context that is not an Activity, and SINGLE_TOP
        // reuses an instance already on top instead of stacking another.
        notificationIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and flags 0 mean a matching PendingIntent that already exists is reused
        // as it is.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder noti = new NotificationCompat.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.notificacao_download_concluido))
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setWhen(when)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pIntent);

        Notification notification = noti.build();

        // The fixed id 0 makes each call replace the previous notification rather than add another
        // one.
        notificationManager.notify(0, notification);
    }
}
