/*
 * Robolectric test of app start-up. After setup, MainActivity must leave the React host with a
 * current context and a dialog showing. An event sent through CustomModule.sendEvent must then
 * reach the emitter log. lastEmitted reads the newest event from that log and is imported by the
 * other test classes.
 */
package com.valvanor.canvas.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.valvanor.canvas.modules.CustomModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static String lastEmitted() {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("RCTDeviceEventEmitter");
        // Returns the newest message under the emitter's tag, of the form "name payload", or null
        // when nothing was emitted.
        return events.isEmpty() ? null : events.get(events.size() - 1).msg;
    }

    @Test
    public void launchStartsReactShowsSplashAndEventsReachJavaScript() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        WritableMap params = Arguments.createMap();
        params.putString("screen", "home");
        // sendEvent does nothing until a CustomModule exists, so this emits only because the React
        // context checked above was created.
        CustomModule.sendEvent("ready", params);
        assertEquals("ready {\"screen\":\"home\"}", lastEmitted());
    }
}
