// Stand-in for React Native's ReactApplication (React Native is the host engine and is not built here).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
