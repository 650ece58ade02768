/*
 * Holds one attribute of a custom event as a row. Every setter returns this, so a row can be built
 * in one expression, such as new CustomEventBase().setE_key(k).setE_item(n).setE_itn(v). It does
 * not extend SystemBase, so no device fields come with it; it carries its own mpId, pv and vt
 * instead.
 */
package com.calbedor.tasdk.entity;

/**
 * 自定义事件数据（CustomEventData表的一行），每个属性一条；setter可链式调用
 */
public class CustomEventBase {
	/**
	 * An int, so it reads 0 until setId is called.
	 */
	private int id; // 本地数据库id
	private String e_key; // 事件名
	private String e_type; // 事件类型
	private String e_value;
	/**
	 * With one row per attribute, an event with two attributes needs two objects, each with its
	 * own e_item and e_itn.
	 */
	private String e_item; // 属性名
	private String e_itn; // 属性值
	private String e_itt;
	private String e_no; // 页面内事件序号
	private String e_dur; // 事件时长
	private String e_vt; // 事件开始时间
	private String pv; // session
	private String mpId; // 产品代号
	/**
	 * Both vt and e_vt are Strings, and the setters do no format check, so whatever text is passed
	 * is stored as it is.
	 */
	private String vt; // 时间（36进制）

	public int getId() {
		return id;
	}

	public CustomEventBase setId(int id) {
		this.id = id;
		return this;
	}

	public String getE_key() {
		return e_key;
	}

	public CustomEventBase setE_key(String e_key) {
		this.e_key = e_key;
		return this;
	}

	public String getE_type() {
		return e_type;
	}

	public CustomEventBase setE_type(String e_type) {
		this.e_type = e_type;
		return this;
	}

	public String getE_value() {
		return e_value;
	}

	public CustomEventBase setE_value(String e_value) {
		this.e_value = e_value;
		return this;
	}

	public String getE_item() {
		return e_item;
	}

	public CustomEventBase setE_item(String e_item) {
		this.e_item = e_item;
		return this;
	}

	public String getE_itn() {
		return e_itn;
	}

	public CustomEventBase setE_itn(String e_itn) {
		this.e_itn = e_itn;
		return this;
	}

	public String getE_itt() {
		return e_itt;
	}

	public CustomEventBase setE_itt(String e_itt) {
		this.e_itt = e_itt;
		return this;
	}

	public String getE_no() {
		return e_no;
	}

	public CustomEventBase setE_no(String e_no) {
		this.e_no = e_no;
		return this;
	}

	public String getE_dur() {
		return e_dur;
	}

	public CustomEventBase setE_dur(String e_dur) {
		this.e_dur = e_dur;
		return this;
	}

	public String getE_vt() {
		return e_vt;
	}

	public CustomEventBase setE_vt(String e_vt) {
		this.e_vt = e_vt;
		return this;
	}

	public String getPv() {
		return pv;
	}

	public CustomEventBase setPv(String pv) {
		this.pv = pv;
		return this;
	}

	public String getMpId() {
		return mpId;
	}

	public CustomEventBase setMpId(String mpId) {
		this.mpId = mpId;
		return this;
	}

	public String getVt() {
		return vt;
	}

	public CustomEventBase setVt(String vt) {
		this.vt = vt;
		return this;
	}
}
