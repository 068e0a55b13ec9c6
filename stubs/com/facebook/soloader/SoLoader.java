// Stand-in for SoLoader, which loads React Native's native libraries. React Native's native layer is
// stood in here, so there is nothing to load (the real SoLoader fails under Robolectric).
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
  }
}
