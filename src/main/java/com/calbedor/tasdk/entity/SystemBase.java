/*
 * Holds the device, app and account facts that Base inherits, so every visit row carries them.
 * There are only private String fields with plain getters and setters, with no validation and no
 * defaults, so any field that is not set stays null. Because Base is turned into JSON by field
 * name, renaming a field here changes the uploaded key.
 */
package com.calbedor.tasdk.entity;

/**
 * 设备与应用的基础信息，每条Base数据都带上这些字段
 */
public class SystemBase {
	private String os; // 操作系统
	private String ov; // 系统版本
	/**
	 * Inside this class, the simple name UUID refers to this String field, so java.util.UUID would
	 * have to be written with its full name here.
	 */
	private String UUID; // 用户唯一识别码
	private String sv; // sdk版本
	/**
	 * sh and sw are Strings, matching the String array that BaseInfoUtil.getWidthAndHight returns,
	 * where index 0 is the height and index 1 the width.
	 */
	private String sh; // 屏幕高
	private String sw; // 屏幕宽
	private String lang; // 语言
	private String country; // 国家
	private String av; // App版本
	private String an; // App名称
	/**
	 * This is a String, while BaseInfoUtil.isRoot returns a boolean, so a caller has to convert
	 * it, for example with String.valueOf.
	 */
	private String jb; // 是否root
	private String tz; // 时区
	private String dm; // 机型
	private String carrier; // 运营商
	private String ip;
	private String nt; // 网络类型
	/**
	 * Each object holds its own ak and mpId. Base gets mpId from here, while the custom-event
	 * classes keep their own copy.
	 */
	private String ak; // appKey
	private String mpId; // 产品代号
	private String bid; // 包名
	private String uid; // App用户标识
	private String channel; // 发布渠道

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOv() {
		return ov;
	}

	public void setOv(String ov) {
		this.ov = ov;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getSv() {
		return sv;
	}

	public void setSv(String sv) {
		this.sv = sv;
	}

	public String getSh() {
		return sh;
	}

	public void setSh(String sh) {
		this.sh = sh;
	}

	public String getSw() {
		return sw;
	}

	public void setSw(String sw) {
		this.sw = sw;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAv() {
		return av;
	}

	public void setAv(String av) {
		this.av = av;
	}

	public String getAn() {
		return an;
	}

	public void setAn(String an) {
		this.an = an;
	}

	public String getJb() {
		return jb;
	}

	public void setJb(String jb) {
		this.jb = jb;
	}

	public String getTz() {
		return tz;
	}

	public void setTz(String tz) {
		this.tz = tz;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getNt() {
		return nt;
	}

	public void setNt(String nt) {
		this.nt = nt;
	}

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public String getMpId() {
		return mpId;
	}

	public void setMpId(String mpId) {
		this.mpId = mpId;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
