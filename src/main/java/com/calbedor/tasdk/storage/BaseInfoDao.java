/*
 * Persists the SDK's analytics records in a SQLite file reached through the shared
 * BaseInfoOpenHelper. A single-row LocalDate table holds two text counters, and the three record
 * tables (TADate, CustomEventData and PageCustomEventData) each get an add, a find and a
 * remove-by-id method. Incoming records arrive as List<Object> and are cast to Base,
 * CustomEventBase or PageCustomEventBase. Their fields are then copied to same-named columns,
 * except that the pv property goes to the vs column. Every data method takes its handle from
 * getWritableDB or getReadableDB and closes it before returning, so the next call reopens it. The
 * find methods return at most ten rows in id order, and the remove methods delete by those same
 * ids.
 */
package com.calbedor.tasdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.entity.CustomEventBase;
import com.calbedor.tasdk.entity.PageCustomEventBase;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoDao {
	private SQLiteDatabase wdb;//写数据库
	private SQLiteDatabase rdb;//读数据库
	/**
	 * Process-wide singleton, also used as the monitor by both handle accessors.
	 */
	private BaseInfoOpenHelper helper;
	
	/**
	 * Opens both handles at once, so constructing the DAO creates or upgrades the database file on
	 * the calling thread. The version only counts if this is the first helper created in the
	 * process.
	 */
	public BaseInfoDao(Context context,int version){
		helper = BaseInfoOpenHelper.getInstance(context, version);
		wdb = helper.getWritableDatabase();
		rdb = helper.getReadableDatabase();
	}
	
	public SQLiteDatabase getWritableDB(){
		// Reopening on demand is needed because every DAO method closes the handle it used.
		synchronized (helper) {
			if (!wdb.isOpen()) {
				wdb = helper.getWritableDatabase();
			}
			return wdb;
		}
	}
	public SQLiteDatabase getReadableDB(){
		synchronized (helper) {
			if (!rdb.isOpen()) {
				rdb = helper.getReadableDatabase();
			}
			return rdb;
		}
	}
	public void updateIndex(){		
		// getIndex runs first and closes its own read handle. The stored text must parse as an
		// int, or NumberFormatException is thrown before anything is written. Example: stored "4"
		// is written back as "5".
		int curIndex = Integer.parseInt(getIndex());
		wdb = getWritableDB();
		ContentValues values = new ContentValues();
		values.put("appOpenIndex", curIndex+1+"");
		// A null where clause updates every LocalDate row, and onCreate seeds exactly one.
		wdb.update("LocalDate", values, null,null);
		wdb.close();
	}
	
	public String getIndex(){
		String index = "0";
		rdb = getReadableDB();
		Cursor cursor = rdb.query("LocalDate", null, null, null, null, null, null);
		// Reads all rows, so with several rows the last one's value wins. With no rows the default
		// "0" is returned.
		while(cursor.moveToNext()){
			index = cursor.getString(cursor.getColumnIndex("appOpenIndex"));
		}
		cursor.close();
		rdb.close();
		return index;
	}
	
	public void updateLoadIndex(int loadindex){
		wdb = getWritableDB();
		ContentValues values = new ContentValues();
		// Stored as text to match the varchar column, and getloadIndex returns it as a String.
		values.put("loadIndex", loadindex+"");
		wdb.update("LocalDate", values, null,null);
		wdb.close();
	}
	
	public String getloadIndex(){
		String loadIndex = "0";
		rdb = getReadableDB();
		Cursor cursor = rdb.query("LocalDate", null, null, null, null, null, null);
		while(cursor.moveToNext()){
			loadIndex = cursor.getString(cursor.getColumnIndex("loadIndex"));
		}
		cursor.close();
		rdb.close();
		return loadIndex;
	}
	public void addBase(List<Object> base){
		wdb = getWritableDB();
		for (int i = 0; i < base.size(); i++) {
			// A non-Base element throws ClassCastException, and rows already inserted stay because
			// no transaction wraps the loop.
			Base  tbase = (Base) base.get(i);
			ContentValues values = new ContentValues();
			values.put("uid", tbase.getUid());
			values.put("channel", tbase.getChannel());
			values.put("refer", tbase.getRefer());
			values.put("view", tbase.getView());
			values.put("title", tbase.getTitle());
			values.put("docID", tbase.getDocID());
			values.put("vt", tbase.getVt());
			// A null or empty latitude or longitude is stored as the empty string, so this path
			// never writes NULL into lat or lng.
			if(tbase.getLat()!= null&& !tbase.getLat().equals("")){
				values.put("lat", tbase.getLat());
			}else{
				values.put("lat", "");
			}
			if(tbase.getLng()!=null&&!tbase.getLng().equals("")){
				values.put("lng", tbase.getLng());
			}else{
				values.put("lng", "");
			}
			values.put("mpId", tbase.getMpId());
			// The pv property lives in the vs column, and findBaseData maps it back with setPv.
			values.put("vs", tbase.getPv());
			values.put("os", tbase.getOs());
			values.put("ov", tbase.getOv());
			values.put("UUID", tbase.getUUID());
			values.put("sv", tbase.getSv());
			values.put("sh", tbase.getSh());
			values.put("sw", tbase.getSw());
			values.put("lang", tbase.getLang());
			values.put("country", tbase.getCountry());
			values.put("av", tbase.getAv());
			values.put("an", tbase.getAn());
			values.put("jb", tbase.getJb());
			values.put("tz", tbase.getTz());
			values.put("dm", tbase.getDm());
			values.put("carrier", tbase.getCarrier());
			values.put("ip", tbase.getIp());
			values.put("nt", tbase.getNt());		
			values.put("ak", tbase.getAk());
			values.put("bid", tbase.getBid());
			values.put("dur", tbase.getDur());
			wdb.insert("TADate", null, values);
		}
		wdb.close();
	}
	
	/**
	 * Callback that each remove method calls once with "ok" after its delete loop.
	 */
	public interface onDeleteDataListener{
		public void onComplet(String result);
	}
	
	public void removeTaById(int[] ids,onDeleteDataListener listener){
		wdb = getWritableDB();
		for (int j = 0; j < ids.length; j++) {
			// Runs one DELETE per id. An id that matches no row removes nothing and raises no
			// error.
			wdb.delete("TADate", "id = ?", new String[]{""+ids[j]});				
		}
		// Reports "ok" whatever rows were actually deleted, and does so before the handle is
		// closed. A null listener throws only after the deletes have run.
		listener.onComplet("ok");
		wdb.close();
	}
	
	public List<Object> findBaseData(){
		List<Object> lists = new ArrayList<Object>();
		
		rdb = getReadableDB();
		
		// Ordering by the autoincrement id returns the oldest records first.
		Cursor cursor = rdb.query("TADate", null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			Base base = new Base();
			base.setId(cursor.getInt(cursor.getColumnIndex("id")));
			base.setAk(cursor.getString(cursor.getColumnIndex("ak")));
			base.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			base.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
			base.setRefer(cursor.getString(cursor.getColumnIndex("refer")));
			base.setView(cursor.getString(cursor.getColumnIndex("view")));
			base.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			base.setDocID(cursor.getString(cursor.getColumnIndex("docID")));
			base.setVt(cursor.getString(cursor.getColumnIndex("vt")));
			base.setLat(cursor.getString(cursor.getColumnIndex("lat")));
			base.setLng(cursor.getString(cursor.getColumnIndex("lng")));
			base.setMpId(cursor.getString(cursor.getColumnIndex("mpId")));
			base.setPv(cursor.getString(cursor.getColumnIndex("vs")));
			base.setOs(cursor.getString(cursor.getColumnIndex("os")));
			base.setOv(cursor.getString(cursor.getColumnIndex("ov")));
			base.setUUID(cursor.getString(cursor.getColumnIndex("UUID")));
			base.setSv(cursor.getString(cursor.getColumnIndex("sv")));
			base.setSh(cursor.getString(cursor.getColumnIndex("sh")));
			base.setSw(cursor.getString(cursor.getColumnIndex("sw")));
			base.setLang(cursor.getString(cursor.getColumnIndex("lang")));
			base.setCountry(cursor.getString(cursor.getColumnIndex("country")));
			base.setAv(cursor.getString(cursor.getColumnIndex("av")));
			base.setAn(cursor.getString(cursor.getColumnIndex("an")));
			base.setJb(cursor.getString(cursor.getColumnIndex("jb")));
			base.setTz(cursor.getString(cursor.getColumnIndex("tz")));
			base.setDm(cursor.getString(cursor.getColumnIndex("dm")));
			base.setCarrier(cursor.getString(cursor.getColumnIndex("carrier")));
			base.setIp(cursor.getString(cursor.getColumnIndex("ip")));
			base.setNt(cursor.getString(cursor.getColumnIndex("nt")));
			base.setBid(cursor.getString(cursor.getColumnIndex("bid")));
			base.setDur(cursor.getString(cursor.getColumnIndex("dur")));
			
			// Caps the result at ten. Later rows are still built and then discarded, so the cursor
			// is read to the end. Example: with 25 stored rows, the 10 with the lowest ids come
			// back.
			if(lists.size()<10){
				lists.add(base);
			}
		}
		cursor.close();
		rdb.close();
		return lists;
	}
	
	public void addCustomBase(List<Object> base){
		wdb = getWritableDB();
		for (int i = 0; i < base.size(); i++) {
			// Same cast rule as addBase: a wrong element type throws midway and leaves earlier
			// inserts in place.
			CustomEventBase  tbase = (CustomEventBase) base.get(i);
			ContentValues values = new ContentValues();
			values.put("e_key", tbase.getE_key());
			values.put("e_type", tbase.getE_type());
			values.put("e_value", tbase.getE_value());
			values.put("e_item", tbase.getE_item());
			values.put("e_itn", tbase.getE_itn());
			values.put("e_itt", tbase.getE_itt());
			values.put("e_no", tbase.getE_no());
			values.put("e_dur", tbase.getE_dur());
			values.put("e_vt", tbase.getE_vt());
			
			values.put("vs", tbase.getPv());
			values.put("mpId", tbase.getMpId());
			values.put("vt", tbase.getVt());
			wdb.insert("CustomEventData", null, values);
		}
		wdb.close();
	}
	public void removeCustomEventById(int[] ids,onDeleteDataListener listener){
		wdb = getWritableDB();
		for (int j = 0; j < ids.length; j++) {
			wdb.delete("CustomEventData", "id = ?", new String[]{""+ids[j]});				
		}
		// Same unconditional "ok" as removeTaById.
		listener.onComplet("ok");
		wdb.close();
	}
	public List<Object> findCustomBaseData(){
		List<Object> lists = new ArrayList<Object>();
		
		rdb = getReadableDB();
		
		Cursor cursor = rdb.query("CustomEventData", null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			CustomEventBase base = new CustomEventBase();
			base.setId(cursor.getInt(cursor.getColumnIndex("id")));
			base.setE_type(cursor.getString(cursor.getColumnIndex("e_type")));
			base.setE_key(cursor.getString(cursor.getColumnIndex("e_key")));
			base.setE_value(cursor.getString(cursor.getColumnIndex("e_value")));
			base.setE_item(cursor.getString(cursor.getColumnIndex("e_item")));
			base.setE_itn(cursor.getString(cursor.getColumnIndex("e_itn")));
			base.setE_itt(cursor.getString(cursor.getColumnIndex("e_itt")));
			base.setE_no(cursor.getString(cursor.getColumnIndex("e_no")));
			base.setE_dur(cursor.getString(cursor.getColumnIndex("e_dur")));
			base.setE_vt(cursor.getString(cursor.getColumnIndex("e_vt")));
			base.setPv(cursor.getString(cursor.getColumnIndex("vs")));
			base.setMpId(cursor.getString(cursor.getColumnIndex("mpId")));
			base.setVt(cursor.getString(cursor.getColumnIndex("vt")));
			base.setId(cursor.getInt(cursor.getColumnIndex("id")));
			// Same ten-row, oldest-first cap as findBaseData.
			if(lists.size()<10){
				lists.add(base);
			}
		}
		cursor.close();
		rdb.close();
		return lists;
	}
	
	public void addPageCustomBase(List<Object> base){
		wdb = getWritableDB();
		for (int i = 0; i < base.size(); i++) {
			// Same cast rule as addBase, here for PageCustomEventBase.
			PageCustomEventBase  tbase = (PageCustomEventBase) base.get(i);
			ContentValues values = new ContentValues();
			values.put("i_itn", tbase.getI_itn());
			values.put("i_item", tbase.getI_item());
			values.put("i_key", tbase.getI_key());
			values.put("i_value", tbase.getI_value());
			values.put("vs", tbase.getPv());
			values.put("mpId", tbase.getMpId());
			values.put("vt", tbase.getVt());
			wdb.insert("PageCustomEventData", null, values);
		}
		wdb.close();
	}
	public void removePageCustomEventById(int[] ids,onDeleteDataListener listener){
		wdb = getWritableDB();
		for (int j = 0; j < ids.length; j++) {
			wdb.delete("PageCustomEventData", "id = ?", new String[]{""+ids[j]});				
		}
		// Same unconditional "ok" as removeTaById.
		listener.onComplet("ok");
		wdb.close();
	}
	public List<Object> findPageCustomBaseData(){
		List<Object> lists = new ArrayList<Object>();
		
		rdb = getReadableDB();
		
		Cursor cursor = rdb.query("PageCustomEventData", null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			PageCustomEventBase base = new PageCustomEventBase();
			base.setId(cursor.getInt(cursor.getColumnIndex("id")));
			base.setI_itn(cursor.getString(cursor.getColumnIndex("i_itn")));
			base.setI_item(cursor.getString(cursor.getColumnIndex("i_item")));
			base.setI_key(cursor.getString(cursor.getColumnIndex("i_key")));
			base.setI_value(cursor.getString(cursor.getColumnIndex("i_value")));
			base.setPv(cursor.getString(cursor.getColumnIndex("vs")));
			base.setMpId(cursor.getString(cursor.getColumnIndex("mpId")));
			base.setVt(cursor.getString(cursor.getColumnIndex("vt")));
			base.setId(cursor.getInt(cursor.getColumnIndex("id")));
			// Same ten-row, oldest-first cap as findBaseData.
			if(lists.size()<10){
				lists.add(base);
			}
		}
		cursor.close();
		rdb.close();
		return lists;
	}
}
