// Stand-in for React Native's ReactRootView (React Native is the host engine; nothing is rendered here).
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  public ReactRootView(Context context) {
    super(context);
  }

  public void setIsFabric(boolean isFabric) {
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    reactInstanceManager.startApplication(moduleName);
  }
}
