/*
 * Holds one page or module visit. Because it extends SystemBase, the same object also carries
 * every device and app field, so a single row has both. Every field except id is a String,
 * including times, coordinates and duration, so any arithmetic on them needs parsing first.
 */
package com.calbedor.tasdk.entity;

/**
 * 模块/页面访问数据（TADate表的一行），上传时按字段名转成JSON
 */
public class Base extends SystemBase {
	/**
	 * An int, so it reads 0 until setId is called.
	 */
	private int id; // 本地数据库id
	private String refer; // 模块入口
	private String view; // 页面路径
	private String title; // 页面标题
	private String docID;
	private String vt; // 开始时间（36进制）
	private String st; // 结束时间（36进制）
	private String lat; // 纬度
	private String lng; // 经度
	private String pv; // session
	/**
	 * Milliseconds as text; for example, a 1.5 s stay is "1500".
	 */
	private String dur; // 停留时长（毫秒）

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRefer() {
		return refer;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public String getVt() {
		return vt;
	}

	public void setVt(String vt) {
		this.vt = vt;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPv() {
		return pv;
	}

	public void setPv(String pv) {
		this.pv = pv;
	}

	public String getDur() {
		return dur;
	}

	public void setDur(String dur) {
		this.dur = dur;
	}
}
