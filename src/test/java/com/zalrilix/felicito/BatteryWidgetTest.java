/*
 * Drives the battery widget end to end under Robolectric. A fake widget service captures every
 * RemoteViews pushed for BatteryWidget, and broadcasts and service starts are run by hand on the
 * main looper. The captured layout is then inflated so its three texts can be read. Each test must
 * call placeOn first, because it creates the service controller and the first push that the later
 * helpers reuse.
 */
package com.zalrilix.felicito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName updateService = new ComponentName(app, BatteryWidget.UpdateService.class);
    private RemoteViews pushed;
    private ServiceController<BatteryWidget.UpdateService> service;

    @Before
    public void recordWhatIsPushedToTheHomeScreen() {
        // The proxy stands in for the system widget service and returns null for every call. Only
        // updateAppWidgetProvider is recorded, after checking that it targets BatteryWidget, so
        // pushed always holds the latest layout.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        assertEquals(new ComponentName(app, BatteryWidget.class), args[0]);
                        pushed = (RemoteViews) args[1];
                    }
                    return null;
                });
        // Replacing the manager's private service field sends the pushes made through this manager
        // to the recorder.
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", recorder);
    }

    /** The home screen places the widget on the given date; returns bateria, longitud and latitud. */
    private String[] placeOn(int year, int month, int day) {
        // Calendar months are zero-based, so placeOn(2026, 3, 5) builds March 5, which the widget
        // shows as 5/3.
        Calendar date = new GregorianCalendar(year, month - 1, day);
        // Only getInstance is stubbed, and the other static Calendar methods run for real. The
        // fixed date lasts only until the block closes, right after the first service start.
        try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            clock.when(Calendar::getInstance).thenReturn(date);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setPackage(app.getPackageName())
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
            // Sending the broadcast does not run the service by itself. nextStart delivers the
            // broadcast and takes the start it asked for, and that start builds the controller
            // that levelAfter reuses.
            service = Robolectric.buildService(BatteryWidget.UpdateService.class, nextStart()).create();
            service.startCommand(0, 1);
        }
        return shown();
    }

    /** Delivers a battery broadcast, runs the service start it causes and returns the shown level. */
    private String levelAfter(Intent battery) {
        app.sendBroadcast(battery);
        // Reuses the controller from placeOn with the new start intent, so placeOn must run first.
        // The startId 2 follows the first start's 1.
        service.withIntent(nextStart()).startCommand(0, 2);
        return shown()[0];
    }

    private Intent nextStart() {
        // If nothing asked for a start, started is null and the test fails on getComponent.
        Intent started = startAfterBroadcasts();
        assertEquals(updateService, started.getComponent());
        return started;
    }

    /** Delivers the pending broadcasts; returns the service start they asked for, or null. */
    private Intent startAfterBroadcasts() {
        // Broadcasts wait on the main looper until it is idled. Started services are then taken
        // from the queue one at a time, so each call uses up one start.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private String[] shown() {
        // Inflates the last pushed layout into a throwaway parent. The texts come back in the
        // order bateria, longitud, latitud.
        View widget = pushed.apply(app, new FrameLayout(app));
        String[] texts = new String[3];
        int[] ids = {R.id.bateria, R.id.longitud, R.id.latitud};
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) widget.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    private int storedStatus() {
        // Defaults to 0, which differs from BATTERY_STATUS_UNKNOWN, so the last check in
        // batteryChangeRedrawsTheLevel sees a value that was actually saved.
        return app.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(BatteryWidget.KEY_CHARGING, 0);
    }

    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING);
    }

    @Test
    public void placingTheWidgetShowsLevelDateAndSaint() {
        String[] shown = placeOn(2026, 3, 5);
        assertEquals("0%     ", shown[0]);
        assertEquals("Hoy 5/3 dia de:", shown[1]);
        assertEquals("San Juan Jose de la Cruz ", shown[2]);
    }

    @Test
    public void saintLookupShowsEnyeAndReachesTheLastDayOfTheYear() {
        assertEquals("Epifania del Se\u00f1or ", placeOn(2027, 1, 6)[2]);
        String[] shown = placeOn(2026, 12, 31);
        assertEquals("Hoy 31/12 dia de:", shown[1]);
        assertEquals("San Silvestre ", shown[2]);
    }

    @Test
    public void twentyNinthOfFebruaryShowsTheFixedMessage() {
        String[] shown = placeOn(2028, 2, 29);
        assertEquals("Hoy 29/2 dia de:", shown[1]);
        assertEquals("No hay informacion para 29 Febrero", shown[2]);
    }

    @Test
    public void batteryChangeRedrawsTheLevel() {
        placeOn(2026, 12, 16);
        assertEquals("57%     ", levelAfter(battery(57)));
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, storedStatus());
        assertEquals("100%    ", levelAfter(battery(100)));

        // An ACTION_BATTERY_LOW intent handed straight to the receiver must not request a service
        // start.
        new BatteryInfo().onReceive(app, battery(3).setAction(Intent.ACTION_BATTERY_LOW));
        assertNull(startAfterBroadcasts());

        // A change broadcast without level or status extras is expected to show 0% and to store
        // the unknown status.
        assertEquals("0%     ", levelAfter(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        assertEquals(BatteryManager.BATTERY_STATUS_UNKNOWN, storedStatus());
    }

    @Test
    public void stoppedServiceIgnoresBatteryChanges() {
        placeOn(2026, 12, 16);
        // Once the service is destroyed, a battery change must no longer cause any service start.
        service.destroy();
        app.sendBroadcast(battery(57));
        assertNull(startAfterBroadcasts());
    }
}
