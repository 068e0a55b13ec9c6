// Stand-in for React Native's ReactActivityDelegate (React Native is the host engine and is not built
// here): its root view starts the main component and becomes the activity's content.
package com.facebook.react;

import android.content.Context;

public class ReactActivityDelegate {
  private final ReactActivity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected Context getContext() {
    return mActivity;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected boolean isFabricEnabled() {
    return false;
  }

  void onCreate() {
    if (mMainComponentName != null) {
      ReactRootView rootView = createRootView();
      rootView.startReactApplication(mActivity.getReactInstanceManager(), mMainComponentName);
      mActivity.setContentView(rootView);
    }
  }
}
