/*
 * Keeps one pending wake-up alarm aimed at the next stored reminder and handles that alarm when it
 * fires. Each start request runs on a new worker thread: a data-change request only reschedules,
 * while a fired-alarm request advances the reminder's day counter, may alert the user, saves the
 * entity and then reschedules. Each alarm it sets targets AlarmReceiver, which starts this service
 * again, so one firing leads to the next. The notice, vibration and sound happen on the worker
 * thread, while the dialog is posted to the main thread through the handler made in
 * onStartCommand.
 */
package com.dalvoro.android.huatuoyf.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.dalvoro.android.huatuoyf.MainActivity;
import com.dalvoro.android.huatuoyf.R;
import com.dalvoro.android.huatuoyf.db.AlarmSetDao;
import com.dalvoro.android.huatuoyf.entity.AlramSetEntity;
import com.dalvoro.android.huatuoyf.utils.VibratorUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class AlarmService extends Service {

	/**
	 * Created afresh inside each worker run; scheduleAlarmEvent reads it, so it must be set before
	 * scheduling.
	 */
	private AlarmSetDao asDao;
	/**
	 * Replaced on every start request; because it is built in onStartCommand, which runs on the
	 * main thread, anything posted to it runs there too.
	 */
	private Handler mHandler;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only ever started.
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.d("rowan", "接收到设置闹钟的服务");
		mHandler = new Handler();
		
		// Database access and scheduling stay off the main thread; the intent is final so this
		// thread can read it.
		new Thread(new Runnable() {

			@Override
			public void run() {

				asDao = new AlarmSetDao(AlarmService.this);
				
				// Intent code 1 reschedules after a data change; code 2 is a fired alarm that may
				// notify and then reschedules. A sticky restart brings no intent and does nothing.
				int intentNum = intent == null ? 0 : intent.getIntExtra(Constant.AlarmSetIntent, 0);
				
				switch (intentNum) {
				case Constant.BroadcastIntent.DataChange:
					Log.d("rowan", "服务内操作类型 : " + intentNum + "(由用户操作触发)");
					scheduleAlarmEvent(AlarmService.this);
					break;
				case Constant.BroadcastIntent.Notify:
					Log.d("rowan", "服务内操作类型 : " + intentNum + "(由闹钟服务触发)");

					Log.d("rowan", "line: 63  进入闹钟通知逻辑");
					String alarmSetId = intent.getStringExtra(Constant.AlarmSetId);
					Log.d("rowan", "马上要通知的实体id = " + alarmSetId);
					
					// When no row comes back, the counter and alerts are skipped, but the next
					// alarm is still scheduled below.
					AlramSetEntity entity = asDao.getById(alarmSetId);
					
					if(entity != null) {
						
						Log.d("rowan", "马上要通知的实体  " + entity.toString());
						//服务判断当天的间隔天，如果间隔日不对，那么不通知
						int currentInterval;
						
						//间隔日加1
						currentInterval = entity.getCurrentInterval() + 1;
						
						Log.d("rowan", "要求的间隔日 : " + entity.getInterval());
						Log.d("rowan", "当日间隔日 : " + currentInterval);
						
						// The counter counts firings up to the interval, e.g. interval 3 with a
						// stored 0 gives 1, then 2, then 3, which alerts and stores 0 again;
						// interval 1 alerts on every firing, and an interval of 0 or less never
						// matches.
						if (currentInterval == entity.getInterval()) {
							//处理通知提醒
							sendNotify(AlarmService.this, entity);
							
							//如果上面step1判断匹配的话，把当前间隔日置为0
							currentInterval = 0;
						}
						
						//更新实体信息
						entity.setCurrentInterval(currentInterval);
						// Saving the counter lets the next firing continue the count.
						asDao.update(entity);
					}
										
					//设置下次的闹钟
					scheduleAlarmEvent(AlarmService.this);
							
					break;
				}			
				
			}
		}).start();
		
		// Returns at once; the work goes on in the thread started above.
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * Walks the stored entities in the order getAll returns them and sets the alarm for the first
	 * whose getTodayTime is later than now. If none is later, it schedules the first entity's
	 * today time plus one day; an empty table cancels the pending alarm. Example: entities at
	 * 08:00 and 20:00, now 21:00: neither qualifies, so 08:00 tomorrow of the first listed entity
	 * is set.
	 */
	private void scheduleAlarmEvent(Context context) {
			
		Log.d("rowan", "line : 99 进入规划方法----");
		
		Date now = new Date();
		List<AlramSetEntity> entities = asDao.getAll();
		
		Log.d("rowan", "line : 104  打印数据库中所有的实体----");
		for (AlramSetEntity alramSetEntity : entities) {
			Log.d("rowan", "\n" + alramSetEntity.toString());
		}
		
		AlramSetEntity entity;
		if(entities != null && entities.size() > 0) {
			
			//判断今天有没有需要提醒的
			boolean isSetTomorrwo = true;
			for (Iterator iterator = entities.iterator(); iterator.hasNext();) {

				entity = (AlramSetEntity) iterator.next();
				Date todayTime = entity.getTodayTime();

				// Strictly later only: a time equal to now counts as past.
				if (todayTime.compareTo(now) > 0) {
					
					Log.d("rowan", "line : 123  今天有提醒任务，时间：" + todayTime.toLocaleString());
					setNextAlarm(context, todayTime.getTime(), entity);
					isSetTomorrwo = false;
					break;
				}
			}
			
			if(isSetTomorrwo) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(entities.get(0).getTodayTime());
				// Adding to DAY_OF_MONTH rolls over month and year ends, e.g. 31 January becomes 1
				// February.
				gc.add(Calendar.DAY_OF_MONTH, 1); //明天
				
				Log.d("rowan", "line : 140  明天有提醒任务，时间：" + gc.getTime().toLocaleString());
				setNextAlarm(context, gc.getTimeInMillis(), entities.get(0));
			}
			
			
			
			
		} else {
			//数据库已经空了， 表示当前已经没有需要规划的闹钟了
			//取消闹钟
			Log.d("rowan", "line : 150  数据库没有实体了----");
			cancelAlarm(context);
		}
	}



	/**
	 * 设置闹钟动作
	 * @param context
	 * @param timeStamp 闹钟触发时间进行
	 * @param entity
	 */
	private void setNextAlarm(Context context, long timeStamp, AlramSetEntity entity) {
		
		Intent i = new Intent(context, AlarmReceiver.class);
		i.putExtra(Constant.AlarmSetIntent, Constant.BroadcastIntent.Notify);
		
		Log.d("rowan", "闹钟服务设置时的提醒实体  " + entity.toString());
		
		i.putExtra(Constant.AlarmSetId, entity.getId());
		
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast to
		// AlarmReceiver, so only one reminder alarm is pending at a time.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when it fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, timeStamp, pi);
		
	}
	
	/**
	 * 取消闹钟动作
	 * 
	 * @param context
	 */
	private void cancelAlarm(Context context) {
		// Extras take no part in PendingIntent matching, so this bare intent with the same
		// receiver and request code 0 matches the alarm set in setNextAlarm.
		Intent i = new Intent(context, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pi);
		Log.d("rowan", "闹钟服务取消完毕");
	}
	



	
	/**
	 * Alerts the user four ways for one reminder: a status-bar notice opening MainActivity,
	 * vibration, the default notification sound and a modal dialog; a null entity gets fixed text.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void sendNotify(final Context context, final AlramSetEntity entity) {
		Log.d("rowan", "ringing...");
		

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.ic_launcher, "示例药店提醒您：该吃药了", System.currentTimeMillis());
        
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // Tapping the notice opens MainActivity; it is posted under the fixed id 1, so a new
        // reminder replaces one still shown.
        PendingIntent pi = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (entity == null) {
        	notification.setLatestEventInfo(context, "示例药店提醒您", "该吃药了", pi);
		} else {
			notification.setLatestEventInfo(context, entity.getName(), entity.getContent(), pi);
		}

        
        // Send the notification.
        notificationManager.notify(1, notification);
        
        //0(Delay before vibration start),
        //400(Vibration duration), 100(Delay duration),
		//400(Vibration duration), 100(Delay duration),
		//400(Vibration duration), 100(Delay duration),
		//400(Vibration duration)
		VibratorUtil.Vibrate(context, new long[]{0, 400, 100, 400, 100, 400, 100, 400}, false);
		
		Uri voice = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), voice);
		// Plays the default notification sound once.
		r.play();
		
		//弹出确认框
		mHandler.post(new Runnable() {
			// Runs on the main thread through mHandler, because the worker thread has no Looper
			// for building a dialog.
			public void run() {
				
		        final Builder builder = new AlertDialog.Builder(context);
		        builder.setTitle("示例药店");
		        
		        if (entity == null) {
		        	builder.setMessage("吃药吧。");
				} else {
					builder.setMessage(entity.getContent());
				}
		        
		        
		        builder.setPositiveButton("知道啦", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                //关闭AlertDialog
		                dialog.dismiss();
		            }
		        });
		        // With cancelling off, back and outside taps leave it open; only the button closes
		        // it.
		        builder.setCancelable(false);
		        
		        final AlertDialog dialog = builder.create();
		        
		        // 从服务中弹出，需要系统级窗口类型
		        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		        
		        //触发对话框
		        dialog.show();
			}
		});
	
	}

}
