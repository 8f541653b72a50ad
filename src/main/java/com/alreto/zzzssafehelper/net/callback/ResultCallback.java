/*
 * Receives a parsed API result that carries a result and a message.
 */
package com.alreto.zzzssafehelper.net.callback;

import com.alreto.zzzssafehelper.domain.BaseResult;

/**
 * 接口返回 result/msg 的回调
 */
public interface ResultCallback {
	void onResult(BaseResult result);
}
