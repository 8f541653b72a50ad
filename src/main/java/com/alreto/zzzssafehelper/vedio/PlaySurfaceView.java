/*
 * Plain SurfaceView subclass made in code from a context.
 */
package com.alreto.zzzssafehelper.vedio;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 视频预览窗口
 */
public class PlaySurfaceView extends SurfaceView {

	public PlaySurfaceView(Context context) {
		super(context);
	}
}
