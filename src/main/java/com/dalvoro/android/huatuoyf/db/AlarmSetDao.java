/*
 * Stores, changes, deletes and reads alarm-setting rows in the AlramSet SQLite table, copying each
 * row's six columns to and from an AlramSetEntity. Each public operation opens a writable database
 * through MyDatabaseHelper, runs one statement and closes it again, so callers never manage the
 * connection themselves. The sqlitedatabase field is reassigned on every open and shared by all
 * methods of one instance. getAll returns rows in the entity's own sort order.
 */
package com.dalvoro.android.huatuoyf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoro.android.huatuoyf.entity.AlramSetEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmSetDao {

	private Context context;
	private MyDatabaseHelper dbhelper;
	private SQLiteDatabase sqlitedatabase;
	/**
	 * Must match the table name created by MyDatabaseHelper's CREATE_AlramSet statement.
	 */
	private final String table_name =  "AlramSet" ;
	
	public AlarmSetDao(Context context)
	{
		this.context = context;
		this.dbhelper = new MyDatabaseHelper(context);
	}

	//打开数据库
	public void opendb()
	{
		this.sqlitedatabase = dbhelper.getWritableDatabase();
	}
	//关闭数据库
	public void closedb()
	{
		// Requires an earlier opendb call, since sqlitedatabase stays null until then.
		if(sqlitedatabase.isOpen())
		{
			sqlitedatabase.close();
		}
	}
	//插入数据方法
	public void insert(AlramSetEntity alramsetentity) 
	{
		ContentValues cv = new ContentValues();
		// The id is the text primary key, so inserting an id that already exists makes
		// SQLiteDatabase.insert return -1 instead of adding a row.
		cv.put("id", alramsetentity.getId());
		cv.put("name", alramsetentity.getName());
		cv.put("content", alramsetentity.getContent());
		cv.put("time", alramsetentity.getTime());
		cv.put("interval", alramsetentity.getInterval());
		cv.put("currentInterval", alramsetentity.getCurrentInterval());
		opendb() ;
		sqlitedatabase.insert(table_name , null, cv);
		closedb();
	}
	
	//编辑方法
	public void update(AlramSetEntity alramsetentity) 
	{
		ContentValues cv = new ContentValues();
		cv.put("name", alramsetentity.getName());
		cv.put("content", alramsetentity.getContent());
		cv.put("time", alramsetentity.getTime());
		cv.put("interval", alramsetentity.getInterval());
		cv.put("currentInterval", alramsetentity.getCurrentInterval());
		opendb() ;
		// The id only selects the row and is not itself changed; if no row has that id, nothing is
		// updated.
		sqlitedatabase.update(table_name , cv," id = ? ", new String[]{alramsetentity.getId()});
		closedb();
	}
	
	//删除方法
	public void delete(String id) 
	{
		opendb();
		sqlitedatabase.delete(table_name, " id = ? ", new String[]{id});
		closedb();
	}
	
	//删除所有方法
	public void deleteAll() 
	{
		opendb();
		// A null where clause removes every row in the table.
		sqlitedatabase.delete(table_name, null, null);
		closedb();
	}
	
	//查询方法
	public AlramSetEntity getById(String id) 
	{
		opendb();
		Cursor cursor = sqlitedatabase.rawQuery("select * from " + table_name + " where id = ?", new String[]{id});
		AlramSetEntity alramsetentity = null ;
		// When no row matches, the method returns null; the id is taken from the argument rather
		// than read back from the cursor.
		if(cursor.moveToFirst())
		{
			alramsetentity = new AlramSetEntity(); 
			alramsetentity.setId(id);
			alramsetentity.setName(cursor.getString(cursor.getColumnIndex("name")));
			alramsetentity.setContent(cursor.getString(cursor.getColumnIndex("content")));
			alramsetentity.setTime(cursor.getString(cursor.getColumnIndex("time")));
			alramsetentity.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
			alramsetentity.setCurrentInterval(cursor.getInt(cursor.getColumnIndex("currentInterval")));
		}
		cursor.close();
		closedb();
		return alramsetentity ;
	}
	
	//查询方法
	public List<AlramSetEntity> getAll() 
	{
		opendb();
		Cursor cursor = sqlitedatabase.rawQuery("select * from " + table_name , null);
		List<AlramSetEntity> alarmsetentities = new ArrayList<AlramSetEntity>();
		
		// The cursor starts before the first row, so moveToNext visits each row once, and an empty
		// table gives an empty list.
		while(cursor.moveToNext())
		{
			AlramSetEntity alramsetentity = new AlramSetEntity(); 
			alramsetentity.setId(cursor.getString(cursor.getColumnIndex("id")));
			alramsetentity.setName(cursor.getString(cursor.getColumnIndex("name")));
			alramsetentity.setContent(cursor.getString(cursor.getColumnIndex("content")));
			alramsetentity.setTime(cursor.getString(cursor.getColumnIndex("time")));
			alramsetentity.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
			alramsetentity.setCurrentInterval(cursor.getInt(cursor.getColumnIndex("currentInterval")));
			alarmsetentities.add(alramsetentity);
		}
		cursor.close();
		closedb();
		// Sorting needs AlramSetEntity to implement Comparable, and its compareTo decides the
		// order.
		Collections.sort(alarmsetentities); 
		return alarmsetentities ;
	}
}
