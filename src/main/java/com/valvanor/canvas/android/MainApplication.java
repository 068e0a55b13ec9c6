/*
 * Supplies the React Native host for the app and starts the libraries it needs. One host is built
 * inline from the autolinked packages plus CustomPackage and loads its JavaScript bundle through
 * CodePush. A second host, MainApplicationReactNativeHost, is kept for the new architecture, and
 * getReactNativeHost chooses between the two by build flag. onCreate initializes SoLoader before
 * anything asks for the React instance manager, then turns TurboModules off and initializes
 * Intercom.
 */
package com.valvanor.canvas.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.intercom.reactnative.IntercomModule;
import com.valvanor.canvas.modules.CustomPackage;
import com.valvanor.canvas.newarchitecture.MainApplicationReactNativeHost;
import com.microsoft.codepush.react.CodePush;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // PackageList gathers the autolinked packages, and CustomPackage is appended after them,
          // so it comes last in the list.
          List<ReactPackage> packages = new PackageList(this).getPackages();

          for(ReactPackage pack : packages) {
          Log.d("pakcages",pack.getClass().getCanonicalName());
          }

          packages.add(new CustomPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected String getJSBundleFile() {
            // CodePush chooses which bundle file is loaded, so a bundle it has downloaded can take
            // the place of the one shipped with the app.
            return CodePush.getJSBundleFile();
        }
      };

  private final ReactNativeHost mNewArchitectureNativeHost =
      new MainApplicationReactNativeHost(this);

  @Override
  public ReactNativeHost getReactNativeHost() {
    // BuildConfig sets IS_NEW_ARCHITECTURE_ENABLED to false, so mReactNativeHost is returned, but
    // both hosts are still built as fields.
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      return mNewArchitectureNativeHost;
    } else {
      return mReactNativeHost;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, /* native exopackage */ false);
    ReactFeatureFlags.useTurboModules = false;
    IntercomModule.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }

  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
