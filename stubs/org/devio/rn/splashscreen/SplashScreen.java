// Stand-in for react-native-splash-screen: shows a plain dialog over the activity, full-screen when
// asked.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
  public static void show(Activity activity, boolean fullScreen) {
    new Dialog(activity, fullScreen
        ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
        : android.R.style.Theme_Black_NoTitleBar).show();
  }
}
