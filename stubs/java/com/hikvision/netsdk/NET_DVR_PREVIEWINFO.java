// Stand-in for the Hikvision network SDK's preview parameters (the SDK can't be had here).
package com.hikvision.netsdk;

import android.view.SurfaceHolder;

public class NET_DVR_PREVIEWINFO {
	public int lChannel;
	public int dwStreamType;
	public int bBlocked;
	public SurfaceHolder hHwnd;
}
