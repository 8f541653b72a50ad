/*
 * Center-crops the input to the requested size with Glide's TransformationUtils. It then draws the
 * result into a second bitmap clipped to a rounded rectangle, with the corner radius fixed in
 * pixels when the transform is built.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide圆角：先居中裁剪到目标大小，再切radius（dp）圆角
 */
public class RoundedCornersTransform extends BitmapTransformation {
	private final float radius;

	public RoundedCornersTransform(Context context, int radiusDp) {
		super(context);
		// Converted from dp once: 8 dp at density 2.0 gives 16 px.
		radius = radiusDp * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// A pooled bitmap, which may be null, is offered as the crop target; centerCrop scales the
		// input to fill outWidth×outHeight and trims the overflow on the longer side.
		Bitmap source = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888),
				toTransform, outWidth, outHeight);
		// A second bitmap of the same size takes the rounded drawing; the shader samples source at
		// the same coordinates, so no offset is needed.
		Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The rectangle spans the whole bitmap, so only the four corners lose pixels.
		new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// The radius is part of the id, so transforms with different radii are cached apart.
		return getClass().getName() + radius;
	}
}
