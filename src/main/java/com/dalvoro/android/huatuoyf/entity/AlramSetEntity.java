/*
 * Holds one medication reminder: its text, a time of day stored as "HH:mm", and the interval in
 * days with a running day count. The time string is parsed into a minute of the day. That minute
 * both places the reminder on today's date and orders reminders by time of day, so sorting a list
 * puts the earliest reminder first.
 */
package com.dalvoro.android.huatuoyf.entity;

import java.util.Calendar;
import java.util.Date;

/**
 * 用药提醒实体
 *
 */
public class AlramSetEntity implements Comparable<AlramSetEntity> {

	private String id;
	private String name;
	private String content;
	/** 提醒时间 HH:mm */
	private String time;
	/** 间隔天数 */
	private int interval;
	/** 当前间隔日 */
	private int currentInterval;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getCurrentInterval() {
		return currentInterval;
	}

	public void setCurrentInterval(int currentInterval) {
		this.currentInterval = currentInterval;
	}

	/**
	 * 今天的提醒时间
	 * @return today's date at this reminder's time
	 */
	public Date getTodayTime() {
		// Worked example: "07:05" gives minute 425, so the hour is 425/60 = 7 and the minute is
		// 425%60 = 5. The date and zone come from the default Calendar, and seconds and
		// milliseconds are cleared so that equal times give equal Dates. The result may be earlier
		// than now.
		int minuteOfDay = getMinuteOfDay();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
		calendar.set(Calendar.MINUTE, minuteOfDay % 60);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private int getMinuteOfDay() {
		// A null time throws NullPointerException, a string without ':' throws
		// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException. Anything
		// after a second colon is ignored.
		String[] hourMinute = time.split(":");
		return Integer.parseInt(hourMinute[0]) * 60 + Integer.parseInt(hourMinute[1]);
	}

	/**
	 * 按一天中的提醒时间排序
	 */
	@Override
	public int compareTo(AlramSetEntity another) {
		// For valid times the minutes run from 0 to 1439, so the difference cannot overflow. Two
		// reminders at the same time compare as 0.
		return getMinuteOfDay() - another.getMinuteOfDay();
	}

	@Override
	public String toString() {
		return "AlramSetEntity [id=" + id + ", name=" + name + ", content=" + content + ", time=" + time
				+ ", interval=" + interval + ", currentInterval=" + currentInterval + "]";
	}
}
