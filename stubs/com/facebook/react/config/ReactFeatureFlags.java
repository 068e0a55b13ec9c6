// Stand-in for React Native's ReactFeatureFlags (React Native is the host engine and is not built here).
package com.facebook.react.config;

public class ReactFeatureFlags {
  public static boolean useTurboModules = false;
}
