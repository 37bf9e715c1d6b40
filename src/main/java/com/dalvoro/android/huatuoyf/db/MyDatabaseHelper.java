/*
 * Defines the "ht" SQLite database at version 1 with a single AlramSet table whose text id is the
 * primary key. onCreate runs the table DDL only when the database is first created. onUpgrade is
 * empty, so raising DATABASE_VERSION would not change the schema.
 */
package com.dalvoro.android.huatuoyf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {  
 
    /**
     * Column names here must match the ones AlarmSetDao reads and writes.
     */
    public static final String CREATE_AlramSet = "create table AlramSet ("  
    		+ "id text primary key, " 
            + "name text, " 
            + "content text, " 
            + "time text, " 
            + "interval integer," 
             + "currentInterval integer)"; 
    private static final String DATABASE_NAME = "ht";  
    private static final int DATABASE_VERSION = 1;  
     
    public MyDatabaseHelper(Context context) {  
        super(context, DATABASE_NAME, null, DATABASE_VERSION);  
    }  
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_AlramSet);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}  
	
	
}
