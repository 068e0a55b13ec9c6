package com.valvanor.canvas.modules;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Native module that passes native events to JavaScript and answers the EC service.
 */
public class CustomModule extends ReactContextBaseJavaModule {

    /**
     * The React context of the running app, kept statically so that services and receivers can
     * emit events. Null until React Native creates this module.
     */
    private static ReactApplicationContext reactContext;

    public CustomModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "CustomModule";
    }

    public static void sendEvent(String eventName, WritableMap params) {
        if (reactContext != null) {
            emit(reactContext, eventName, params);
        }
    }

    /**
     * Emits the intent's action and extras as "notification-action" once React is running.
     */
    public static void sendEventToRN(Intent intent, ReactInstanceManager reactInstanceManager, Context context) {
        ReactContext currentContext = reactInstanceManager.getCurrentReactContext();
        if (currentContext == null) {
            return;
        }
        WritableMap params = intent.getExtras() != null ? Arguments.fromBundle(intent.getExtras()) : Arguments.createMap();
        params.putString("action", intent.getAction());
        emit(currentContext, "notification-action", params);
    }

    private static void emit(ReactContext context, String eventName, WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * Tells the EC service whether the notification was accepted: a POST of {"accepted": ...} to
     * the endpoint, on a background thread. The endpoint may come as JSON text, quotes included.
     */
    public static void ecServiceAPI(Context context, String endpoint, boolean accepted) {
        new Thread(() -> {
            try {
                String url = endpoint.startsWith("\"") ? JsonParser.parseString(endpoint).getAsString() : endpoint;
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(("{\"accepted\":" + accepted + "}").getBytes(StandardCharsets.UTF_8));
                }
                Log.d("CustomModule", "EC service answered " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                Log.e("CustomModule", "EC service call to " + endpoint + " failed", e);
            }
        }).start();
    }
}
