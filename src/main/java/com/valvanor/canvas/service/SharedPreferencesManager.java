/*
 * Wraps one private SharedPreferences file whose name comes from a string resource given at
 * construction. The read methods take resource ids for both key and default and resolve them
 * through the passed Context on each call. write and writeString take the key as a literal string,
 * so callers resolve resource keys themselves. Every write and remove uses commit, which blocks
 * until the change is written to disk.
 */
package com.valvanor.canvas.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class SharedPreferencesManager {
    private SharedPreferences sharedPref;

    public SharedPreferencesManager(Context context, int resourceId) {
        sharedPref = context.getSharedPreferences(context.getString(resourceId),Context.MODE_PRIVATE);
    }

    public int readInt(Context currContext, int resourceKey, int resourceDefValue) {
        Resources res = currContext.getResources();
        int defValue = res.getInteger(resourceDefValue);
        String key = currContext.getString(resourceKey);
        return sharedPref.getInt(key, defValue);
    }

    public String readString(Context currContext, int resourceKey, int resourceDefValue) {
        Resources res = currContext.getResources();
        String defValue = res.getString(resourceDefValue);
        String key = currContext.getString(resourceKey);
        return sharedPref.getString(key, defValue);
    }

    public void remove(Context context, int resourceKey) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(context.getString(resourceKey));
        editor.commit();
    }

    public void write(Context currContext, int value,String key) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public void writeString(Context currContext, String key, String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
