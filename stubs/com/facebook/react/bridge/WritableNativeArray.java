// Stand-in for React Native's WritableNativeArray (React Native is the host engine and is not built
// here): the values are held in a JSONArray and the array prints as JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

public class WritableNativeArray implements WritableArray {
  final JSONArray mValues = new JSONArray();

  @Override public void pushNull() { mValues.put(JSONObject.NULL); }

  @Override public void pushDouble(double value) { mValues.put(Double.valueOf(value)); }

  @Override public void pushInt(int value) { mValues.put(value); }

  @Override public void pushString(String value) { mValues.put(value); }

  @Override public void pushArray(WritableArray array) { mValues.put(((WritableNativeArray) array).mValues); }

  @Override public void pushMap(WritableMap map) { mValues.put(((WritableNativeMap) map).mValues); }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
