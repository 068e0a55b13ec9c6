// Stand-in for CodePush: there is no update service here, so the bundle is the one shipped in the
// app's assets.
package com.microsoft.codepush.react;

public class CodePush {
  public static String getJSBundleFile() {
    return "assets://index.android.bundle";
  }
}
