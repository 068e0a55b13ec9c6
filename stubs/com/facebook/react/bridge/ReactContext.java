// Stand-in for React Native's ReactContext (React Native is the host engine; there is no JavaScript
// here, so a JavaScript module is a plain Java object).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
  public ReactContext(Context base) {
    super(base);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    try {
      return jsInterface.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(jsInterface.getName(), e);
    }
  }
}
