/*
 * Runs on each broadcast of the daily alarm and reads the due_notification preference and the
 * count of unpaid bills due today or earlier; it posts a notification that opens the due list only
 * when the switch is on and that count is above zero.
 */
package com.bramerex.billing.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bramerex.billing.R;
import com.bramerex.billing.activities.BillsActivity;
import com.bramerex.billing.activities.ConfigureActivity;
import com.bramerex.billing.utility.DBHelper;

/** The daily alarm's receiver: notifies of the unpaid bills due by today while due_notification is on. */
public class MyReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "due_bills";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing preference counts as on.
        if (!context.getSharedPreferences(ConfigureActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("due_notification", true)) {
            return;
        }
        // Takes the first of the three counts, so "2:3:5" gives 2.
        int due = Integer.parseInt(new DBHelper(context).getDueSummary().split(":")[0]);
        if (due == 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one that already exists adds no second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Due bills", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, BillsActivity.class).putExtra("from", "due");
        // The fixed id 1 makes each new notification replace the previous one.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle("Bills due")
                .setContentText(due + " unpaid bill(s) due today or earlier")
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }
}
