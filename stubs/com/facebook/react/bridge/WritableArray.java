// Stand-in for React Native's WritableArray (React Native is the host engine and is not built here).
package com.facebook.react.bridge;

public interface WritableArray {
  void pushNull();

  void pushDouble(double value);

  void pushInt(int value);

  void pushString(String value);

  void pushArray(WritableArray array);

  void pushMap(WritableMap map);
}
