// Stand-in for React Native's ViewManager (React Native is the host engine and is not built here).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
