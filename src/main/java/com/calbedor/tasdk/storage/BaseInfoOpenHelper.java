/*
 * Creates and migrates the SDK's SQLite file through Android's SQLiteOpenHelper and hands out one
 * shared instance. On a new file, onCreate builds LocalDate with a seeded counter row, plus the
 * three record tables. On an existing file, onUpgrade replays each schema step from the stored
 * version up to the requested one. BaseInfoDao gets the instance through getInstance and performs
 * all reads and writes.
 */
package com.calbedor.tasdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class BaseInfoOpenHelper extends SQLiteOpenHelper {
	private static BaseInfoOpenHelper mInstance;
	
	private BaseInfoOpenHelper(Context context,int version) {
		super(context, "TASDKBASE.db", null, version);
	}
	/**
	 * Only the first call's context and version take effect. A later call with a higher version
	 * gets the existing instance and triggers no upgrade.
	 */
	public static BaseInfoOpenHelper getInstance(Context context,int version) {
		if (mInstance == null) {
			mInstance = new BaseInfoOpenHelper(context,version);
		}
		return mInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table LocalDate (appOpenIndex varchar(20),uuid varchar(60),loadIndex varchar(20),"
				+ "id integer primary key AUTOINCREMENT)");
		// Seeding right after LocalDate is created gives the DAO's counter methods one row to read
		// and update.
		insertFirstDate(db);
		db.execSQL("create table TADate (ak varchar(60),uid varchar(30),channel varchar(20),refer varchar(20),view varchar(20),"
				+ "title varchar(30),docID varchar(30),vt varchar(8),lat varchar(20),lng varchar(20),"
				+ "mpId varchar(20),vs varchar(60),os varchar(8),ov varchar(12),"
				+ "UUID varchar(40),sv varchar(20),sh varchar(8),sw varchar(8),"
				+ "lang varchar(8),country varchar(20),av varchar(20),an varchar(20),"
				+ "jb varchar(2),tz varchar(20),dm varchar(20),carrier varchar(8),"
				+ "ip varchar(16),nt varchar(8),bid varchar(30),dur varchar(20),"
				+ "id integer primary key AUTOINCREMENT)");
		db.execSQL("create table CustomEventData (e_key varchar(20),"
				+ "e_type varchar(20),"
				+ "e_value varchar(40),"
				+ "e_item varchar(20),"
				+ "e_itn varchar(20),"
				+ "e_itt varchar(20),"
				+ "e_no varchar(12),"
				+ "e_dur varchar(12),"
				+ "e_vt varchar(12),"
				+ "vs varchar(60),"
				+ "mpId varchar(20),"
				+ "vt varchar(8),"
				+ "id integer primary key AUTOINCREMENT)");
		db.execSQL("create table PageCustomEventData (i_itn varchar(20),"
				+ "i_item varchar(20),"
				+ "i_key varchar(40),"
				+ "i_value varchar(20),"
				+ "mpId varchar(20),"
				+ "vt varchar(8),"
				+ "vs varchar(60),"
				+ "id integer primary key AUTOINCREMENT)");
		
	}

	private void insertFirstDate(SQLiteDatabase db) {
		// A random UUID is generated only when the database is first created, never during an
		// upgrade.
		String uuid = UUID.randomUUID().toString();
		ContentValues values = new ContentValues();
		values.put("appOpenIndex", 0+"");
		values.put("loadIndex", 0+"");
		values.put("uuid", uuid);
		db.insert("LocalDate", null, values);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// apply each intermediate version step in turn
		for (int i = oldVersion; i < newVersion; i++) {
			// i + 1 is the version being reached. Example: going from 1 to 4 runs cases 2, 3 and 4
			// in that order, while 2 to 3 runs only case 3. A target with no case, such as 5,
			// changes nothing.
			switch(i + 1){
				// Cases 2 and 3 add e_* columns to TADate that onCreate's TADate lacks, so
				// upgraded and fresh files differ there. BaseInfoDao reads and writes no e_*
				// column of TADate.
				case 2:db.execSQL("alter table TADate add ak varchar(60)");	
					db.execSQL("alter table TADate add e_key varchar(20)");	
					db.execSQL("alter table TADate add e_type varchar(20)");
					db.execSQL("alter table TADate add e_value varchar(40)");	
					db.execSQL("alter table TADate add e_item varchar(20)");	
					db.execSQL("alter table TADate add e_itn varchar(20)");
					db.execSQL("alter table TADate add e_itt varchar(20)");	
					db.execSQL("alter table TADate add bid varchar(30)");	
					// loadIndex is added and then set to "0" on every existing row, so
					// getloadIndex finds the same starting value as on a new file.
					db.execSQL("alter table LocalDate add loadIndex varchar(20)");
					ContentValues values = new ContentValues();
					values.put("loadIndex", 0+"");
					db.update("LocalDate", values, null, null);
					break;
				case 3: db.execSQL("alter table TADate add e_no varchar(12)");	
					db.execSQL("alter table TADate add dur varchar(20)");	
					db.execSQL("alter table TADate add e_dur varchar(12)");		
					db.execSQL("alter table TADate add e_vt varchar(12)");	
					break;
				// Both custom-event tables use the same definitions as in onCreate, so fresh and
				// upgraded files agree on them.
				case 4: db.execSQL("create table CustomEventData (e_key varchar(20),"
						+ "e_type varchar(20),"
						+ "e_value varchar(40),"
						+ "e_item varchar(20),"
						+ "e_itn varchar(20),"
						+ "e_itt varchar(20),"
						+ "e_no varchar(12),"
						+ "e_dur varchar(12),"
						+ "e_vt varchar(12),"
						+ "vs varchar(60),"
						+ "mpId varchar(20),"
						+ "vt varchar(8),"
						+ "id integer primary key AUTOINCREMENT)");
					db.execSQL("create table PageCustomEventData (i_itn varchar(20),"
							+ "i_item varchar(20),"
							+ "i_key varchar(40),"
							+ "i_value varchar(20),"
							+ "mpId varchar(20),"
							+ "vt varchar(8),"
							+ "vs varchar(60),"
							+ "id integer primary key AUTOINCREMENT)");
					break;
			}
			
		}
		
	}

}
