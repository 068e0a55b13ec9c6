package com.valvanor.canvas.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.valvanor.canvas.modules.CustomModule;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

  /**
   * Forwards the launch intent to React Native only when it carries intentType "pendingIntent" and
   * referrer "receiver". The null checks come first so that a missing extra skips the intent
   * instead of throwing.
   */
  private void handleNotificationIntent(Intent intent) {
      String intentType = intent.getStringExtra("intentType");
      String referrer = intent.getStringExtra("referrer");
      if (intentType != null && referrer != null && intentType.equals("pendingIntent") && referrer.equals("receiver")) {
        CustomModule.sendEventToRN(intent, getReactNativeHost().getReactInstanceManager(), getApplicationContext());
        // Once React has the answer, the intent no longer asks for it, so a later resume does not
        // send it again.
        if (getReactNativeHost().getReactInstanceManager().getCurrentReactContext() != null) {
          intent.removeExtra("intentType");
        }
      }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent, so that onResume forwards it and not the one the activity was started
    // with.
    setIntent(intent);

    if (intent != null && intent.hasExtra("branch_force_new_session")) {
      intent.getBooleanExtra("branch_force_new_session", false);
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Canvas";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of savedInstanceState means saved state is never restored on
    // recreation.
    super.onCreate(null);
    SplashScreen.show(this, true);
  }

  @Override
protected void onResume() {
  super.onResume();

  // An intent that was forwarded once no longer carries intentType, so it is not sent again.
  Intent intent = this.getIntent();
  handleNotificationIntent(intent);

}

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Intent restartService = getIntent();
    restartService.setPackage(getPackageName());
    restartService.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    // The starting intent is reused as the service intent and scoped to this package. With request
    // code 1 and FLAG_ONE_SHOT, the PendingIntent can fire only once; FLAG_IMMUTABLE, which apps
    // targeting Android 12 must give, keeps others from filling it in.
    PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
    // ELAPSED_REALTIME does not wake the device, so the alarm goes off about 1000 ms after
    // destruction, or at the next wake-up after that.
    alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
  }
  /**
   * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created and
   * you can specify the renderer you wish to use - the new renderer (Fabric) or the old renderer
   * (Paper).
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName());
  }

  public static class MainActivityDelegate extends ReactActivityDelegate {
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      // If you opted-in for the New Architecture, we enable the Fabric Renderer.
      reactRootView.setIsFabric(isFabricEnabled());
      return reactRootView;
    }

    @Override
    protected boolean isFabricEnabled() {
      return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    }
  }
}
