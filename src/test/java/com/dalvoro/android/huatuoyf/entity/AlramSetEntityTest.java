/*
 * Checks, as plain JVM tests, that getTodayTime gives today's date in the default zone at the
 * reminder's time, and that sorting orders reminders by time of day.
 */
package com.dalvoro.android.huatuoyf.entity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AlramSetEntityTest {

	@Test
	public void todayTimeIsTodaysDateAtTheReminderTime() {
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, 7);
		expected.set(Calendar.MINUTE, 5);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);

		assertEquals(expected.getTime(), at("07:05").getTodayTime());
	}

	@Test
	public void remindersSortByTimeOfDay() {
		List<AlramSetEntity> entities = new ArrayList<AlramSetEntity>(Arrays.asList(at("20:30"), at("08:00"), at("13:05")));

		// The minutes 1230, 480 and 785 sort to 480, 785 and 1230.
		Collections.sort(entities);

		assertEquals("08:00 13:05 20:30", entities.get(0).getTime() + " " + entities.get(1).getTime() + " " + entities.get(2).getTime());
	}

	private static AlramSetEntity at(String time) {
		AlramSetEntity entity = new AlramSetEntity();
		entity.setTime(time);
		return entity;
	}
}
