// Stand-in for the Hikvision network SDK's exception callback (the SDK can't be had here).
package com.hikvision.netsdk;

public interface ExceptionCallBack {
	void fExceptionCallBack(int type, int userId, int handle);
}
