// Stand-in for React Native's ReactApplicationContext (React Native is the host engine and is not
// built here).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context);
  }
}
