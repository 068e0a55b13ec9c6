// Stand-in for Intercom's React Native module: Intercom's service cannot be had here. A push is
// Intercom's when its data names Intercom's SDK as receiver; handling one logs it.
package com.intercom.reactnative;

import android.app.Application;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class IntercomModule {
  private static final String TAG = "Intercom";

  public static void initialize(Application application, String apiKey, String appId) {
    Log.i(TAG, "initialized for app " + appId);
  }

  public static boolean isIntercomPush(RemoteMessage remoteMessage) {
    return "intercom_sdk".equals(remoteMessage.getData().get("receiver"));
  }

  public static void handleRemotePushMessage(Application application, RemoteMessage remoteMessage) {
    Log.i(TAG, "push " + remoteMessage.getData());
  }
}
