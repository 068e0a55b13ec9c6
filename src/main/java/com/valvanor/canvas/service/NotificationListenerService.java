/*
 * Receives Firebase Cloud Messaging data messages and forwards each payload to the React Native
 * side as a "notification-action" event. Intercom pushes go to the Intercom module. It then posts
 * a system notification chosen by the message's notificationType. Floating lead and customer visit
 * messages become high-priority, full-screen, call-style notifications, which may carry accept and
 * reject buttons. Their notification ids are kept per project in shared preferences, so a later
 * LEAD_ASSIGNED or customer visit message can cancel them. Other types get a plain notification
 * that opens the main activity, and static helpers turn org.json values into React Native bridge
 * maps and arrays.
 */
package com.valvanor.canvas.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intercom.reactnative.IntercomModule;
import com.valvanor.canvas.android.MainActivity;
import com.valvanor.canvas.android.NotificationActivity;
import com.valvanor.canvas.android.R;
import com.valvanor.canvas.modules.CustomModule;
import com.valvanor.canvas.receiver.NotificationReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListenerService extends FirebaseMessagingService {

    /**
     * Runs for each incoming message. FCM data values are all strings, so every value reaches
     * JavaScript as a string. The JS event is sent first, and sendNotification still runs after an
     * Intercom push is handled, so both paths see every message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("D", "From: " + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        JSONObject jsonData = new JSONObject(data);

        Log.d("D", "Message Notification Body:2 " + data.toString());

        CustomModule.sendEvent("notification-action", jsonToWritableMap(jsonData));

        // Intercom Notification Service
        if (IntercomModule.isIntercomPush(remoteMessage)) {
            IntercomModule.handleRemotePushMessage(getApplication(), remoteMessage);
        }

        // Absent keys come back as null. sendNotification posts nothing when fields or
        // notificationType is null.
        sendNotification(data.get("notificationType"), data.get("title"), data.get("body"), data.get("fields"));

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("D", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notificationType FCM notification Type
     * @param notificationTitle FCM notification title
     * @param notificationBody FCM notification body
     * @param fields Payload fields
     */
    private void sendNotification(String notificationType, String notificationTitle, String notificationBody, String fields) {
        // fields must be a JSON object string. It is parsed before the type check, so a value that
        // is not an object throws from parse or getAsJsonObject even when notificationType is
        // null, and nothing here catches it.
        if (fields == null) return;

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(fields).getAsJsonObject();

        if (notificationType == null) return;

        // Time-based id (see createID). It serves as the notify id, the base of the PendingIntent
        // request codes, and the value stored per project.
        int notificationId = createID();
        Intent fullScreenIntent;
        Context context = getApplicationContext();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context,R.string.preference_file_key);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before a notification uses its id on Android 8 and later. Below
        // that the system ignores channel ids, so the empty string returned there does no harm.
        String channelId = createNotificationChannel(notificationManager,notificationType);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setChannelId(channelId)
                        .setSmallIcon(R.mipmap.ic_canvas)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationBody)
                        .setAutoCancel(true);

        switch (notificationType) {
            case "FLOATING_LEAD": case "NOTIFY_CUSTOMER_VISIT" :
                if (notificationType.equals("FLOATING_LEAD")) {
                    notificationTitle = notificationTitle;
                    notificationBody = notificationBody;
                }
                else {
                    // Customer visit messages replace the incoming title and body, taking the body
                    // from fields.customer_name.
                    notificationBody = jsonObject.get("customer_name").getAsString();
                    notificationTitle = "Client waiting at EC";
                }
                fullScreenIntent = createFullScreenIntent(notificationType, notificationTitle, notificationBody);
                // notification_type comes from fields and is separate from the message's
                // notificationType; only the value "action" adds buttons. If the key is absent,
                // get returns null and getAsString throws.
                String notifyCustomerType = jsonObject.get("notification_type").getAsString();
                if(notifyCustomerType != null && notifyCustomerType.equals("action")) {
                    String intentAction = "";
                    int i = 0;
                    // Each entry of form_data.buttons becomes one notification action. A button of
                    // type ACCEPT maps to the "accept" broadcast and every other type to "reject".
                    // The raw cast treats elements as JsonObject, so an element that is not an
                    // object fails with a ClassCastException.
                    for(JsonObject button: (Iterable<JsonObject>) (Iterable) jsonObject.get("form_data").getAsJsonObject().get("buttons").getAsJsonArray()) {
                        if(button.get("type").getAsString().equals("ACCEPT")) {
                            intentAction = "accept";
                        } else {
                            intentAction = "reject";
                        }
                        // For example, notificationId 15093012 gives request codes 150930120 and
                        // 150930121 for the first two buttons. The largest id, 31235959, gives
                        // 312359590, which still fits in an int.
                        Intent actionIntent = new Intent(this, NotificationReceiver.class);
                        actionIntent.setAction(intentAction);
                        // The notification id and the running index give each button of each
                        // notification its own request code. Otherwise two "reject" buttons would be
                        // equal PendingIntents and FLAG_UPDATE_CURRENT would leave one set of extras
                        // for both.
                        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, notificationId * 10 + i++,
                                actionIntent.putExtra("isNotification", true)
                                        .putExtra("notificationType", notificationType)
                                        .putExtra("isActionable", button.get("is_actionable").getAsBoolean())
                                        .putExtra("data", fields)
                                        .putExtra("projectId", jsonObject.get("project_id").getAsString())
                                        .putExtra("ecId", jsonObject.get("ec_id").getAsString())
                                        .putExtra("intentType", "pendingIntent")
                                        .putExtra("notificationId", notificationId)
                                        .putExtra("endpoint", button.get("endpoint").toString()),PendingIntent.FLAG_UPDATE_CURRENT);
                        // Accept and reject extras use separate keys, so both survive on the
                        // full-screen intent. Its action, however, is set on each pass and ends as
                        // the last button's. The endpoint is the element's JSON text, so a string
                        // endpoint keeps its quotes.
                        if(intentAction.equals("accept")) {
                            fullScreenIntent.setAction(intentAction).putExtra("acceptActionFields", fields).putExtra("acceptActionEndpoint", button.get("endpoint").toString());
                        } else {
                            fullScreenIntent.setAction(intentAction).putExtra("rejectActionFields", fields).putExtra("rejectActionEndpoint", button.get("endpoint").toString());
                        }
                        notificationBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_launcher,
                                button.get("display_name").getAsString(),
                                actionPendingIntent));
                    }

                    // Only action notifications give the full-screen activity the ids it needs.
                    // Otherwise it gets just the layout, title, body and type from
                    // createFullScreenIntent.
                    fullScreenIntent.putExtra("notificationId", notificationId).putExtra("isNotification", true)
                            .putExtra("notificationType", notificationType)
                            .putExtra("projectId", jsonObject.get("project_id").getAsString())
                            .putExtra("ecId", jsonObject.get("ec_id").getAsString());
                }
                // Its own id as request code keeps an older pending notification's extras from being
                // replaced by a newer one's.
                PendingIntent fullscreenPendingIntent = PendingIntent.getActivity(context, notificationId,
                        fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Points at the bundled sound resource. On Android 8 and later the channel's
                // sound, lights and vibration apply instead of the builder's.
                Uri notificationSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sound_notification);

                // Lights blink green, 300 ms on and 100 ms off. The 14-value vibration pattern
                // opens with a 500 ms delay, then alternates 500 ms on and off: seven pulses,
                // seven seconds in all.
                notificationBuilder.setLights(Color.GREEN, 300, 100)
                    .setSound(notificationSound, AudioManager.STREAM_RING)
                    .setVibrate(new long[]{500,500,500,500,500,500,500,500,500,500,500,500,500,500})
                    .setTicker(notificationTitle)
                    .setFullScreenIntent(fullscreenPendingIntent, true)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                Notification notification = notificationBuilder.build();
                // Insistent, added to the builder's flags, makes the sound repeat until the
                // notification is cancelled or the shade is opened.
                notification.flags |= Notification.FLAG_INSISTENT;
                notificationManager.notify(notificationId, notification);
                // For a customer visit, the id stored earlier for this project is cancelled after
                // the new notification is posted and before storeNotificationId overwrites it.
                // Storing first would make the cancel remove the notification just shown.
                if(notificationType.equals("NOTIFY_CUSTOMER_VISIT")){
                    cancelNotification(sharedPreferencesManager,context, notificationType, jsonObject.get("project_id").getAsString(), notificationManager);
                }
                // Floating leads are recorded under the lead key and customer visits under the
                // customer visit key, each keyed by project_id.
                storeNotificationId(notificationType,sharedPreferencesManager,context,notificationId,jsonObject.get("project_id").getAsString());
                break;

            case "LEAD_ASSIGNED":
                // Cancels the floating lead notification recorded for this project and closes the
                // full-screen activity if one is open; nothing new is posted.
                cancelNotification(sharedPreferencesManager,context,notificationType, jsonObject.get("project_id").getAsString(),notificationManager);
                break;

            default:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("isNotification", true);
                intent.putExtra("notificationType", notificationType);
                intent.putExtra("isActionable", false);
                intent.putExtra("data", fields);
                // Request code notificationId keeps this PendingIntent apart from other
                // notifications' intents, so FLAG_UPDATE_CURRENT does not replace their data
                // extra.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE);
                notificationManager.notify(createID(), notificationBuilder.build());
                break;
        }
    }

    // Check if NotificationId exists in SharedPreferencesManager and cancels the notification
    private void cancelNotification(SharedPreferencesManager sharedPreferencesManager,Context context, String notificationType, String projectId, NotificationManager notificationManager) {
        // The stored value maps project id to notification id, and the default "0" means nothing
        // was stored. A project with no entry makes get return null and getAsInt throw. The catch
        // turns that, or any parse or resource failure, into a log line. A null projectId cancels
        // id 0.
        JsonParser parser = new JsonParser();
        int resourceKey, resourceValue;
        // LEAD_ASSIGNED reads the key that FLOATING_LEAD messages write; every other type reads
        // the customer visit key.
        if(notificationType.equals("LEAD_ASSIGNED")) {
            resourceKey = R.string.lead_notification_id;
            resourceValue = R.integer.default_lead_notification_id;
        }
        else {
            resourceKey = R.string.customer_visit_notification_id;
            resourceValue = R.integer.default_customer_visit_notification_id;
        }

        try {
            String notifData = sharedPreferencesManager.readString(context, resourceKey,resourceValue);
            if(notifData != null && !notifData.equals("0"))
            {
                JsonObject jsonObject = parser.parse(notifData).getAsJsonObject();
                int notifId = projectId != null?jsonObject.get(projectId).getAsInt():0;
                notificationManager.cancel(notifId);

                // Uses the static activity reference without checking which notification or
                // project it shows.
                if(NotificationActivity.notificationActivity != null)
                    NotificationActivity.notificationActivity.finish();
            }
        }
        catch(Exception e)
        {
            Log.d("D","Resource not found");
        }

    }

    // Stores generated notification id in SharedPreferenceManager so it can be cancelled
    private void storeNotificationId(String notificationType, SharedPreferencesManager sharedPreferencesManager,Context context, int notificationId, String projectId) {
        // Adds or replaces this project's entry in the map stored under the key. For example,
        // stored {"P1":15093012} plus P2 with 16101500 gives {"P1":15093012,"P2":16101500}, and a
        // later P1 message overwrites P1's id.
        JsonParser parser = new JsonParser();
        int resourceKey, resourceValue;
        if(notificationType.equals("FLOATING_LEAD")) {
            resourceKey = R.string.lead_notification_id;
            resourceValue = R.integer.default_lead_notification_id;
        }
        else {
            resourceKey = R.string.customer_visit_notification_id;
            resourceValue = R.integer.default_customer_visit_notification_id;
        }
        try {
            String notifData =  sharedPreferencesManager.readString(context, resourceKey,resourceValue);
            Map<String, Integer> notificationIdsMap = new HashMap<>();
            String notificationIds;
            // On the first store the map is written in HashMap.toString form, for example
            // {P1=15093012}. Later stores read it back through JsonParser.
            if(notifData.equals("0"))
            {
                notificationIdsMap.put(projectId,notificationId);
                notificationIds = notificationIdsMap.toString();
            }
            else {
                JsonObject jsonObject = parser.parse(notifData).getAsJsonObject();
                jsonObject.addProperty(projectId,notificationId);
                notificationIds = jsonObject.toString();
            }
            // The key resource is turned into its string here because writeString takes a literal
            // key, unlike readString.
            sharedPreferencesManager.writeString(context,context.getString(resourceKey), notificationIds);
        }
        catch(Exception e)
        {
            Log.d("D","Resource not found");
        }
    }

    /**
     * Returns the channel id for the builder. Re-creating an existing channel does not change its
     * sound, lights or vibration, so the settings below apply only when the channel is first
     * created. Below Android 8 no channel is made and "" is returned.
     */
    private String createNotificationChannel(NotificationManager notificationManager, String notificationType) {
        String channelId;
        switch (notificationType) {
            case "FLOATING_LEAD":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channelId = getString(R.string.lead_notification_channel_id);
                    CharSequence name = getString(R.string.lead_notification_channel_name);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                    Uri notificationSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sound_notification);
                    AudioAttributes attr = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    channel.setSound(notificationSound, attr);
                    channel.enableLights(true);
                    channel.setLightColor(Color.GREEN);
                    channel.setVibrationPattern(new long[]{500,500,500,500,500,500,500,500,500,500,500,500,500,500});
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                    return channelId;
                }
                return "";

            // Every type other than FLOATING_LEAD shares this default channel, customer visits
            // included, so they get no custom channel sound or vibration.
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channelId = getString(R.string.default_notification_channel_id);
                    CharSequence name = getString(R.string.default_notification_channel_name);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, name, importance));
                    return channelId;
                }
                break;
        }
        return "";
    }

    /**
     * Formats the current time as day of month, hour, minute and second. Day 15 at 09:30:12 gives
     * 15093012, and the largest value, 31235959, fits in an int. Calls in the same second, or at
     * the same time on the same day of another month, give equal ids.
     */
    public int createID(){
        Date now = new Date();
        String id = new SimpleDateFormat("ddHHmmss",  Locale.ENGLISH).format(now);
        return Integer.parseInt(id);
    }

    /**
     * Targets NotificationActivity by class name. layoutID picks the layout per type and stays 0
     * for any other type. NEW_TASK is needed to start an activity from the service context, and
     * CLEAR_TOP clears activities above an existing instance.
     */
    private Intent createFullScreenIntent(String notificationType,String notificationTitle, String notificationBody){
        int layoutId = 0;
        Intent fullScreenIntent = new Intent(Intent.ACTION_MAIN, null);

        if(notificationType.equals("FLOATING_LEAD"))
            layoutId = R.layout.activity_notification;
        else if(notificationType.equals("NOTIFY_CUSTOMER_VISIT"))
            layoutId = R.layout.activity_notification_notify_customer_visit;

        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                .setClassName(getPackageName(), NotificationActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("layoutID", layoutId)
                .putExtra("title", notificationTitle)
                .putExtra("body", notificationBody)
                .putExtra("notificationType", notificationType);

        return fullScreenIntent;

    }


    /**
     * Converts element by element, recursing into nested objects and arrays. Float and Double are
     * tested before Number so decimals are not cut by getInt. Other numbers, longs included, go
     * through getInt, which narrows them to int. Booleans match no branch and are left out, so
     * later elements move to lower indexes.
     */
    public static WritableArray jsonArrayToWritableArray(JSONArray jsonArray) throws JSONException {

        WritableArray writableArray = Arguments.createArray();

        for(int i=0; i<jsonArray.length(); i++){

            Object object = jsonArray.get(i);

            if(object instanceof Float || object instanceof Double){
                writableArray.pushDouble(jsonArray.getDouble(i));
            }

            else if(object instanceof Number){
                writableArray.pushInt(jsonArray.getInt(i));
            }

            else if(object instanceof String){
                writableArray.pushString(jsonArray.getString(i));
            }

            else if(object instanceof JSONObject){
                writableArray.pushMap(jsonObjectToWritableMap(jsonArray.getJSONObject(i)));
            }

            else if(object instanceof JSONArray){
                writableArray.pushArray(jsonArrayToWritableArray(jsonArray.getJSONArray(i)));
            }

            else if(object == JSONObject.NULL){
                writableArray.pushNull();
            }
        }

        return writableArray;

    }


    /**
     * Applies the same type rules as the array version, keyed by name, so keys holding booleans
     * are left out of the map.
     */
    public static WritableMap jsonObjectToWritableMap(JSONObject jsonObject) throws JSONException {

        Iterator<String> iterator = jsonObject.keys();
        WritableMap writableMap = Arguments.createMap();

        while(iterator.hasNext()){

            String key = iterator.next();
            Object object = jsonObject.get(key);

            if(object instanceof Float || object instanceof Double){
                writableMap.putDouble(key, jsonObject.getDouble(key));
            }

            else if(object instanceof Number){
                writableMap.putInt(key, jsonObject.getInt(key));
            }

            else if(object instanceof String){
                writableMap.putString(key, jsonObject.getString(key));
            }

            else if(object instanceof JSONObject){
                writableMap.putMap(key, jsonObjectToWritableMap(jsonObject.getJSONObject(key)));
            }

            else if(object instanceof JSONArray){
                writableMap.putArray(key, jsonArrayToWritableArray(jsonObject.getJSONArray(key)));
            }

            else if(object == JSONObject.NULL){
                writableMap.putNull(key);
            }
        }

        return writableMap;
    }
    /**
     * Returns null for a null or key-less object, so an empty data map reaches JavaScript as a
     * null payload. Unlike the other converters it keeps booleans but accepts only Integer among
     * whole numbers, so a Long value matches no branch. A JSONException ends the loop, and the map
     * built so far is returned.
     */
    public static WritableMap jsonToWritableMap(JSONObject json) {
        WritableMap data = new WritableNativeMap();
        if (json == null) {
            return null;
        }

        Iterator<String> iterator = json.keys();
        if (!iterator.hasNext()) {
            return null;
        }

        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object object = json.get(key);
                if (object == null) {
                    data.putNull(key);
                } else if (object instanceof Boolean) {
                    data.putBoolean(key, (Boolean) object);
                } else if (object instanceof Integer) {
                    data.putInt(key, (Integer) object);
                } else if (object instanceof Double) {
                    data.putDouble(key, (Double) object);
                } else if (object instanceof String) {
                    data.putString(key, (String) object);
                } else if (object instanceof JSONObject) {
                    data.putMap(key, jsonToWritableMap((JSONObject) object));
                } else if (object instanceof JSONArray) {
                    data.putArray(key, jsonArrayToWritableArray((JSONArray) object));
                }
            }
        } catch (JSONException ignored) { }

        return data;
    }
}
