// Stand-in for the Hikvision network SDK's real-play data callback (the SDK can't be had here).
// The in-memory DVR has no stream, so it has nothing to deliver.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
}
