/*
 * Collects app analytics records and uploads them over HTTP, keeping all configuration and
 * counters in static fields behind a private singleton. init must succeed first: it validates its
 * arguments, registers network and lifecycle receivers, opens the local database, uploads the
 * device ID and records a startup event, then sets initFinish, which the public record methods
 * check. Module and page records go through BaseFactory and come back to onFinished, which adds
 * duration and location; custom and page-custom events are built here directly. Every record ends
 * in baseDistribute, which sends it at once when the network is up and otherwise stores it by
 * entity type; onNetStateChange later drains the three stored queues batch by batch.
 */
package com.calbedor.tasdk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.calbedor.tasdk.base.AppLifeCycleMonitorService;
import com.calbedor.tasdk.base.BaseFactory;
import com.calbedor.tasdk.base.CustomEventBaseUtils;
import com.calbedor.tasdk.base.utils.BaseInfoUtil;
import com.calbedor.tasdk.base.utils.NetWorkUtil;
import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.entity.CustomEventBase;
import com.calbedor.tasdk.entity.PageCustomEventBase;
import com.calbedor.tasdk.httpservice.HttpStringRequestListener;
import com.calbedor.tasdk.httpservice.HttpUtils;
import com.calbedor.tasdk.httpservice.NetStateReceiver;
import com.calbedor.tasdk.httpservice.TAHttpServiceImpl;
import com.calbedor.tasdk.storage.BaseInfoDao;
import com.calbedor.tasdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TAController implements NetStateReceiver.NetChangeEvent, BaseFactory.CreateBaseFinishListener {

	/** sdk事件标识 */
	private static final String APPSTARTUP = "bas_startup"; // sdk启动的标识

	private static final String APPRESUME = "bas_resume"; // sdk返回前台的字段

	private static final String APPSUSPEND = "bas_suspend"; // sdk切换到后台的字段

	private static final String SDKEVENT = "bas_sdk_event"; // sdk事件的事件类型

	private static final String METHODDEVICEID = "openapi/appDeviceId"; // 上传设备ID的接口路径

	/**
	 * Single instance created lazily by getInstance; the instance methods use it as the
	 * network-change listener and the finish listener.
	 */
	private static TAController mInstance = null;

	private static BaseInfoDao mBaseInfoDao = null; // 初始化数据库对象

	public static final int DATEBASEVERSION = 2; // DB版本

	private static Context mContext;

	private static String mLat = ""; // 纬度

	private static String mLng = ""; // 经度

	private static BaseInfoUtil mBaseInfoUtil; // 基础工具

	private static TAHttpServiceImpl mTAHttpService; // http协议对象

	private static final String TAG = "TASDK---TAController"; // 打印tag

	public static String mUUID; // 用户唯一识别码

	private static String mView; // 当前访问页面/模块的根路径

	private static String mTitle; // 页面的名称

	private static String referStartTime; // 模块开始时间

	private static String pageStartTime; // 页面开始时间

	private static String mRefer; // 模块启动入口

	private static String customEventStartTime; // 自定义事件开始时间

	private static int index = 0; // vt的次序id

	private static int eventId = 0; // 自定义事件事件自增id

	private static String mpid; // 产品代号

	private static String mOpenIdex; // 开启应用次数

	private static String mSumIndex; // 累计访问次数

	private static String mUrl; //http接收数据流请求url

	private static boolean initFinish = false; // 检测是否初始化完毕标识

	public static final String APPLIFESTATESRESULT = "com.calbedor.tasdk.applifestatesresult"; //接收app生命周期监听的intent
	public static String mAppKey; //接收appkey

	private BroadcastReceiver mNetStateReceiver; // 检测手机网络状态

	/**
	 * The lifecycle service's broadcasts arrive here after registReceiver. They are turned into
	 * internal suspend or resume events.
	 */
	private BroadcastReceiver mAppLifeCycleReciver = new BroadcastReceiver() { // 接收APP的生命周期

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra reads as false, so it is recorded as a resume.
			boolean isInBackGround = intent.getBooleanExtra("isInBackGround", false);
			if (isInBackGround) {
				customEventRecord(APPSUSPEND);
			} else {
				customEventRecord(APPRESUME);
			}
		}
	};

	/*
	 * 本类为此sdk的初始条件提供的一个单例接口
	 */
	private static synchronized TAController getInstance() {
		// Synchronized so that concurrent first calls cannot create two controllers and two sets
		// of receivers.
		if (mInstance == null) {
			mInstance = new TAController();
		}
		return mInstance;
	}

	/**
	 * sdk初始化方法，App客户端使用
	 * @param appKey
	 *            App的appKey
	 * @param appId
	 *            产品代号，一个产品代号就是一个产品的标识
	 *
	 * @param deviceId
	 *            设备ID
	 * @param uid
	 *            App用户标识
	 * @param channel
	 *            发布渠道
	 * @param url
	 *            http接收数据流请求url
	 * @param context
	 *            上下文
	 */
	public static void init(String appKey, String appId, String deviceId, String uid,
							String channel, String url, Context context) {
		mContext = context;
		LogUtils.init(mContext);
		// initFinish is set only when the checks below pass, so the record methods do nothing
		// before init runs or after init is skipped.
		if (appId == null || TextUtils.isEmpty(appId) || appId.equals("")) { // appId合法化验证

			// The appKey argument itself is never validated; only appId, channel, deviceId,
			// context and url are checked, in that order, and the first failure wins.
			LogUtils.TALog(TAG, "appKey不允许为空");

			initFinish = false;

		} else if (channel == null || TextUtils.isEmpty(channel) || channel.equals("")) { // 验证发布渠道

			LogUtils.TALog(TAG, "发布渠道不允许为空");

			initFinish = false;

		} else if (deviceId == null || TextUtils.isEmpty(deviceId) || deviceId.equals("")) { // 设备ID合法性验证

			LogUtils.TALog(TAG, "设备ID不允许为空");

			initFinish = false;

		} else if (context == null) { // context合法性验证

			LogUtils.TALog(TAG, "Context不允许为空");

			initFinish = false;

		} else if (url == null || url.equals("")) { // URL合法化验证

			LogUtils.TALog(TAG, "URL不允许为空");

			initFinish = false;

		} else { // 校验通过
			// A null uid becomes an empty string before it is handed to
			// BaseFactory.makeSystemBase.
			if (uid == null) {
				uid = "";
			}

			// Receivers are registered before the database exists, so the network listener may
			// fire early.
			getInstance().registReceiver(); //注册receiver

			mUrl = url;

			mAppKey = appKey;

			mBaseInfoDao = new BaseInfoDao(mContext, DATEBASEVERSION); // 初始化数据库对象，传入版本号

			// The open count is bumped before it is read, so mOpenIdex already includes this
			// launch.
			mBaseInfoDao.updateIndex(); //更新计数

			mOpenIdex = mBaseInfoDao.getIndex(); // 开启应用次数

			mSumIndex = mBaseInfoDao.getloadIndex(); // 累计访问次数

			mUUID = new BaseInfoUtil(mContext).getOnly(); // 用户唯一识别码

			mpid = appId;

			// mUrl and mTAHttpService must both be set before sendDeviceId, which builds its URL
			// from mUrl and sends through this service.
			mTAHttpService = new TAHttpServiceImpl(context); // http通讯对象初始化

			getInstance().sendDeviceId(appId, mUUID, deviceId); // 上传设备ID

			BaseFactory.makeSystemBase(mContext, appKey, uid, appId, channel, mUUID, mOpenIdex, mSumIndex);

			// Must be assigned before customEventRecord(APPSTARTUP) below, which reads the time
			// from mBaseInfoUtil.
			if (mBaseInfoUtil == null) {
				mBaseInfoUtil = new BaseInfoUtil(mContext);
			}

			startAppLifeCycleMonitorService(context); //注册service（监听APP生命周期）

			// Runs before initFinish is set, which is possible because the private
			// customEventRecord does not check initFinish.
			customEventRecord(APPSTARTUP); //自定义事件发送appStart

			// Only this successful path sets the flag; each failed check above clears it, even
			// after an earlier successful init.
			initFinish = true;
		}
	}

	/**
	 * 设置地理位置
	 */
	public static void setLocation(double lat, double lng) {
		// Concatenation uses Double.toString, so 31.25 becomes "31.25". Both values stay "" until
		// this is called, and onFinished copies them onto every module and page record.
		mLat = lat + "";
		mLng = lng + "";
	}

	/*
	 * 模块统计开始
	 *
	 * @param refer 每个app可通过浏览路径，按照自定义规范的指定，生成refer
	 */
	public static void moduleStartRecord(String refer) {

		if (!initFinish) { // 验证是否初始化成功

			LogUtils.TALog(TAG, "初始化未完成");

		} else if (refer == null || TextUtils.isEmpty(refer) || refer.equals("")) { // refer合法化验证

			LogUtils.TALog(TAG, "refer不允许为空");

		} else { // 校验通过

			// A second start before moduleStopRecord overwrites the pending refer and start time,
			// so only the latest module is recorded.
			mRefer = refer;

			referStartTime = mBaseInfoUtil.getTime();
		}
	}

	/*
	 * 模块统计结束
	 *
	 */
	public static void moduleStopRecord() {

		// No initFinish check is needed: mRefer only becomes non-null through moduleStartRecord,
		// which requires a finished init.
		if (mRefer == null) { // 没有正在进行的模块

			LogUtils.TALog(TAG, "没有运行中的模块");

		} else { // 模块已经开始

			Base base = new Base();

			base.setRefer(mRefer);

			base.setVt(referStartTime);

			List<Base> bases = new ArrayList<Base>();

			bases.add(base);

			index++; //自增index

			// The stored load index is read back and rewritten as one higher on every record,
			// keeping a total across runs. Meanwhile index only counts records made since this
			// process started.
			int oldIndex = Integer.parseInt(mBaseInfoDao.getloadIndex()); //根据本地数据库更新计数

			mBaseInfoDao.updateLoadIndex(oldIndex + 1);

			getInstance().createBase(BaseFactory.REFER, bases); // 模块数据

			// Clearing mRefer means a second stop call logs instead of sending a duplicate record.
			mRefer = null; // 模块已结束
		}
	}

	/*
	 * 页面统计开始
	 *
	 * @param view  当前访问的页面全路径 如  "com.sdkdemo.MainActivity"
	 *
	 * @param title  当前访问的页面标题 如  "主页"
	 */
	public static void pageStartRecord(String view, String title, Map<String, String> newsId, Map<String, String> customContent) {
		if (!initFinish) { // 验证是否初始化成功

			LogUtils.TALog(TAG, "初始化未完成");

		} else if (view == null || TextUtils.isEmpty(view) || view.equals("")) { // view合法化验证

			LogUtils.TALog(TAG, "view不允许为空");

		} else if (newsId == null) {// newsId合法化验证

			LogUtils.TALog(TAG, "唯一标识map不允许为空");

		} else {

			if (title == null) {
				mTitle = "";
			} else {
				mTitle = title;
			}

			mView = view;

			// Custom event numbers restart at 1 for each new page.
			eventId = 0;

			pageStartTime = mBaseInfoUtil.getTime();

			// The page-custom record is sent immediately at page start, while the page's own
			// duration record waits for pageStopRecord.
			getInstance().sendCustomEvent(newsId, customContent);
		}
	}

	/*
	 * 页面统计结束
	 *
	 */
	public static void pageStopRecord() {

		// mView is only set by a successful pageStartRecord. It is not cleared here, so calling
		// this again resends the last page with the same start time.
		if (mView == null) { // 没有显示中的页面

			LogUtils.TALog(TAG, "没有显示中的页面");

		} else { // 页面已经开始

			Base b = new Base();

			b.setVt(pageStartTime);

			b.setView(mView);

			b.setTitle(mTitle);

			List<Base> bases = new ArrayList<Base>();

			bases.add(b);

			index++; //自增index

			int oldIndex = Integer.parseInt(mBaseInfoDao.getloadIndex()); //根据本地数据库更新计数

			mBaseInfoDao.updateLoadIndex(oldIndex + 1);

			getInstance().createBase(BaseFactory.PAGE, bases); // 页面数据

		}
	}

	/*
	 * 记录自定义事件开始时间的方法
	 */
	public static void startcustomEventRecord() {

		if (!initFinish) { // 验证是否初始化成功

			LogUtils.TALog(TAG, "初始化未完成");

		} else {

			// Only the next public customEventRecord consumes this and clears it afterwards;
			// internal events read it without clearing it.
			customEventStartTime = mBaseInfoUtil.getTime();
		}
	}

	/**
	 * 记录sdk内部事件（sdk启动、切换到后台、返回前台）
	 * @param eventKey:事件标识
	 */
	private static void customEventRecord(String eventKey) {

		// Builds one record for the given internal key under the SDKEVENT type and passes it
		// straight to baseDistribute.
		List<Object> bases = new ArrayList<Object>();

		String time = mBaseInfoUtil.getTime();

		CustomEventBase customEventBase = new CustomEventBase();

		// Internal lifecycle events reuse the custom start time if startcustomEventRecord was
		// called and its custom event is not recorded yet. Otherwise they use the current time.
		if (customEventStartTime == null) {
			customEventBase.setVt(time);
		} else {
			customEventBase.setVt(customEventStartTime);
		}

		String session = CustomEventBaseUtils.makeSession(
				index,
				mOpenIdex,
				mSumIndex,
				customEventBase.getVt());

		// The session string passed to setPv is built from the in-memory index, both stored
		// counters and the record's own vt, so it changes with each of them.
		customEventBase.setE_key(eventKey).setE_type(SDKEVENT).setMpId(mpid).setPv(session);

		bases.add(customEventBase);

		getInstance().baseDistribute(bases);
	}

	/*
	 * 自定事件方法
	 * @param eventKey	事件类型名（自定义）
	 * @param eventType	细化的事件类型标识（自定义）
	 * @param attributes	自定义的具体属性（键-属性类型；值-属性赋值）
	 */
	public static void customEventRecord(String eventKey, String eventType,
			Map<String, String> attributes) {

		// attributes must be non-empty, which guarantees baseDistribute gets at least one record.
		if (!initFinish) { // 验证是否初始化成功

			LogUtils.TALog(TAG, "初始化未完成");

		} else if (eventKey == null) { // 事件名称合法性验证

			LogUtils.TALog(TAG, "事件名称不允许为空");

		} else if (eventType == null) {// 事件标识合法性验证

			LogUtils.TALog(TAG, "事件类型不允许为空");

		} else if (attributes == null || attributes.isEmpty()) {// 自定义属性合法性验证

			LogUtils.TALog(TAG, "自定义属性不允许为空");

		} else {

			eventId += 1;

			// index is the in-memory counter for this run; the stored load index counts every
			// record made, so each record adds one to it.
			index++; //自增index

			int oldIndex = Integer.parseInt(mBaseInfoDao.getloadIndex()); //根据本地数据库更新计数

			mBaseInfoDao.updateLoadIndex(oldIndex + 1);

			String time = mBaseInfoUtil.getTime();

			Set<Map.Entry<String, String>> set = attributes.entrySet();

			List<Object> bases = new ArrayList<Object>();

			CustomEventBase customEventBase;

			// Each attribute becomes its own record sharing e_no, key, type, time and session. For
			// example, {color=red, size=L} with eventId 3 gives two records, both with e_no "3".
			for (Iterator<Map.Entry<String, String>> iter = set.iterator(); iter
					.hasNext();) {

				customEventBase = new CustomEventBase();

				Map.Entry<String, String> entry = iter.next();

				String key = entry.getKey();

				String value = entry.getValue();

				customEventBase.setE_no(eventId + "");

				customEventBase.setE_item(key);

				customEventBase.setE_itn(value);

				if (customEventStartTime == null) {
					// With no pending start time the event is recorded as instantaneous, with vt
					// and e_vt now and a duration of "0".
					customEventBase.setVt(time).setE_vt(time).setE_dur("0");
				} else {

					// The duration is the gap between startcustomEventRecord() and this call, both
					// in base-36.
					long start = Long.valueOf(customEventStartTime, 36);

					long end = Long.valueOf(time, 36);

					customEventBase.setVt(customEventStartTime).setE_vt(customEventStartTime)
							.setE_dur((end - start) + "");
				}

				customEventBase.setE_key(eventKey);

				customEventBase.setE_type(eventType);

				customEventBase.setMpId(mpid);

				String session = CustomEventBaseUtils.makeSession(
						index,
						mOpenIdex,
						mSumIndex,
						customEventBase.getVt());

				customEventBase.setPv(session);

				bases.add(customEventBase);

			}

			customEventStartTime = null; // 开始时间只用于这一次事件

			getInstance().baseDistribute(bases);
		}
	}

	/*
	 * 自定事件方法
	 * @param newsId	当前页面唯一标识，方以后统计时使用
	 * @param customContent	当前页面自定义基础信息
	 */
	private void sendCustomEvent(Map<String, String> newsId, Map<String, String> customContent) {
		// One timestamp and one session string are shared by every record built here.
		String time = mBaseInfoUtil.getTime();
		List<Object> pageCustomEventBases = new ArrayList<Object>();
		//获得map中newsId
		Set<String> idSet = newsId.keySet();
		Iterator<String> iterator = idSet.iterator();
		String newsKey = "";
		String newValue = "";
		// Only the last key and value in iteration order survive this loop. An empty newsId map
		// leaves both as "".
		while (iterator.hasNext()) {
			newsKey = iterator.next();
			newValue = newsId.get(newsKey);
		}

		String session = CustomEventBaseUtils.makeSession(
				index,
				mOpenIdex,
				mSumIndex,
				time);
		// Each customContent entry gives one record carrying that entry plus the newsId pair; a
		// null customContent gives one record with only the newsId pair.
		if (customContent != null) {
			//遍历customContent生成页面自定义数据
			Set<String> set = customContent.keySet();
			for (Iterator<String> iter = set.iterator(); iter
					.hasNext(); ) {
				String key = iter.next();
				String value = customContent.get(key);
				PageCustomEventBase pageCustomEventBase = new PageCustomEventBase();
				pageCustomEventBase.setI_itn(key).setI_item(value).setI_key(newsKey).setI_value(newValue).setMpId(mpid).setVt(time).setPv(session);
				pageCustomEventBases.add(pageCustomEventBase);
			}
		} else {
			PageCustomEventBase pageCustomEventBase = new PageCustomEventBase();
			pageCustomEventBase.setI_key(newsKey).setI_value(newValue).setMpId(mpid).setVt(time).setPv(session);
			pageCustomEventBases.add(pageCustomEventBase);
		}
		// 分发处理
		baseDistribute(pageCustomEventBases);
	}


	/*
	 * 类初始化时传入基础类型，以及需要转换的值
	 * @param type 需要转换的的数据类型
	 * @param b  需要转换的基础值
	 */
	public void createBase(int type, List<Base> b) {
		// This controller is passed as the finish listener, and the built records return through
		// onFinished.
		BaseFactory.makeBase(type, b, index, this);
	}

	/*
	 * factory转换时的onFinished回调方法
	 */
	@Override
	public void onFinished(List<Object> bases) {
		// Each element is cast to Base, so the factory must return only Base objects.
		String time = mBaseInfoUtil.getTime();
		for (int i = 0; i < bases.size(); i++) {
			Base base = (Base) bases.get(i);
			// 当前时间没传的时候加载当前时间
			if (base.getSt() == null) {
				base.setSt(time);

			}
			// Times are parsed as base-36 numbers. For vt "a" and st "k", start is 10, end is 20
			// and dur becomes "10".
			long start = Long.valueOf(base.getVt(), 36);

			long end = Long.valueOf(base.getSt(), 36);

			base.setDur((end - start) + "");

			base.setLat(mLat);

			base.setLng(mLng);

		}
		baseDistribute(bases);
	}

	/**
	 * bases根据不同基础数据类型分发方法
	 * @param bases:基础数据集合
	 */
	private void baseDistribute(List<Object> bases){
		// Reads the class of the first element, so the list must be non-empty and hold one entity
		// type.
		String className = bases.get(0).getClass().getName();

		if (NetWorkUtil.isNetworkAvailable()) { // 如果有网络直接调用http传输数据方法

			sendTaData(bases);

		} else {
			// Offline storage picks the table by exact class name. The stored rows are later read
			// back by the matching find method and uploaded in onNetStateChange.
			if (className.equals("com.calbedor.tasdk.entity.Base")) {

				mBaseInfoDao.addBase(bases); //存入Base数据库
			} else if (className.equals("com.calbedor.tasdk.entity.CustomEventBase")) {

				mBaseInfoDao.addCustomBase(bases);//存入CustomEventBase数据库
			} else if (className.equals("com.calbedor.tasdk.entity.PageCustomEventBase")) {

				mBaseInfoDao.addPageCustomBase(bases);//存入PageCustomEventBase数据库
			}
		}
	}

	/*
	 * 上传设备ID
	 *
	 * @param mpid 产品代号
	 *
	 * @param uuid 用户唯一识别码
	 *
	 * @param deviceId 设备ID
	 */
	public void sendDeviceId(String mpid, String uuid, String deviceId) {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("mpId", mpid);

		params.put("uvCookie", uuid);

		params.put("deviceId", deviceId);

		// Keeps mUrl up to and including its last slash. For example, "x/y/z" becomes "x/y/", and
		// the request goes to "x/y/openapi/appDeviceId"; a url with no slash gives just the method
		// path.
		String deivceIdUrl = mUrl.substring(0, mUrl.lastIndexOf("/") + 1); // deviceid URL

		mTAHttpService.sendDeviceId(params, deivceIdUrl + METHODDEVICEID);
	}

	/*
	 * 发送TA的实体
	 *
	 * @param bases TA对象
	 */
	public synchronized void sendTaData(final List<Object> bases) {

		// The outcome is only logged and nothing is written to the database here. Success means no
		// exception and a body of exactly "ok".
		mTAHttpService.sendTaDate(HttpUtils.getParamter(bases),
				HttpUtils.createHeaders(bases),
				mUrl,
				new HttpStringRequestListener() {
					@Override
					public void onCompletion(String response, Exception e) {
						if (e == null && response.equals("ok")) {
							LogUtils.TALog(TAG, "数据上传成功");
						} else if (e != null) {
							LogUtils.TALog(TAG, "数据上传失败：" + e.getMessage());
						} else if (!response.equals("ok")) {
							LogUtils.TALog(TAG, "数据上传失败：" + response);
						}
					}
				});
	}

	/*
	 * 有网络时发送TA的实体
	 */
	private void sendTaDataOnNetConnect() {

		// Drains the stored Base queue one batch at a time: after the server answers "ok", the
		// batch's rows are deleted by id, and the delete callback calls this method again until no
		// rows are left.
		final List<Object> bases = mBaseInfoDao.findBaseData();

		if (bases == null || bases.size() == 0) {

			return;

		}

		mTAHttpService.sendTaDate(HttpUtils.getParamter(bases),
				HttpUtils.createHeaders(bases),
				mUrl,
				new HttpStringRequestListener() {
					@Override
					public void onCompletion(String response, Exception e) {
						if (e == null && response.equals("ok")) {

							LogUtils.TALog(TAG, "数据上传成功");

							// Ids come from the records read out of the database, so they match
							// the stored rows to remove.
							int[] ids = new int[bases.size()];

							for (int i = 0; i < bases.size(); i++) {

								Base b = (Base) bases.get(i);

								ids[i] = b.getId();
							}

							mBaseInfoDao.removeTaById(ids, new BaseInfoDao.onDeleteDataListener() {

								@Override
								public void onComplet(String done) {

									sendTaDataOnNetConnect();
								}
							});

						} else if (e != null) {
							// On failure the batch stays stored and draining stops until the next
							// network change.
							LogUtils.TALog(TAG, "数据上传失败：" + e.getMessage());
						} else if (!response.equals("ok")) {
							LogUtils.TALog(TAG, "数据上传失败：" + response);
						}
					}
				});
	}

	/*
	 * 监听网络状态，有网络自动发送数据库存储的数据
	 */
	@Override
	public void onNetStateChange(boolean hasNet) {

		// The three queues are drained independently, each by its own chain of requests. A loss of
		// network triggers nothing.
		if (hasNet) {

			sendTaDataOnNetConnect();

			sendCustomDataOnNetConnect();

			sendPageCustomDataOnNetConnect();
		}

	}

	/**
	 * 有网络时，发送CustomEventBase的数据
	 */
	private void sendCustomDataOnNetConnect(){

		// Same batch-delete-repeat loop as sendTaDataOnNetConnect, for the CustomEventBase table.
		final List<Object> bases = mBaseInfoDao.findCustomBaseData();
		if (bases == null || bases.size() == 0) {
			return;
		}
		mTAHttpService.sendTaDate(HttpUtils.getParamter(bases),
				HttpUtils.createHeaders(bases),
				mUrl,
				new HttpStringRequestListener() {
					@Override
					public void onCompletion(String response, Exception e) {
						if (e == null && response.equals("ok")) {
							LogUtils.TALog(TAG, "数据上传成功");
							int[] ids = new int[bases.size()];
							for (int i = 0; i < bases.size(); i++) {
								CustomEventBase b = (CustomEventBase) bases.get(i);
								ids[i] = b.getId();
							}
							mBaseInfoDao.removeCustomEventById(ids, new BaseInfoDao.onDeleteDataListener() {
								@Override
								public void onComplet(String done) {
									sendCustomDataOnNetConnect();
								}
							});
						} else if (e != null) {
							LogUtils.TALog(TAG, "数据上传失败：" + e.getMessage());
						} else if (!response.equals("ok")) {
							LogUtils.TALog(TAG, "数据上传失败：" + response);
						}
					}
				});
	}

	/**
	 * 有网时，上传PageCustomEventBase的数据
	 */
	private void sendPageCustomDataOnNetConnect(){
		// Same batch-delete-repeat loop again, for the PageCustomEventBase table.
		final List<Object> bases = mBaseInfoDao.findPageCustomBaseData();
		if (bases == null || bases.size() == 0) {
			return;
		}
		mTAHttpService.sendTaDate(HttpUtils.getParamter(bases),
				HttpUtils.createHeaders(bases),
				mUrl,
				new HttpStringRequestListener() {
					@Override
					public void onCompletion(String response, Exception e) {
						if (e == null && response.equals("ok")) {
							LogUtils.TALog(TAG, "数据上传成功");
							int[] ids = new int[bases.size()];
							for (int i = 0; i < bases.size(); i++) {
								PageCustomEventBase b = (PageCustomEventBase) bases.get(i);
								ids[i] = b.getId();
							}
							mBaseInfoDao.removePageCustomEventById(ids, new BaseInfoDao.onDeleteDataListener() {
								@Override
								public void onComplet(String done) {
									sendPageCustomDataOnNetConnect();
								}
							});
						} else if (e != null) {
							LogUtils.TALog(TAG, "数据上传失败：" + e.getMessage());
						} else if (!response.equals("ok")) {
							LogUtils.TALog(TAG, "数据上传失败：" + response);
						}
					}
				});
	}



	/**
	 * 注册对APP生命周期监听的service
	 * @param context
	 */
	private static void startAppLifeCycleMonitorService(Context context){

		Intent intent = new Intent(context, AppLifeCycleMonitorService.class);

		context.startService(intent); // 开启service 用户监听App的状态转换

		// The context is handed to the service after startService, so setContext must take effect
		// before the service uses it.
		AppLifeCycleMonitorService.setContext(context);
	}

	private void registReceiver(){

		//注册网络状态监听
		mNetStateReceiver = NetStateReceiver.getInstance(mContext, this).netReceiver;

		IntentFilter netFilter = new IntentFilter();

		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mContext.registerReceiver(mNetStateReceiver, netFilter); // 注册网络监听广播

		//注册监听APP生命周期对象
		IntentFilter lifeCycleFilter= new IntentFilter();

		lifeCycleFilter.addAction(APPLIFESTATESRESULT);

		// Receives the APPLIFESTATESRESULT broadcasts handled by mAppLifeCycleReciver above.
		mContext.registerReceiver(mAppLifeCycleReciver, lifeCycleFilter);
	}

	/**
	 * 注销网络状态和APP生命周期的广播监听
	 */
	public static void reset(){
		// If init never succeeded, no receivers were registered, and only a log line is written.
		if (!initFinish) { // 验证是否初始化成功
			LogUtils.TALog(TAG, "初始化未完成");
		}else{
			getInstance().unregisteReceiver();
		}
	}

	private void unregisteReceiver(){

		// Any exception from unregistering is swallowed, for example when a receiver is not
		// currently registered. If the first call throws, the second receiver is not unregistered.
		try {

			mContext.unregisterReceiver(mAppLifeCycleReciver);

			mContext.unregisterReceiver(mNetStateReceiver);

		} catch (Exception e) {
		}
	}
}
