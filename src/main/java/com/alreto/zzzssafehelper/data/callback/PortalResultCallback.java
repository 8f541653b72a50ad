/*
 * Receives the result object of a Huawei portal sync or heartbeat call.
 */
package com.alreto.zzzssafehelper.data.callback;

import com.alreto.zzzssafehelper.domain.WifiSyncPortalResult_HW;

/**
 * 华为门户同步/心跳结果
 */
public interface PortalResultCallback {
	void onResult(WifiSyncPortalResult_HW result);
}
