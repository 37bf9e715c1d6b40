/*
 * Relays each broadcast to AlarmService as a start request, copying the request code and, for a
 * fired alarm, the reminder id; any other code still starts the service, only without extras.
 */
package com.dalvoro.android.huatuoyf.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// A broadcast without the extra reads as code 0.
		int intentNum = intent.getIntExtra(Constant.AlarmSetIntent, 0);
		
		Intent i = new Intent(context, AlarmService.class);
		
		if(intentNum == Constant.BroadcastIntent.DataChange) {//用户设置
			
			i.putExtra(Constant.AlarmSetIntent, intentNum);
					
		} else if (intentNum == Constant.BroadcastIntent.Notify) { //闹钟服务
			
			String alarmSetId = intent.getStringExtra(Constant.AlarmSetId);
			
			i.putExtra(Constant.AlarmSetIntent, intentNum);
			i.putExtra(Constant.AlarmSetId, alarmSetId);
			
		}
		
		
		context.startService(i);

	}

}
