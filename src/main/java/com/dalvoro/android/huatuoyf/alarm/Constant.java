/*
 * Holds the intent extra keys and the two request codes shared by the receiver, the service and
 * the reminder setup code.
 */
package com.dalvoro.android.huatuoyf.alarm;

/**
 * 常量
 *
 */
public class Constant {
	
	/**
	 * Intent 的Action标识
	 * 1: http请求行为触发
	 * 2: service服务触发
	 */
	public static String AlarmSetIntent = "AlarmSetIntent";
	public static String AlarmSetId = "AlarmSetId";

	public class BroadcastIntent {
		public static final int DataChange = 1;
		public static final int Notify = 2;
	}
}
