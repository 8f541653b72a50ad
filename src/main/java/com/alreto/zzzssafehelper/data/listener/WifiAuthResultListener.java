/*
 * Receives the Huawei wifi authentication result object when authentication finishes.
 */
package com.alreto.zzzssafehelper.data.listener;

import com.alreto.zzzssafehelper.domain.WifiAutoResult_HW;

/**
 * 华为wifi认证结果
 */
public interface WifiAuthResultListener {
	void onResult(WifiAutoResult_HW results);
}
