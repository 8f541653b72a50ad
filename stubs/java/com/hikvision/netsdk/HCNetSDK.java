// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk), which can't be had here: an in-memory DVR.
// Login needs ip, port, user and password and reports CHANNELS analog channels from START_CHANNEL; real-play
// and voice talk need a live login (real-play also a channel in range); failures set NET_DVR_GetLastError.
package com.hikvision.netsdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HCNetSDK {
	public static final int CHANNELS = 16;
	public static final int START_CHANNEL = 1;
	// error codes of this stand-in
	public static final int ERR_NONE = 0, ERR_NOT_INIT = 1, ERR_PARAMETER = 2, ERR_USER_ID = 3, ERR_CHANNEL = 4,
			ERR_HANDLE = 5;

	private static final HCNetSDK instance = new HCNetSDK();
	private static final Map<Integer, String> logins = new HashMap<Integer, String>(); // login id -> "user@ip:port"
	private static final Map<Integer, Integer> plays = new HashMap<Integer, Integer>(); // play handle -> login id
	private static final Map<Integer, Integer> talks = new HashMap<Integer, Integer>(); // talk handle -> login id
	private static boolean initialized;
	private static int nextId;
	private static int lastError;
	private static ExceptionCallBack exceptionCallBack;

	public static HCNetSDK getInstance() {
		return instance;
	}

	/**
	 * Unlike the SDK's init, this loads no native library and cannot fail.
	 */
	public synchronized boolean NET_DVR_Init() {
		initialized = true;
		return true;
	}

	public synchronized boolean NET_DVR_Cleanup() {
		initialized = false;
		return true;
	}

	// No log is written by the stand-in.
	public synchronized boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDelete) {
		return initialized || fail(ERR_NOT_INIT);
	}

	/**
	 * The callback is stored but never called, whereas the SDK calls it on device exceptions such
	 * as a dropped connection.
	 */
	public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
		exceptionCallBack = callBack;
		return initialized || fail(ERR_NOT_INIT);
	}

	public synchronized int NET_DVR_GetLastError() {
		return lastError;
	}

	public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String password,
			NET_DVR_DEVICEINFO_V30 info) {
		if (!initialized) {
			return failId(ERR_NOT_INIT);
		}
		// No device is contacted, so any non-empty credentials log in; the SDK would reject a
		// wrong password or an unreachable address.
		if (empty(ip) || port <= 0 || empty(user) || empty(password) || info == null) {
			return failId(ERR_PARAMETER);
		}
		info.byChanNum = CHANNELS;
		info.byStartChan = START_CHANNEL;
		info.byIPChanNum = 0;
		info.byStartDChan = 0;
		logins.put(++nextId, user + "@" + ip + ":" + port);
		lastError = ERR_NONE;
		return nextId;
	}

	public synchronized boolean NET_DVR_Logout_V30(int userId) {
		if (logins.remove(userId) == null) {
			return fail(ERR_USER_ID);
		}
		release(plays, userId);
		release(talks, userId);
		lastError = ERR_NONE;
		return true;
	}

	public synchronized int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO preview, RealPlayCallBack callBack) {
		if (!logins.containsKey(userId)) {
			return failId(ERR_USER_ID);
		}
		if (preview == null || preview.lChannel < START_CHANNEL || preview.lChannel >= START_CHANNEL + CHANNELS) {
			return failId(ERR_CHANNEL);
		}
		// Nothing is drawn to the preview's SurfaceHolder, where the SDK would render the video.
		plays.put(++nextId, userId);
		lastError = ERR_NONE;
		return nextId;
	}

	public synchronized boolean NET_DVR_StopRealPlay(int playHandle) {
		return stop(plays, playHandle);
	}

	public synchronized int NET_DVR_StartVoiceCom(int userId) {
		if (!logins.containsKey(userId)) {
			return failId(ERR_USER_ID);
		}
		talks.put(++nextId, userId);
		lastError = ERR_NONE;
		return nextId;
	}

	public synchronized boolean NET_DVR_StopVoiceCom(int talkHandle) {
		return stop(talks, talkHandle);
	}

	private static boolean stop(Map<Integer, Integer> handles, int handle) {
		if (handles.remove(handle) == null) {
			return fail(ERR_HANDLE);
		}
		lastError = ERR_NONE;
		return true;
	}

	private static void release(Map<Integer, Integer> handles, int userId) {
		for (Iterator<Integer> it = handles.values().iterator(); it.hasNext();) {
			if (it.next() == userId) {
				it.remove();
			}
		}
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static boolean fail(int error) {
		lastError = error;
		return false;
	}

	private static int failId(int error) {
		lastError = error;
		return -1;
	}
}
