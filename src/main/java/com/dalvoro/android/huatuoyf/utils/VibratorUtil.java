/*
 * Plays a vibration pattern through the system Vibrator, either once or repeating from the start.
 */
package com.dalvoro.android.huatuoyf.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	/**
	 * 按节奏震动
	 * @param pattern 停止、震动交替的毫秒数
	 * @param isRepeat 是否重复整个节奏
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of 0 loops back to the first entry of the pattern; -1 plays it once.
		vibrator.vibrate(pattern, isRepeat ? 0 : -1);
	}
}
