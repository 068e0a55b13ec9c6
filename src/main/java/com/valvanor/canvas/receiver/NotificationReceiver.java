package com.valvanor.canvas.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvanor.canvas.android.MainActivity;
import com.valvanor.canvas.modules.CustomModule;

/**
 * Answers the action buttons of a notification: "accept" opens the app with the button's intent,
 * "reject" tells the EC service, except for FLOATING_LEAD.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(intent.getIntExtra("notificationId", 0));
        if ("accept".equals(intent.getAction())) {
            context.startActivity(new Intent(intent).setClass(context, MainActivity.class)
                    .putExtra("referrer", "receiver")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (!"FLOATING_LEAD".equals(intent.getStringExtra("notificationType"))) {
            CustomModule.ecServiceAPI(context, intent.getStringExtra("endpoint"), false);
        }
    }
}
