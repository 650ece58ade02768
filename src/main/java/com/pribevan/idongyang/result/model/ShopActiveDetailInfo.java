/*
 * Read-only detail of a shop activity. Every field has a getter, but qrcode is the only one with a
 * setter, so any other field can be filled from outside only by writing the private fields
 * directly, as reflection does. The nested Manager holds the manager's avatar and nickname in the
 * same getter-only way.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

public class ShopActiveDetailInfo {

	private int activeid;
	private String name;
	/**
	 * The getter returns this list itself, not a copy, so callers share it; it is null until
	 * filled.
	 */
	private List<String> imglist;
	private String shareurl;
	private int state;				// 状态 1进行中 2已结束 3已关闭
	private int likecount;
	/**
	 * Held as an int flag, not a boolean.
	 */
	private int islike;
	private String poster;
	private String address;
	private String time1;			// 活动到期
	private String time2;            // 到期时间
	private String time3;            // 生效时间
	private int isfree;				// 0-免费 1-收费
	private double charge;			// 价格
	private int needgoods;			// 包邮 0-不包邮 1-包邮
	private int needverification;	// 核销
	private Manager manager;
	private int userid;				// 店铺ID
	private int ismanage;
	private String htmlstring;
	/**
	 * Stored apart from nowsignup; no code here compares the two counts.
	 */
	private int maxsignup;
	private int nowsignup;
	private int userstate;
	private int issignup;
	private int cansignup;
	private int goodstate;
	private int verificationstate;
	private int paylast;
	/**
	 * The only field with a setter, so callers can replace it after the object is built.
	 */
	private String qrcode;
	/**
	 * 核销人员信息.
	 */
	private String rname;
	private String contactphone;
	private String pca;
	private String detail;

	public int getActiveid() {
		return activeid;
	}

	public String getName() {
		return name;
	}

	public List<String> getImglist() {
		return imglist;
	}

	public String getShareurl() {
		return shareurl;
	}

	public int getState() {
		return state;
	}

	public int getLikecount() {
		return likecount;
	}

	public int getIslike() {
		return islike;
	}

	public String getPoster() {
		return poster;
	}

	public String getAddress() {
		return address;
	}

	public String getTime1() {
		return time1;
	}

	public String getTime2() {
		return time2;
	}

	public String getTime3() 
	{
		return time3;
	}

	public int getIsfree() {
		return isfree;
	}

	public double getCharge() {
		return charge;
	}

	public int getNeedgoods() {
		return needgoods;
	}

	public int getNeedverification() {
		return needverification;
	}

	public Manager getManager() {
		return manager;
	}

	public int getUserid() {
		return userid;
	}

	public int getIsmanage() {
		return ismanage;
	}

	public String getHtmlstring() {
		return htmlstring;
	}

	public int getMaxsignup() {
		return maxsignup;
	}

	public int getNowsignup() {
		return nowsignup;
	}
	
	public int getUserstate() {
		return userstate;
	}

	public int getIssignup() {
		return issignup;
	}

	public int getCansignup() {
		return cansignup;
	}

	public int getGoodstate() {
		return goodstate;
	}

	public int getVerificationstate() {
		return verificationstate;
	}

	public int getPaylast() {
		return paylast;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getRname() {
		return this.rname;
	}

	public String getContactphone() {
		return this.contactphone;
	}

	public String getPca() {
		return this.pca;
	}

	public String getDetail() {
		return this.detail;
	}

	/**
	 * A non-static inner class, so each Manager instance is bound to an enclosing
	 * ShopActiveDetailInfo; it has no setters.
	 */
	public class Manager {
		private String avatarurl;
		private String nickname;

		public String getAvatarurl() {
			return avatarurl;
		}

		public String getNickname() {
			return nickname;
		}
	}
}
