/*
 * Robolectric tests that follow a notification answer from push to result.
 * NotificationListenerService posts a lead or visit whose button endpoints point at a local
 * HttpServer, and then the full-screen prompt or NotificationReceiver answers it. Accepts are
 * checked through the notification-action event and the started MainActivity. Rejects are checked
 * through the POST the server records, and FLOATING_LEAD must send none. The last test checks the
 * restart alarm that destroying the app sets.
 */
package com.valvanor.canvas.android;

import static com.valvanor.canvas.android.MainActivityTest.lastEmitted;
import static com.valvanor.canvas.service.NotificationListenerServiceTest.leadFields;
import static com.valvanor.canvas.service.NotificationListenerServiceTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.valvanor.canvas.receiver.NotificationReceiver;
import com.valvanor.canvas.service.NotificationListenerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationAnswerTest {

    /**
     * Each request is stored as "METHOD URI body". ecServiceAPI posts from its own thread, so the
     * tests poll this queue with a timeout.
     */
    private final BlockingQueue<String> ecRequests = new LinkedBlockingQueue<>();
    private HttpServer ecService;
    private Application app;
    private ActivityController<MainActivity> running;

    @Before
    public void startAppAndEcService() throws Exception {
        // Port 0 lets the system pick a free port, which push reads back through getAddress; a
        // backlog of 0 means the system default.
        ecService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ecService.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                ecRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 answers 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        ecService.start();
        app = RuntimeEnvironment.getApplication();
        // Starting MainActivity creates the React context that events need; the controller is kept
        // so tests can send it a new intent or destroy it.
        running = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopEcService() {
        ecService.stop(0);
    }

    /** Posts a push message of the given type and returns its notification. */
    private Notification push(String type) {
        Robolectric.buildService(NotificationListenerService.class).create().get().onMessageReceived(
                message(type, leadFields("http://127.0.0.1:" + ecService.getAddress().getPort())));
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Opens the prompt with the exact intent held by the full-screen PendingIntent.
     */
    private NotificationActivity openPrompt(Notification notification) {
        return Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(notification.fullScreenIntent).getSavedIntent()).setup().get();
    }

    private Intent button(Notification notification, int index) {
        // Index 0 is the accept button and 1 the reject button, in the order leadFields lists
        // them.
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    @Test
    public void promptAcceptTellsJavaScriptCancelsAndOpensTheApp() throws Exception {
        NotificationActivity prompt = openPrompt(push("FLOATING_LEAD"));
        assertEquals("New lead", ((android.widget.TextView) prompt.findViewById(R.id.fullscreen_content_title)).getText().toString());

        prompt.findViewById(R.id.accept_button).performClick();

        // Dropping the "notification-action " prefix leaves the JSON payload.
        JSONObject event = new JSONObject(lastEmitted().substring("notification-action ".length()));
        assertEquals("accept", event.getString("action"));
        // The endpoint arrives as JSON text, quotes included, hence the trailing quote.
        assertTrue(event.getString("endpoint").endsWith("/accept\""));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertTrue(prompt.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promptRejectOnCustomerVisitTellsTheEcService() throws Exception {
        NotificationActivity prompt = openPrompt(push("NOTIFY_CUSTOMER_VISIT"));

        prompt.findViewById(R.id.reject_button).performClick();

        // Waits up to 5 s for the background POST, which reaches /reject only if the quoted
        // endpoint was unwrapped.
        assertEquals("POST /reject {\"accepted\":false}", ecRequests.poll(5, TimeUnit.SECONDS));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void receiverAcceptOpensTheAppWhichForwardsTheAnswerToJavaScript() throws Exception {
        Notification notification = push("FLOATING_LEAD");
        // The receiver cancels by the notificationId extra and starts MainActivity with a copy of
        // the button intent marked referrer=receiver.
        new NotificationReceiver().onReceive(app, button(notification, 0));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("receiver", started.getStringExtra("referrer"));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());

        // projectId p2 tells the running activity's event apart from the p1 one below.
        Intent toRunningApp = new Intent(started).putExtra("projectId", "p2");
        // p1 comes from the pushed fields and reaches JavaScript through the started intent's
        // extras.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, started).setup();
        JSONObject event = new JSONObject(lastEmitted().substring("notification-action ".length()));
        assertEquals("accept", event.getString("action"));
        assertEquals("p1", event.getString("projectId"));
        // Resuming again, e.g. after the screen was off, sends the answer no second time.
        int sent = ShadowLog.getLogsForTag("RCTDeviceEventEmitter").size();
        opened.pause().resume();
        assertEquals(sent, ShadowLog.getLogsForTag("RCTDeviceEventEmitter").size());

        // The running app (singleTask) gets the same answer through onNewIntent.
        running.pause();
        // Android pauses an activity before onNewIntent and resumes it after, so the test does the
        // same.
        running.newIntent(toRunningApp);
        running.resume();
        assertEquals("p2", new JSONObject(lastEmitted().substring("notification-action ".length())).getString("projectId"));
    }

    @Test
    public void receiverRejectTellsTheEcService() throws Exception {
        // NOTIFY_CUSTOMER_VISIT is not FLOATING_LEAD, so the receiver calls ecServiceAPI with
        // accepted false.
        new NotificationReceiver().onReceive(app, button(push("NOTIFY_CUSTOMER_VISIT"), 1));

        assertEquals("POST /reject {\"accepted\":false}", ecRequests.poll(5, TimeUnit.SECONDS));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void rejectOnFloatingLeadCallsNoService() throws Exception {
        Notification lead = push("FLOATING_LEAD");
        new NotificationReceiver().onReceive(app, button(lead, 1));
        openPrompt(lead).findViewById(R.id.reject_button).performClick();

        // Null after 500 ms means that neither reject path on the lead posted within that wait.
        assertNull(ecRequests.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void destroyingTheAppSetsTheRestartAlarmASecondAhead() {
        // The exact match below holds only if the clock stays still during destroy, for example
        // 5000 giving 6000.
        long now = SystemClock.elapsedRealtime();
        running.destroy();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(now + 1000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent must be immutable.
        assertTrue(alarm.operation.isImmutable());
    }
}
