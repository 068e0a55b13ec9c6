// Stand-in for React Native's WritableNativeMap (React Native is the host engine and is not built
// here): the values are held in a JSONObject and the map prints as JSON.
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WritableNativeMap implements WritableMap {
  final JSONObject mValues = new JSONObject();

  private void put(String key, Object value) {
    try {
      mValues.put(key, value == null ? JSONObject.NULL : value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(key, e);
    }
  }

  @Override public void putNull(String key) { put(key, null); }

  @Override public void putBoolean(String key, boolean value) { put(key, value); }

  @Override public void putDouble(String key, double value) { put(key, value); }

  @Override public void putInt(String key, int value) { put(key, value); }

  @Override public void putString(String key, String value) { put(key, value); }

  @Override public void putArray(String key, WritableArray value) {
    put(key, value == null ? null : ((WritableNativeArray) value).mValues);
  }

  @Override public void putMap(String key, WritableMap value) {
    put(key, value == null ? null : ((WritableNativeMap) value).mValues);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
