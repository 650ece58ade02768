/*
 * Turns caller event records into complete Base objects by copying the shared device and app
 * fields of one cached SystemBase, then hands the list to a listener. makeSystemBase builds that
 * SystemBase and stores the key, ids and index strings. A makeBase call that arrives before then
 * is kept, and only the latest such call, and it is replayed once the SystemBase is ready. All
 * state is static, so the factory serves one pending request and one set of index strings at a
 * time.
 */
package com.calbedor.tasdk.base;

import android.content.Context;

import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.entity.SystemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件Base工厂
 */
public class BaseFactory {
	private static CreateBaseFinishListener listener;
	public static final int REFER = 1;
	public static final int PAGE = 2;
	public static final int CUSTOMEVENT = 3;
	private static List<Base> mBases = new ArrayList<>();
	private static String mUUID;
	private static String mIndex;
	private static String mLoadIndex;
	private static SystemBase mSystemBase;
	/**
	 * Set by the latest makeBase call; a replayed request uses whatever value is current at replay
	 * time.
	 */
	private static int mType = 0;
	private static int myIndex = 0;
	/**
	 * Reused across calls and cleared right after the listener returns, so a listener that keeps
	 * the list must copy it.
	 */
	private static List<Object> finalBases = new ArrayList<>();

	public static void makeBase(int Type, List<Base> bases, int index,
			CreateBaseFinishListener createBaseFinishListener) {
		mType = Type;

		// 系统Base尚未生成时先保存请求，生成后再创建
		if (mSystemBase == null) {
			listener = createBaseFinishListener;
			mBases = bases;
			myIndex = index;
		} else {
			createBase(bases, index, createBaseFinishListener);
		}

	}

	private static void createBase(List<Base> bases, int index,
			CreateBaseFinishListener createBaseFinishListener) {
		for (int i = 0; i < bases.size(); i++) {
			Base finalBase = new Base();
			finalBase.setOs(mSystemBase.getOs());
			finalBase.setOv(mSystemBase.getOv());
			finalBase.setUUID(mSystemBase.getUUID());
			finalBase.setSv(mSystemBase.getSv());
			finalBase.setSh(mSystemBase.getSh());
			finalBase.setSw(mSystemBase.getSw());
			finalBase.setLang(mSystemBase.getLang());
			finalBase.setCountry(mSystemBase.getCountry());
			finalBase.setAv(mSystemBase.getAv());
			finalBase.setAn(mSystemBase.getAn());
			finalBase.setJb(mSystemBase.getJb());
			finalBase.setTz(mSystemBase.getTz());
			finalBase.setDm(mSystemBase.getDm());
			finalBase.setCarrier(mSystemBase.getCarrier());
			finalBase.setIp(mSystemBase.getIp());
			finalBase.setNt(mSystemBase.getNt());
			finalBase.setAk(mSystemBase.getAk());
			finalBase.setMpId(mSystemBase.getMpId());
			finalBase.setBid(mSystemBase.getBid());
			finalBase.setUid(mSystemBase.getUid());
			finalBase.setChannel(mSystemBase.getChannel());
			finalBase.setVt(bases.get(i).getVt());
			// Example: mLoadIndex "10", index 2, vt "abc" and mIndex "3" give loadIndex 12 and pv
			// "abc_3_2_12_<UUID>"; a non-numeric mLoadIndex throws NumberFormatException.
			int loadIndex = Integer.parseInt(mLoadIndex) + index;
			String seesion = bases.get(i).getVt() + "_" + mIndex + "_" + index
					+ "_" + loadIndex + "_" + finalBase.getUUID();
			finalBase.setPv(seesion);
			// REFER copies refer, PAGE copies view, title and docID; CUSTOMEVENT and any other
			// type add nothing.
			switch (mType) {
			case REFER:
				finalBase.setRefer(bases.get(i).getRefer());
				break;
			case PAGE:
				finalBase.setView(bases.get(i).getView());
				finalBase.setTitle(bases.get(i).getTitle());
				finalBase.setDocID(bases.get(i).getDocID());
				break;
			case CUSTOMEVENT:
				break;
			}
			finalBases.add(finalBase);
		}
		createBaseFinishListener.onFinished(finalBases);
		finalBases.clear();
	}

	public static void makeSystemBase(Context context, final String appKey,
			final String uid, final String mpid, final String channle,
			final String UUID, final String index, final String loadIndex) {

		SystemBaseFactory.makeSystemBaseInfo(context,
				new SystemBaseFactory.CreateSystemBaseFinishListener() {
					@Override
					public void onFinished(SystemBase base) {

						base.setAk(appKey);

						base.setUid(uid);

						base.setMpId(mpid);

						base.setChannel(channle);

						mUUID = UUID;

						mIndex = index;

						mLoadIndex = loadIndex;

						mSystemBase = base;

						// Replays a request that makeBase saved before the SystemBase existed.
						if (listener != null) {
							createBase(mBases, myIndex, listener);
						}
					}
				});
	}

	/**
	 * 创建基本信息监听
	 */
	public interface CreateBaseFinishListener {
		public void onFinished(List<Object> bases);
	}
}
