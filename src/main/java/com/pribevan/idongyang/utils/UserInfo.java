/*
 * Loads every profile value once in the constructor, then serves reads from the fields and writes
 * changes through to the file. saveUserInfo copies a whole model object in one commit, delUserInfo
 * wipes both file and fields, and each single-value setter opens an editor, writes one key and
 * commits. Fields are per instance, so one instance sees another's writes only if it is built
 * after they commit.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.idongyang.common.Constants;

/**
 * Keeps the signed-in user's profile in the private "UserInfoFile" preferences and mirrors each
 * value in a field. Each setter commits its key at once, so the field and the file agree; the
 * password alone stays in its field and is taken out of the file.
 */
public class UserInfo {

	/**
	 * Only stored and returned; the preferences handle is taken from it once, in the constructor.
	 */
	private Context mContext;
	private SharedPreferences mUserInfo;
	/**
	 * Shared by every writer; each one replaces it with a fresh edit() before writing, so no edits
	 * carry over between calls.
	 */
	private SharedPreferences.Editor mEditor;

	private int userid;
	private String phone = "";
	private String password = "";
	private String nickname = "";
	private String avatarurl = "";
	private String accesstoken = "";
	private String tokentime = "";
	private String region = "";
	private String wx_openid = "";
	private String sina_openid = "";
	private String qq_openid = "";
	private String addtime = "";
	private int type = 0;
	private int isBindPhone = 0;
	private int fileid = 0;
	private String push_openid = "";
	private String account = "";
	private String email = "";
	private int uid = 0;
	private int forumadministrator;//是否为版主
	private String appid;

	/**
	 * Each key is read with a default of 0 or an empty string, so a new or cleared file yields
	 * those defaults. Key names here must match the ones the setters and saveUserInfo write, or
	 * one value ends up split across two keys.
	 */
	public UserInfo(Context context) {
		mContext = context;
		mUserInfo = mContext.getSharedPreferences("UserInfoFile", Context.MODE_PRIVATE);
		userid = mUserInfo.getInt("PREF_KEY_MEMBER_ID", 0);
		qq_openid = mUserInfo.getString("PREF_QQ_ID", "");
		sina_openid = mUserInfo.getString("PREF_XINLANG_ID", "");
		wx_openid = mUserInfo.getString("PREF_WEIXIN_ID", "");
		// saveUserInfo and setPassword both remove this key, so once either has run, a new
		// instance reads the default here instead of a password.
		password = mUserInfo.getString("PREF_KEY_PASSWORD", "");
		phone = mUserInfo.getString("PREF_KEY_PHONE", "");
		accesstoken = mUserInfo.getString("PREF_KEY_ACCESS_TOKEN", "");
		addtime = mUserInfo.getString("ADDTIME", "");
		region = mUserInfo.getString(Constants.REGION, "");
		tokentime = mUserInfo.getString("TOKEN_TIME", "");
		nickname = mUserInfo.getString("NICK_NAME", "");
		avatarurl = mUserInfo.getString("AVATATUTL", "");
		type = mUserInfo.getInt("BUTTON_TYPE", 0);
		fileid = mUserInfo.getInt("IMAGE_FILEID", 0);
		push_openid = mUserInfo.getString("PREF_PUSH_ID", "");
		isBindPhone = mUserInfo.getInt("BINDPHONE", 0);
		account = mUserInfo.getString("ACCOUNT", "");
		email = mUserInfo.getString("EMAIL", "");
		uid = mUserInfo.getInt("UID", 0);
		forumadministrator = mUserInfo.getInt("FOURMA", 0);
		appid = mUserInfo.getString("APPID", "");

	}
	/**
	 * 保存用户信息
	 * @param userInfo
	 */
	public void saveUserInfo(com.pribevan.idongyang.result.model.UserInfo userInfo){
		// All puts go into one editor and land together with the single commit at the end, so the
		// file never holds half of this profile.
		mEditor = mUserInfo.edit();
		mEditor.putInt("PREF_KEY_MEMBER_ID",userInfo.getUserid());
		mEditor.putString("PREF_QQ_ID", userInfo.getQq_openid());
		mEditor.putString("PREF_XINLANG_ID", userInfo.getSina_openid());
		mEditor.putString("PREF_WEIXIN_ID", userInfo.getWx_openid());
		mEditor.putString("NICK_NAME", userInfo.getNickname());
		mEditor.putString("AVATATUTL", userInfo.getAvatarurl());
		mEditor.putString("PREF_KEY_ACCESS_TOKEN", userInfo.getAccesstoken());
		mEditor.putString("TOKEN_TIME", userInfo.getTokentime());
		mEditor.putString(Constants.REGION, userInfo.getRegion());
		mEditor.putString("ADDTIME", userInfo.getAddtime());
		mEditor.putString("PREF_KEY_PHONE", userInfo.getPhone());
		// Removing the key also drops any value left by an earlier write; the model's password
		// goes only into the field below.
		mEditor.remove("PREF_KEY_PASSWORD");//密码不存入文件
		mEditor.putString("ACCOUNT", userInfo.getAccount());
		mEditor.putString("EMAIL", userInfo.getEmail());
		mEditor.putInt("UID", userInfo.getUid());
		mEditor.putInt("FOURMA", userInfo.getForumadministrator());
		mEditor.putString("APPID", userInfo.getAppid());

		// type, fileid, push_openid and isBindPhone are neither written to the file nor assigned
		// here, so they keep their earlier values across a save.
		appid = userInfo.getAppid();
 		userid = userInfo.getUserid();
		qq_openid = userInfo.getQq_openid();
		sina_openid = userInfo.getSina_openid();
		wx_openid = userInfo.getWx_openid();
		nickname = userInfo.getNickname();
		phone = userInfo.getPhone();
		accesstoken = userInfo.getAccesstoken();
		password = userInfo.getPassword();
		avatarurl = userInfo.getAvatarurl();
		region = userInfo.getRegion();
		tokentime = userInfo.getTokentime();
		addtime = userInfo.getAddtime();
		account = userInfo.getAccount();
		email = userInfo.getEmail();
		uid = userInfo.getUid();
		forumadministrator = userInfo.getForumadministrator();
		// commit writes synchronously and returns a success flag, which is not checked here.
		mEditor.commit();
	}
	/**
	 * clear() removes every key in the file; every field is reset with it, type, fileid and appid
	 * included.
	 */
	public void delUserInfo(){
		// The editor has no puts alongside clear(), so the commit leaves the file empty.
		mEditor = mUserInfo.edit();
		mEditor.clear();
		mEditor.commit();
		userid = 0;
		phone = "";
		password = "";
		nickname = "";
		avatarurl = "";
		accesstoken = "";
		tokentime = "";
		region = "";
		wx_openid = "";
		sina_openid = "";
		qq_openid = "";
		addtime = "";
		push_openid = "";
		isBindPhone = 0;
		account = "";
		email = "";
		uid = 0;
		forumadministrator = 0;
		type = 0;
		fileid = 0;
		appid = "";
	}
	public String getAppid() {
		return appid;
	}

	/**
	 * Pattern shared by the setters below: set the field, then commit only this key; commit blocks
	 * until the write finishes.
	 */
	public void setAppid(String appid) {
		this.appid = appid;
		mEditor = mUserInfo.edit();
		mEditor.putString("APPID", appid);
		mEditor.commit();
	}

	public int getIsBindPhone() {
		return isBindPhone;
	}

	public void setIsBindPhone(int isBindPhone) {
		this.isBindPhone = isBindPhone;
		mEditor = mUserInfo.edit();
		mEditor.putInt("BINDPHONE",isBindPhone);
		mEditor.commit();
	}

	public Context getmContext() {
		return mContext;
	}

	/**
	 * Does not reopen preferences; mUserInfo still points at the file opened in the constructor.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	public String getSina_openid() {
		return sina_openid;
	}

	public void setSina_openid(String sina_openid) {
		this.sina_openid = sina_openid;
		mEditor = mUserInfo.edit();
		mEditor.putString("PREF_XINLANG_ID", sina_openid);
		mEditor.commit();
	}

	public String getQq_openid() {
		return qq_openid;
	}

	public void setQq_openid(String qq_openid) {
		this.qq_openid = qq_openid;
		mEditor = mUserInfo.edit();
		mEditor.putString("PREF_QQ_ID", qq_openid);
		mEditor.commit();
	}

	public String getWx_openid() {
		return wx_openid;
	}

	public void setWx_openid(String wx_openid) {
		this.wx_openid = wx_openid;
		mEditor = mUserInfo.edit();
		mEditor.putString("PREF_WEIXIN_ID", wx_openid);
		mEditor.commit();
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		mEditor = mUserInfo.edit();
		mEditor.putString("NICK_NAME", nickname);
		mEditor.commit();
	}

	public int getType() {
		return type;
	}

	/**
	 * Stored under BUTTON_TYPE. saveUserInfo never writes it, so only this setter and delUserInfo
	 * change it.
	 */
	public void setType(int type) {
		this.type = type;
		mEditor = mUserInfo.edit();
		mEditor.putInt("BUTTON_TYPE", type);
		mEditor.commit();
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
		mEditor = mUserInfo.edit();
		mEditor.putString("ADDTIME", addtime);
		mEditor.commit();
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
		mEditor = mUserInfo.edit();
		mEditor.putString(Constants.REGION, region);
		mEditor.commit();
	}

	public int getFileid() {
		return fileid;
	}

	public void setFileid(int fileid) {
		this.fileid = fileid;
		mEditor = mUserInfo.edit();
		mEditor.putInt("IMAGE_FILEID", fileid);
		mEditor.commit();
	}
	public int getUserid() {
		return userid;
	}

	/**
	 * 0 is also what the constructor loads when the key is absent, so a stored 0 and no entry look
	 * the same.
	 */
	public void setUserid(int userid) {
		this.userid = userid;
		mEditor = mUserInfo.edit();
		mEditor.putInt("PREF_KEY_MEMBER_ID",userid);
		mEditor.commit();
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Only the field takes the new value; the file entry is removed, so the password lasts only as
	 * long as this instance.
	 */
	public void setPassword(String password) {
		this.password = password;
		mEditor = mUserInfo.edit();
		mEditor.remove("PREF_KEY_PASSWORD");//密码不存入文件
		mEditor.commit();
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
		mEditor = mUserInfo.edit();
		mEditor.putString("AVATATUTL", avatarurl);
		mEditor.commit();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		mEditor = mUserInfo.edit();
		mEditor.putString("PREF_KEY_PHONE", phone);
		mEditor.commit();
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
		mEditor = mUserInfo.edit();
		mEditor.putString("PREF_KEY_ACCESS_TOKEN", accesstoken);
		mEditor.commit();
	}

	public String getTokentime() {
		return tokentime;
	}

	public void setTokentime(String tokentime) {
		this.tokentime = tokentime;
		mEditor = mUserInfo.edit();
		mEditor.putString("TOKEN_TIME", tokentime);
		mEditor.commit();
	}

	public String getPush_openid() {
		return push_openid;
	}

	/**
	 * push_openid is written only here; saveUserInfo leaves both the key and the field unchanged.
	 */
	public void setPush_openid(String push_openid) {
		this.push_openid = push_openid;
		mEditor = mUserInfo.edit();
		mEditor.putString("PREF_PUSH_ID", push_openid);
		mEditor.commit();
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
		mEditor = mUserInfo.edit();
		mEditor.putString("ACCOUNT", account);
		mEditor.commit();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		mEditor = mUserInfo.edit();
		mEditor.putString("EMAIL", email);
		mEditor.commit();
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
		mEditor = mUserInfo.edit();
		mEditor.putInt("UID", uid);
		mEditor.commit();
	}
	public int getForumadministrator() {
		return forumadministrator;
	}

	public void setForumadministrator(int forumadministrator) {
		this.forumadministrator = forumadministrator;
		mEditor = mUserInfo.edit();
		mEditor.putInt("FOURMA", forumadministrator);
		mEditor.commit();
	}
}
