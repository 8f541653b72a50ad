// Stand-in for the Hikvision network SDK's device info (the SDK can't be had here): the channel numbers login fills.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte byChanNum;
	public byte byStartChan;
	public byte byIPChanNum;
	public byte byStartDChan;
}
