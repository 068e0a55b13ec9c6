// Stand-in for React Native's NativeModule (React Native is the host engine and is not built here).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
