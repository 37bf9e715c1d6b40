/*
 * Drives the reminder jobs end to end with local time set just after 12:00. The page adds or
 * deletes reminders through the bridge, the started service stores them and keeps a single alarm,
 * and firing that alarm runs the reminder for its day. The helpers add() and ring() each make
 * their call and then run the service start it asked for, so every check sees the finished work.
 */
package com.dalvoro.android.huatuoyf.alarm;

import static com.dalvoro.android.huatuoyf.AppDriver.alarmedId;
import static com.dalvoro.android.huatuoyf.AppDriver.alarms;
import static com.dalvoro.android.huatuoyf.AppDriver.callPage;
import static com.dalvoro.android.huatuoyf.AppDriver.onlyAlarm;
import static com.dalvoro.android.huatuoyf.AppDriver.runAndWait;
import static com.dalvoro.android.huatuoyf.AppDriver.runStartedService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;

import com.dalvoro.android.huatuoyf.AppDriver;
import com.dalvoro.android.huatuoyf.MainActivity;
import com.dalvoro.android.huatuoyf.db.AlarmSetDao;
import com.dalvoro.android.huatuoyf.entity.AlramSetEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	/**
	 * One day in milliseconds, 86,400,000, used for an alarm that is pushed to tomorrow.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private MainActivity app;

	@Before
	public void startAtNoon() {
		AppDriver.setLocalTimeToNoon();
		app = AppDriver.startApp();
	}

	@After
	public void restoreTimeZone() {
		AppDriver.restoreTimeZone();
	}

	@Test
	public void addedReminderIsStoredAndItsAlarmSetForToday() {
		// The name and content are URL-encoded in the query and are expected back decoded.
		// currentInterval starts at 0, and 13:00 is still ahead at noon, so the alarm is set for
		// today at 13:00.
		add("id=r1&name=%E7%99%BE%E4%B9%90%E7%9C%A0&time=13:00&interval=2&content=%E8%AF%A5%E5%90%83%E8%8D%AF");

		AlramSetEntity stored = new AlarmSetDao(app).getById("r1");
		assertEquals("百乐眠", stored.getName());
		assertEquals("该吃药", stored.getContent());
		assertEquals("13:00", stored.getTime());
		assertEquals(2, stored.getInterval());
		assertEquals(0, stored.getCurrentInterval());
		ScheduledAlarm alarm = onlyAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(stored.getTodayTime().getTime(), alarm.triggerAtTime);
		assertEquals("r1", alarmedId(alarm));
	}

	@Test
	public void queryWithoutIdStoresNothingButStillReschedules() {
		add("id=r1&name=a&time=13:00&interval=1&content=b");
		// This query has no id, so nothing is stored, yet the single alarm is still set again for
		// r1.
		add("name=a&time=18:00&interval=1&content=b");

		assertEquals(1, new AlarmSetDao(app).getAll().size());
		assertEquals("r1", alarmedId(onlyAlarm()));
	}

	@Test
	public void deletingTheLastReminderRemovesItAndCancelsTheAlarm() {
		add("id=r1&name=a&time=13:00&interval=1&content=b");

		// type=1 with an id deletes that reminder; with no reminders left, no alarm remains.
		add("type=1&id=r1");

		assertNull(new AlarmSetDao(app).getById("r1"));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmGoesToTheEarliestReminderStillAheadToday() {
		// The reminders are added out of order. At noon 08:00 has passed, so the earliest one
		// still ahead is 13:00, not 18:00 and not the earliest of the day.
		add("id=evening&name=a&time=18:00&interval=1&content=b");
		add("id=morning&name=a&time=08:00&interval=1&content=b");
		add("id=afternoon&name=a&time=13:00&interval=1&content=b");

		ScheduledAlarm alarm = onlyAlarm();
		assertEquals("afternoon", alarmedId(alarm));
		assertEquals(new AlarmSetDao(app).getById("afternoon").getTodayTime().getTime(), alarm.triggerAtTime);
	}

	@Test
	public void withNoneLeftTodayAlarmGoesToTheEarliestTomorrow() {
		// Both 11:00 and 08:00 have passed at noon, so the alarm falls on tomorrow's 08:00, which
		// is today's time plus DAY.
		add("id=late&name=a&time=11:00&interval=1&content=b");
		add("id=early&name=a&time=08:00&interval=1&content=b");

		ScheduledAlarm alarm = onlyAlarm();
		assertEquals("early", alarmedId(alarm));
		assertEquals(new AlarmSetDao(app).getById("early").getTodayTime().getTime() + DAY, alarm.triggerAtTime);
	}

	@Test
	public void ringOnTheIntervalDayNotifiesVibratesPlaysAndShowsTheDialog() {
		// Gives every media source a length of 1000 ms and no preparing delay, so the reminder
		// sound can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		add("id=r1&name=%E7%99%BE%E4%B9%90%E7%9C%A0&time=13:00&interval=1&content=%E8%AF%A5%E5%90%83%E8%8D%AF");

		// With interval 1, every ring is a due day.
		ring();

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("百乐眠", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("该吃药", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The pattern starts at once, then gives four 400 ms pulses with 100 ms pauses between
		// them.
		assertArrayEquals(new long[]{0, 400, 100, 400, 100, 400, 100, 400},
				shadowOf(app.getSystemService(Vibrator.class)).getPattern());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("该吃药", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// The dialog can be closed only by its button. After the click the counter must read 0 and
		// the alarm must be set again for r1.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(app.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(0, new AlarmSetDao(app).getById("r1").getCurrentInterval());
		assertEquals("r1", alarmedId(onlyAlarm()));
	}

	@Test
	public void ringBeforeTheIntervalDayOnlyCountsTheDay() {
		// With interval 3, the first ring only moves the day counter from 0 to 1: there is no
		// notification and no dialog, and the alarm stays on r1.
		add("id=r1&name=a&time=13:00&interval=3&content=b");

		ring();

		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, new AlarmSetDao(app).getById("r1").getCurrentInterval());
		assertEquals("r1", alarmedId(onlyAlarm()));
	}

	@Test
	public void ringForADeletedReminderOnlyReplans() {
		add("id=r1&name=a&time=13:00&interval=1&content=b");

		// Sends the Notify broadcast straight to AlarmReceiver for an id that is not stored. The
		// expected result is no notification and a new plan that still alarms r1.
		runAndWait(() -> app.sendBroadcast(new Intent(app, AlarmReceiver.class)
				.putExtra(Constant.AlarmSetIntent, Constant.BroadcastIntent.Notify)
				.putExtra(Constant.AlarmSetId, "deleted")));
		runStartedService();

		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		assertEquals("r1", alarmedId(onlyAlarm()));
	}

	@Test
	public void stickyRestartWithNoIntentDoesNotCrash() {
		add("id=r1&name=a&time=13:00&interval=1&content=b");

		// Calls onStartCommand with a null intent, as Android does when it restarts a sticky
		// service. No start was asked for, so the service is built here directly instead of
		// through runStartedService.
		runAndWait(() -> Robolectric.buildService(AlarmService.class).create().get().onStartCommand(null, 0, 2));

		assertEquals("r1", alarmedId(onlyAlarm()));
	}

	private void add(String queryString) {
		// Each page call is followed by the service start it asked for; runStartedService fails if
		// none was asked for.
		callPage(app, page -> page.SetAlramTime(queryString));
	}

	private void ring() {
		// Firing the alarm sends its broadcast, and the receiver then asks for the service, which
		// is run next.
		runAndWait(() -> alarms().fireAlarm(onlyAlarm()));
		runStartedService();
	}
}
