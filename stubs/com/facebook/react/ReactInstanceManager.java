// Stand-in for React Native's ReactInstanceManager (React Native is the host engine; its bridge needs
// native libraries a JVM cannot load). It creates the React context when a root view first starts:
// each package's native modules are built and every listener is told.
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  public interface ReactInstanceEventListener {
    void onReactContextInitialized(ReactContext context);
  }

  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private final String mJSBundleFile;
  private final List<ReactInstanceEventListener> mListeners = new ArrayList<>();
  private ReactContext mCurrentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
    mApplication = application;
    mPackages = packages;
    mJSBundleFile = jsBundleFile;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.add(listener);
  }

  public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.remove(listener);
  }

  void startApplication(String moduleName) {
    if (mCurrentReactContext == null) {
      Log.i("ReactNative", "Loading JS bundle " + mJSBundleFile);
      ReactApplicationContext context = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : mPackages) {
        reactPackage.createNativeModules(context);
      }
      mCurrentReactContext = context;
      for (ReactInstanceEventListener listener : new ArrayList<>(mListeners)) {
        listener.onReactContextInitialized(context);
      }
    }
    Log.i("ReactNative", "Running \"" + moduleName + "\"");
  }
}
