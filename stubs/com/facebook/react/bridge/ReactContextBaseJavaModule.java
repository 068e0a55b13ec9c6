// Stand-in for React Native's ReactContextBaseJavaModule (React Native is the host engine and is not
// built here).
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }
}
