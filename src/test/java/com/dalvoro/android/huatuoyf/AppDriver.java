package com.dalvoro.android.huatuoyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvoro.android.huatuoyf.alarm.AlarmService;
import com.dalvoro.android.huatuoyf.alarm.AlarmSetIntro;
import com.dalvoro.android.huatuoyf.alarm.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Runs the app's jobs under Robolectric the way Android joins them: the page's bridge, the
 * broadcast to AlarmReceiver, the service it starts, and the alarm that the service sets. The app
 * does its work on threads of its own, which are waited for.
 */
public class AppDriver {

	/**
	 * Set by setLocalTimeToNoon and put back by restoreTimeZone, so each test must call both.
	 */
	private static TimeZone savedTimeZone;

	/** Moves the default time zone so that local time is now just after 12:00. */
	public static void setLocalTimeToNoon() {
		savedTimeZone = TimeZone.getDefault();
		// The offset is noon minus the UTC minute of day: at 03:30 UTC (210) it is +510 minutes,
		// at 20:00 UTC (1200) it is -480.
		long utcMinuteOfDay = System.currentTimeMillis() / 60000 % (24 * 60);
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 - utcMinuteOfDay) * 60000, "noon"));
	}

	public static void restoreTimeZone() {
		TimeZone.setDefault(savedTimeZone);
	}

	public static MainActivity startApp() {
		// setup runs create, start and resume, so the page is loaded and the receiver registered.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static WebView page(MainActivity activity) {
		return (WebView) shadowOf(activity).getContentView();
	}

	public static AlarmSetIntro bridge(MainActivity activity) {
		return (AlarmSetIntro) shadowOf(page(activity)).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME);
	}

	/** The page's call, then the service start that it asks for. */
	public static void callPage(MainActivity activity, Consumer<AlarmSetIntro> call) {
		// The bridge's threads must finish first, since they are what asks for the service start.
		runAndWait(() -> call.accept(bridge(activity)));
		runStartedService();
	}

	/** Runs the service start that the app has asked for, as Android would, and waits for its work. */
	public static void runStartedService() {
		// Takes the intent off the queue, so each start asked for is run once.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service start was asked for", started);
		runAndWait(() -> Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1));
	}

	/**
	 * Runs the action, waits for the threads it starts, then delivers what they posted to the main
	 * looper. An exception that ends one of those threads would crash the app, so it fails the test.
	 */
	public static void runAndWait(Runnable action) {
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
		Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Only threads alive after the action and not before are joined; threads those start later
		// are not waited for.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		try {
			action.run();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread)) {
					// A thread still running after 10 s is left behind, and its crash goes unseen.
					thread.join(10000);
				}
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(savedHandler);
		}
		if (!crashes.isEmpty()) {
			throw new AssertionError("a thread of the app crashed", crashes.get(0));
		}
		// Work the threads posted to the main looper runs only when it is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	public static ScheduledAlarm onlyAlarm() {
		assertEquals(1, alarms().getScheduledAlarms().size());
		return alarms().getScheduledAlarms().get(0);
	}

	/** The reminder that an alarm rings for. */
	public static String alarmedId(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getStringExtra(Constant.AlarmSetId);
	}
}
