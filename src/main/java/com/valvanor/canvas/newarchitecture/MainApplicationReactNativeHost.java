package com.valvanor.canvas.newarchitecture;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.valvanor.canvas.android.BuildConfig;
import com.valvanor.canvas.modules.CustomPackage;

import java.util.List;

/**
 * The React Native host used when the New Architecture is enabled, with the same packages as the
 * old one.
 */
public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  public boolean getUseDeveloperSupport() {
    return BuildConfig.DEBUG;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    List<ReactPackage> packages = new PackageList(this).getPackages();
    packages.add(new CustomPackage());
    return packages;
  }

  @Override
  protected String getJSMainModuleName() {
    return "index";
  }
}
