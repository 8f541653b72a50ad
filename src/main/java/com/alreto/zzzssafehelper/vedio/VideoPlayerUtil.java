/*
 * Keeps one voice-talk handle from the network SDK in a static field; starting a talk first closes
 * any open one.
 */
package com.alreto.zzzssafehelper.vedio;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;

/**
 * 语音对讲：同一时间只保持一路对讲。
 */
public class VideoPlayerUtil {

	private static int talkHandle = -1;

	public static int startVoiceTalk(int loginId) {
		if (talkHandle >= 0) {
			stopVoiceTalk();
		}
		// A negative handle means failure; it is stored as is, so the next start skips the stop.
		talkHandle = HCNetSDK.getInstance().NET_DVR_StartVoiceCom(loginId);
		if (talkHandle < 0) {
			Log.e("VideoPlayerUtil", "NET_DVR_StartVoiceCom is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
		}
		return talkHandle;
	}

	public static boolean stopVoiceTalk() {
		boolean stopped = HCNetSDK.getInstance().NET_DVR_StopVoiceCom(talkHandle);
		// Reset even when the SDK stop fails, so the same handle is never stopped twice.
		talkHandle = -1;
		return stopped;
	}
}
