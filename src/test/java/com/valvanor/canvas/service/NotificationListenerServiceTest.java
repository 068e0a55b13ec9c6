/*
 * Robolectric tests of how NotificationListenerService handles push messages. They check the event
 * sent to JavaScript, the channel of each notification, and what its content, full-screen and
 * action intents carry. They also cover replacement and cancelling by project, messages without
 * fields, SharedPreferencesManager, and the JSON-to-WritableMap converters. The message and
 * leadFields builders are shared with NotificationAnswerTest.
 */
package com.valvanor.canvas.service;

import static com.valvanor.canvas.android.MainActivityTest.lastEmitted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.valvanor.canvas.android.MainActivity;
import com.valvanor.canvas.android.NotificationActivity;
import com.valvanor.canvas.android.R;
import com.valvanor.canvas.receiver.NotificationReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerServiceTest {

    static final String LEAD_FIELDS = leadFields("http://localhost");

    /** Fields of an actionable lead or visit for project p1, whose buttons answer at ecService. */
    public static String leadFields(String ecService) {
        // ACCEPT comes before REJECT, which fixes the action order; project_id p1 is what a second
        // visit and LEAD_ASSIGNED are matched on.
        return "{\"notification_type\":\"action\",\"project_id\":\"p1\",\"ec_id\":\"e1\","
                + "\"customer_name\":\"Ana\",\"form_data\":{\"buttons\":["
                + "{\"type\":\"ACCEPT\",\"display_name\":\"Take it\",\"is_actionable\":true,\"endpoint\":\"" + ecService + "/accept\"},"
                + "{\"type\":\"REJECT\",\"display_name\":\"Pass\",\"is_actionable\":false,\"endpoint\":\"" + ecService + "/reject\"}]}}";
    }

    private NotificationListenerService service;
    private NotificationManager notificationManager;

    @Before
    public void startApp() {
        // Starting MainActivity first creates the React context, so the events the service emits
        // reach the log that lastEmitted reads.
        Robolectric.buildActivity(MainActivity.class).setup();
        // create() runs onCreate; onMessageReceived is then called directly, with no Firebase
        // delivery.
        service = Robolectric.buildService(NotificationListenerService.class).create().get();
        notificationManager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static RemoteMessage message(String type, String fields) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("canvas@fcm.googleapis.com")
                .addData("notificationType", type).addData("title", "New lead").addData("body", "Call now");
        // The fields key is added only when fields is non-null.
        return (fields == null ? builder : builder.addData("fields", fields)).build();
    }

    private List<Notification> posted() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    @Test
    public void dataMessageReachesJavaScriptAndPostsItsNotification() throws Exception {
        // For ORDER_UPDATE, the test expects the type and the raw fields string in the event, and
        // the fields again as the data extra of a content intent to MainActivity.
        service.onMessageReceived(message("ORDER_UPDATE", "{\"order\":\"7\"}"));

        String event = lastEmitted();
        assertTrue(event.startsWith("notification-action "));
        JSONObject data = new JSONObject(event.substring("notification-action ".length()));
        assertEquals("ORDER_UPDATE", data.getString("notificationType"));
        assertEquals("{\"order\":\"7\"}", data.getString("fields"));

        Notification notification = posted().get(0);
        assertEquals(service.getString(R.string.default_notification_channel_id), notification.getChannelId());
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("{\"order\":\"7\"}", content.getStringExtra("data"));
    }

    @Test
    public void floatingLeadShowsFullScreenPromptWithOneActionPerButton() {
        // FLOATING_LEAD uses the lead channel and a full-screen intent to NotificationActivity
        // with its layout id.
        service.onMessageReceived(message("FLOATING_LEAD", LEAD_FIELDS));

        Notification notification = posted().get(0);
        assertEquals(service.getString(R.string.lead_notification_channel_id), notification.getChannelId());
        Intent prompt = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(R.layout.activity_notification, prompt.getIntExtra("layoutID", 0));
        // This endpoint stays JSON text with its quotes, which is the form that ecServiceAPI
        // unwraps.
        assertEquals("\"http://localhost/reject\"", prompt.getStringExtra("rejectActionEndpoint"));

        // Both buttons become actions, REJECT too, even though its is_actionable is false.
        assertEquals(2, notification.actions.length);
        assertEquals("Take it", notification.actions[0].title.toString());
        Intent accept = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), accept.getComponent().getClassName());
        assertEquals("accept", accept.getAction());
        assertEquals("reject", shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void secondCustomerVisitForAProjectReplacesTheFirst() throws InterruptedException {
        service.onMessageReceived(message("NOTIFY_CUSTOMER_VISIT", LEAD_FIELDS));
        // With equal ids, one notification would remain anyway; distinct ids make the single one
        // prove that the first visit was replaced.
        Thread.sleep(1100); // notification ids are made from the clock's seconds
        service.onMessageReceived(message("NOTIFY_CUSTOMER_VISIT", LEAD_FIELDS));

        assertEquals(1, posted().size());
        Intent prompt = shadowOf(posted().get(0).fullScreenIntent).getSavedIntent();
        // A visit prompt has its own layout, a fixed title in place of "New lead", and
        // customer_name as its body.
        assertEquals(R.layout.activity_notification_notify_customer_visit, prompt.getIntExtra("layoutID", 0));
        assertEquals("Client waiting at EC", prompt.getStringExtra("title"));
        assertEquals("Ana", prompt.getStringExtra("body"));
    }

    @Test
    public void leadAssignedCancelsTheStoredLead() {
        service.onMessageReceived(message("FLOATING_LEAD", LEAD_FIELDS));
        // Only project_id is needed; p1 matches the stored lead, whose notification is removed.
        service.onMessageReceived(message("LEAD_ASSIGNED", "{\"project_id\":\"p1\"}"));

        assertTrue(posted().isEmpty());
    }

    @Test
    public void messageWithoutFieldsOnlyReachesJavaScriptAndIntercom() {
        // Only Intercom's keys, with no notificationType or fields.
        service.onMessageReceived(new RemoteMessage.Builder("canvas@fcm.googleapis.com")
                .addData("receiver", "intercom_sdk").addData("conversation_id", "42").build());

        assertTrue(lastEmitted().contains("\"conversation_id\":\"42\""));
        List<ShadowLog.LogItem> intercom = ShadowLog.getLogsForTag("Intercom");
        // The Intercom log is expected to show the data as key=value pairs.
        assertTrue(intercom.get(intercom.size() - 1).msg.contains("conversation_id=42"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void preferencesManagerWritesItsOwnFileUnderTheGivenKey() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesManager manager = new SharedPreferencesManager(app, R.string.preference_file_key);
        // A second manager with another key must not change where the first one writes.
        new SharedPreferencesManager(app, R.string.customer_visit_notification_id);

        manager.write(app, 7, "count");

        // It reads the file named by the first key with default 0, so a write anywhere else fails.
        assertEquals(7, app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getInt("count", 0));
    }

    @Test
    public void jsonConvertersKeepNumbersNestingAndNull() throws Exception {
        // Covers int, double, string, null, a nested object, and an array holding each of these
        // plus an inner array.
        JSONObject json = new JSONObject("{\"count\":3,\"price\":2.5,\"name\":\"x\",\"gone\":null,"
                + "\"nested\":{\"list\":[1,1.5,\"y\",null,{\"z\":\"w\"},[2]]}}");

        // Matching JSONObject.toString needs the same key order and number forms, so 3 must not
        // become 3.0.
        assertEquals(json.toString(), NotificationListenerService.jsonObjectToWritableMap(json).toString());
        assertEquals("[1,1.5,\"y\",null,{\"z\":\"w\"},[2]]", NotificationListenerService
                .jsonArrayToWritableArray(new JSONArray("[1,1.5,\"y\",null,{\"z\":\"w\"},[2]]")).toString());
        assertEquals("{\"nested\":{\"a\":[1]},\"n\":2}", NotificationListenerService
                .jsonToWritableMap(new JSONObject("{\"nested\":{\"a\":[1]},\"n\":2}")).toString());
        // An empty object gives null rather than an empty map.
        assertNull(NotificationListenerService.jsonToWritableMap(new JSONObject()));
    }
}
