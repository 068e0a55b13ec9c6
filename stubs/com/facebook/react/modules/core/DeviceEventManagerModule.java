// Stand-in for React Native's DeviceEventManagerModule (React Native is the host engine). The
// JavaScript that would listen is not part of this project, so the emitter logs each event's name
// and payload under the tag "RCTDeviceEventEmitter".
package com.facebook.react.modules.core;

import android.util.Log;

public class DeviceEventManagerModule {
  public static class RCTDeviceEventEmitter {
    public void emit(String eventName, Object data) {
      Log.i("RCTDeviceEventEmitter", eventName + " " + data);
    }
  }
}
