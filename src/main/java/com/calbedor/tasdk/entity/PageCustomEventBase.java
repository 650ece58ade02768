/*
 * Holds one page-level custom attribute as a row. Its setters return this for chaining, and like
 * CustomEventBase it carries its own mpId, vt and pv rather than extending SystemBase.
 */
package com.calbedor.tasdk.entity;

/**
 * 页面自定义数据（PageCustomEventData表的一行），页面开始时发送；setter可链式调用
 */
public class PageCustomEventBase {
	/**
	 * Defaults to 0 until set.
	 */
	private int id; // 本地数据库id
	/**
	 * Going by the field comments, i_itn is the name and i_item the value. That is the reverse of
	 * e_item and e_itn in CustomEventBase, so map columns by these comments rather than by
	 * analogy.
	 */
	private String i_itn; // 自定义属性名
	private String i_item; // 自定义属性值
	private String i_key; // 页面唯一标识名
	private String i_value; // 页面唯一标识值
	private String mpId; // 产品代号
	private String vt; // 时间（36进制）
	private String pv; // session

	public int getId() {
		return id;
	}

	public PageCustomEventBase setId(int id) {
		this.id = id;
		return this;
	}

	public String getI_itn() {
		return i_itn;
	}

	public PageCustomEventBase setI_itn(String i_itn) {
		this.i_itn = i_itn;
		return this;
	}

	public String getI_item() {
		return i_item;
	}

	public PageCustomEventBase setI_item(String i_item) {
		this.i_item = i_item;
		return this;
	}

	public String getI_key() {
		return i_key;
	}

	public PageCustomEventBase setI_key(String i_key) {
		this.i_key = i_key;
		return this;
	}

	public String getI_value() {
		return i_value;
	}

	public PageCustomEventBase setI_value(String i_value) {
		this.i_value = i_value;
		return this;
	}

	public String getMpId() {
		return mpId;
	}

	public PageCustomEventBase setMpId(String mpId) {
		this.mpId = mpId;
		return this;
	}

	public String getVt() {
		return vt;
	}

	public PageCustomEventBase setVt(String vt) {
		this.vt = vt;
		return this;
	}

	public String getPv() {
		return pv;
	}

	public PageCustomEventBase setPv(String pv) {
		this.pv = pv;
		return this;
	}
}
