/*
 * Shows a full-screen view over the lock screen for a notification, fills it from the starting
 * intent's extras and turns button taps into actions. Accept builds an event intent with
 * parseIntent, sends it to React through CustomModule, cancels the notification and opens
 * MainActivity with the same starting intent. Reject cancels the notification and, except for
 * FLOATING_LEAD, calls ecServiceAPI. onResume forwards an intent that carries intentType to React
 * and waits for the React context if it is not ready yet. The static field lets other code reach
 * the latest live instance.
 */
package com.valvanor.canvas.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.valvanor.canvas.modules.CustomModule;

public class NotificationActivity extends ReactActivity {

    /**
     * Holds whichever instance was constructed most recently, until that instance is destroyed.
     */
    public static NotificationActivity notificationActivity;
    public NotificationActivity() {
        notificationActivity = this;
    }
    /**
     * These ids must exist in whatever layout layoutID names, or findViewById returns null and
     * setting the listener throws.
     */
    public static int ACCEPT = R.id.accept_button;
    public static int REJECT = R.id.reject_button;

    /**
     * "acceptAction" gives action "accept", isActionable true and the acceptActionEndpoint and
     * acceptActionFields extras. Any other string gives "reject", false and the reject extras. A
     * missing isNotification defaults to true and a missing notificationId to 0.
     */
    private Intent parseIntent(Intent intent, String whichAction) {
            Intent outIntent = new Intent();
            boolean isNotification = intent.getBooleanExtra("isNotification", true);
            outIntent.setAction(whichAction.equals("acceptAction") ? "accept" : "reject")
                    .putExtra("isNotification", isNotification)
                    .putExtra("notificationId", intent.getIntExtra("notificationId", 0))
                    .putExtra("isActionable", whichAction.equals("acceptAction"))
                    .putExtra("notificationType", intent.getStringExtra("notificationType"))
                    .putExtra("endpoint", intent.getStringExtra(whichAction.equals("acceptAction") ? "acceptActionEndpoint" : "rejectActionEndpoint"))
                    .putExtra("data", intent.getStringExtra(whichAction.equals("acceptAction") ? "acceptActionFields" : "rejectActionFields"));
            return outIntent;
        }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the activity appear over the keyguard and wake the screen when a
        // notification starts it on a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        );
        NotificationManager notificationManager =
                (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        ReactInstanceManager reactInstanceManager = getReactInstanceManager();
        Intent startingIntent = getIntent();
        String notificationType = startingIntent.getStringExtra("notificationType");
        int layoutId = startingIntent.getIntExtra("layoutID", 0);
        String title = startingIntent.getStringExtra("title");
        String body = startingIntent.getStringExtra("body");
        // The layout comes from the intent, and the switch below only fills views that this layout
        // must contain.
        setContentView(layoutId);
        // A String switch throws on a null notificationType. Types other than the two cases leave
        // the layout's text unchanged.
        switch (notificationType) {
            case "FLOATING_LEAD":
                TextView floatingLeadTitle;
                floatingLeadTitle = findViewById(R.id.fullscreen_content_title);
                floatingLeadTitle.setText(title);
                break;
            case "NOTIFY_CUSTOMER_VISIT":
                TextView customerVisitTitle;
                TextView customerVisitDesc;
                customerVisitTitle = findViewById(R.id.content_customer_visit_title);
                customerVisitDesc = findViewById(R.id.content_customer_visit_desc);
                customerVisitTitle.setText(title);
                customerVisitDesc.setText(body);
                break;
        }

        findViewById(ACCEPT).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The activity's current intent is read again on each tap, so a later setIntent in
                // onResume changes what is sent and forwarded.
                Intent startingIntent = getIntent();
                CustomModule.sendEventToRN(parseIntent(startingIntent, "acceptAction"), reactInstanceManager, getApplicationContext());
                notificationManager.cancel(startingIntent.getIntExtra("notificationId", 0));
                finish();
                // The starting intent is retargeted and reused, so MainActivity receives the same
                // extras it carried.
                startingIntent.setClass(getApplicationContext(), MainActivity.class);
                startActivity(startingIntent);
            }
        });

        findViewById(REJECT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startingIntent = getIntent();
                // If the intent has no notificationId, the default 0 is the id that gets
                // cancelled.
                notificationManager.cancel(startingIntent.getIntExtra("notificationId", 0));
                // FLOATING_LEAD rejections only dismiss the notification. Other types also call
                // ecServiceAPI with the "rejectActionEndpoint" extra.
                if (!notificationType.equals("FLOATING_LEAD")){
                    CustomModule.ecServiceAPI(getApplicationContext(), startingIntent.getStringExtra("rejectActionEndpoint"), false);
                }
                finish();
            }
        });


    }

    @Override
protected void onResume() {
  super.onResume();

  Intent intent = this.getIntent();
  // Only an intent that carries intentType is forwarded, and afterwards intentType is cleared, so
  // each such intent reaches React once per instance.
  if(intent != null) {
      if (intent.getStringExtra("intentType") != null) {
          ReactInstanceManager instanceManager = this.getReactNativeHost().getReactInstanceManager();
          ReactContext reactContext = instanceManager.getCurrentReactContext();
          if (reactContext != null) {
              CustomModule.sendEventToRN(intent, instanceManager, getApplicationContext());
          } else {
              // Before React is initialized, a listener waits for the context, sends the event
              // once and removes itself, so a later reload does not send it again.
              instanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                  @Override
                  public void onReactContextInitialized(ReactContext reactContext) {
                      CustomModule.sendEventToRN(intent, instanceManager, getApplicationContext());
                      instanceManager.removeReactInstanceEventListener(this);
                  }
              });
          }
          // The buttons keep the intent, without intentType, so a later resume sends nothing.
          setIntent(new Intent(intent).putExtra("intentType", (String) null));
      }
  }

}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a destroyed older instance from clearing the reference that a
        // newer instance set.
        if (notificationActivity == this) {
            notificationActivity = null;
        }
    }
}
