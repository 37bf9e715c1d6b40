/*
 * Turns reminder changes from outside into rows stored through AlarmSetDao, then asks the alarm
 * service to reschedule. SetAlramTime parses one key=value query string to insert or delete a
 * single reminder, while ResetDrugTip downloads a member's whole reminder list as JSON and
 * replaces the stored rows with it. Both run on a new background thread and end with
 * startAlarmService, whose data-change broadcast makes AlarmService recompute the next alarm.
 */
package com.dalvoro.android.huatuoyf.alarm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalvoro.android.huatuoyf.db.AlarmSetDao;
import com.dalvoro.android.huatuoyf.entity.AlramSetEntity;
import com.dalvoro.android.huatuoyf.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台触发服务
 *
 */
public class AlarmSetIntro {
	
	/**
	 * Built once in the constructor and shared by both worker threads.
	 */
	private AlarmSetDao asDao;
	private Activity activity;
	/**
	 * The {memberid} placeholder is replaced verbatim, without URL encoding.
	 */
	private String DrugTipUrl = "https://m.pharmacy.example/drugtip.aspx?memberid={memberid}";
	
	public AlarmSetIntro(Activity activity) {
		this.activity = activity;
		asDao = new AlarmSetDao(activity);
	}
	
	/**
	 * 根据查询字符串执行相应的数据库动作
	 * @param queryString
	 */
	public void SetAlramTime(final String queryString) {

		Log.d("rowan", "传入提醒设置方法的查询字符串： " + queryString);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
									
				// E.g. "id=7&name=A%20B&interval=2&type=0" yields an entity with id 7, name "A B"
				// and interval 2, inserted as new.
				String[] keyValueArray = queryString.split("&");
				
				String type = "0";
				AlramSetEntity entity = new AlramSetEntity();
				
				for (String s : keyValueArray) {
					
					String[] keyValue = s.split("=");
					
					// Pairs without exactly one '=' are ignored; "a=" splits into one piece,
					// because trailing empty strings are dropped, so an empty value is ignored
					// too.
					if(keyValue.length == 2) {
						
						// A repeated key overwrites the earlier value, so the last one wins.
						if("id".equals(keyValue[0])) {
							entity.setId(keyValue[1]);
						} else if("name".equals(keyValue[0])){
							try {
								// Decoding turns %xx and '+' back into characters; if it fails,
								// the field stays unset.
								entity.setName(URLDecoder.decode(keyValue[1], "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if("time".equals(keyValue[0])) {
							entity.setTime(keyValue[1]);
						} else if("interval".equals(keyValue[0])) {
							entity.setInterval(Integer.parseInt(keyValue[1]));
						} else if("content".equals(keyValue[0])) {
							try {
								entity.setContent(URLDecoder.decode(keyValue[1], "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if("type".equals(keyValue[0])) {
							type = keyValue[1];
						}
						
					}
					
				}
				
				Log.d("rowan", "解析到的实体 : " + entity.toString());
				
				// A missing type keeps "0", an insert; types other than "0" and "1" leave the
				// table unchanged but still broadcast.
				if("0".equals(type)) {

					//新增
					if (!TextUtils.isEmpty(entity.getId())) {
						
						//当日间隔日默认为0
						entity.setCurrentInterval(0);
						// New rows start their day counter at 0, so the first alert comes after
						// the full interval of firings.
						asDao.insert(entity);
					}
					
				} else if ("1".equals(type)) {
					
					//删除
					asDao.delete(entity.getId());
				}
				
				// Broadcasts after every parse, whatever the table action.
				startAlarmService();
				
			}
		}).start();
		
	}
	
	/**
	 * 重新设置所有用药提醒
	 * @param memberid
	 */
	public void ResetDrugTip(final String memberid) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {				

				Log.d("rowan", "用药题型设置调用  memberid=" + memberid);
				
				//获取json字符串
				String jsonUrl = DrugTipUrl.replace("{memberid}", memberid);
				Log.d("rowan", "请求json的URL= " + jsonUrl);
				String drugJsonStr = HttpUtils.doGet(jsonUrl);
				
				// An empty, failed or unreadable response keeps the stored reminders; they are only
				// replaced once the whole list has been read.
				if (!TextUtils.isEmpty(drugJsonStr)) {

					//解析json字符串
					JSONArray jsonArray;
					// Entities are collected in full before any stored row is touched.
					List<AlramSetEntity> entities = new ArrayList<AlramSetEntity>();
					try {
						jsonArray = new JSONArray(drugJsonStr);

						//遍历循环生成提醒实体
						for (int i = 0; i < jsonArray.length(); i++) {
							
							JSONObject jsonobject = jsonArray.getJSONObject(i);
							
						    //intervalday : "1", //间隔时间   
						    //usetime : "11:00", //用药时间
						    //drugname : "百乐眠", //药品名称
						    //drugdose: "30ml/0.5粒", //用药剂量 
							
							AlramSetEntity entity = new AlramSetEntity();
							// A field that stays null appears as the text "null" in the content
							// sentence.
							String drugdose = null;
							String drugname = null;
							String usetime = null;
							
							// isNull is true both for an absent key and for a JSON null.
							if(!jsonobject.isNull("drugdose"))
								drugdose = URLDecoder.decode(jsonobject.getString("drugdose"), "UTF-8");
							
							if (!jsonobject.isNull("drugname")) {
								drugname = URLDecoder.decode(jsonobject.getString("drugname"), "UTF-8");
								entity.setName(drugname);
							}
							
							if (!jsonobject.isNull("intervalday")) {
								// getInt also accepts numeric strings such as "1".
								int intervalday = jsonobject.getInt("intervalday");
								entity.setInterval(intervalday);
							}
							
							if (!jsonobject.isNull("usetime")) {
								usetime = jsonobject.getString("usetime");
								entity.setTime(usetime);
							}
							
							//ID使用随机生成
							UUID uuid = UUID.randomUUID();
							// Each reset gives every reminder a new random id, so ids from earlier
							// syncs no longer match.
							entity.setId(uuid.toString());
							
							//生成提醒的通知内容
							//"根据您设定的用药提醒，" + 用药时间 + "应该服用药物" + 药品名称 + "，用量为" + 用药剂量,
							entity.setContent("根据您设定的用药提醒，" + usetime + "应该服用药物" + drugname + "，用量为" + drugdose);
							
							//当日间隔日默认为0
							entity.setCurrentInterval(0);
							
							entities.add(entity);
							
						}
						
						//清空原有数据
						asDao.deleteAll();
						// Inserted only after deleteAll, so the table ends up matching the
						// downloaded list.
						for (AlramSetEntity entity : entities) {
							asDao.insert(entity);
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					 
				    
				}
				
				// Runs even when nothing was replaced, so the service reschedules from the rows
				// that remain.
				startAlarmService();
				
			}
		}).start();
		
		
	}
	
	/**
	 * Sends an explicit broadcast to AlarmReceiver with the data-change code; the receiver then
	 * starts AlarmService, which reschedules.
	 */
	public void startAlarmService() {
		//发送广播如果有新增和删除需要通知的实体，如果只是update ，不用发
		Intent intent = new Intent(activity, AlarmReceiver.class);
		intent.putExtra(Constant.AlarmSetIntent, Constant.BroadcastIntent.DataChange);
		activity.sendBroadcast(intent);
	}
}
