/*
 * A full-screen pager over a list of image paths, with a "current/total" title. onCreate fills
 * paths either from the imgPaths extra or by copying the paths out of SelectedImages.images. It
 * builds one Glide-loaded ZoomImageView per page and keeps the title in step with the selected
 * page. ZoomImageView turns TouchGestureDetector callbacks into changes to its image matrix and
 * decides when the pager may take a touch.
 */
package com.alreto.zzzssafehelper.photo_picker;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.photo_picker.util.SelectedImages;
import com.alreto.zzzssafehelper.photo_picker.zoom.TouchGestureDetector;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 图片浏览：type为1时浏览imgPaths中的网络图片，否则浏览SelectedImages.images；从第ID张开始，可拖动、双指缩放
 */
public class GalleryActivity extends BaseActivity {
	ArrayList<String> paths = new ArrayList<String>();
	TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		if (getIntent().getIntExtra("type", 0) == 1) {
			paths = getIntent().getStringArrayListExtra("imgPaths");
		} else {
			// Only the path strings are copied, so later changes to the shared list do not change
			// this pager.
			for (int i = 0; i < SelectedImages.images.size(); i++) {
				paths.add(SelectedImages.images.get(i).getImagePath());
			}
		}
		titleText = (TextView) findViewById(R.id.titleNameTV);
		findViewById(R.id.titleBackIV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.galleryPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built fresh here and removed in destroyItem, so a page's zoom is lost
				// once it leaves the pager's kept range.
				ZoomImageView imageView = new ZoomImageView(context);
				Glide.with(context).load(paths.get(position)).into(imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				titleText.setText((position + 1) + "/" + paths.size());
			}
		});
		// ID is the zero-based start index; for example, ID 2 among 5 images opens page three
		// titled "3/5". The title is also set directly because no page change is reported when the
		// start index is 0.
		int position = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(position);
		titleText.setText((position + 1) + "/" + paths.size());
	}

	/**
	 * 由TouchGestureDetector驱动的图片：双指缩放（1到4倍），放大后可拖动；未放大时滑动交给ViewPager翻页
	 */
	static class ZoomImageView extends ImageView implements TouchGestureDetector.OnGestureListener {
		TouchGestureDetector detector;
		/**
		 * base is the fitted matrix captured on the first touch, matrix is the current transform,
		 * and zoom is the scale relative to base, kept within 1 to 4.
		 */
		Matrix base = new Matrix();
		Matrix matrix = new Matrix();
		float zoom = 1;

		public ZoomImageView(Context context) {
			super(context);
			// Starts fitted and centred. The switch to MATRIX waits until the first touch, when
			// the fitted matrix is known.
			setScaleType(ScaleType.FIT_CENTER);
			detector = TouchGestureDetector.create(context, this);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (getScaleType() != ScaleType.MATRIX) {
				// 从居中显示时的矩阵开始变换
				base.set(getImageMatrix());
				matrix.set(base);
				setScaleType(ScaleType.MATRIX);
			}
			// While the image is zoomed in or two fingers are down, the pager is told not to
			// intercept, so drags pan and pinches scale. At zoom 1 with one finger, the pager can
			// take the swipe and change page.
			getParent().requestDisallowInterceptTouchEvent(zoom > 1 || event.getPointerCount() > 1);
			return detector.onTouchEvent(event);
		}

		@Override
		public void onDrag(float dx, float dy) {
			// Pans only while the image is enlarged and no pinch is in progress, so a fitted image
			// never drifts off centre.
			if (zoom > 1 && !detector.isScaling()) {
				matrix.postTranslate(dx, dy);
				setImageMatrix(matrix);
			}
		}

		@Override
		public void onFling(float startX, float startY, float velocityX, float velocityY) {
		}

		@Override
		public void onScale(float scaleFactor, float focusX, float focusY) {
			// zoom is cumulative, so the step applied is target/zoom. For example, zoom 2 with
			// factor 3 gives target min(4, 6) = 4 and a step of 2 around the focus point. Zoom 1.2
			// with factor 0.5 clamps to 1.
			float target = Math.max(1, Math.min(4, zoom * scaleFactor));
			if (target == 1) {
				// 缩回原大小时恢复居中显示
				matrix.set(base);
			} else {
				matrix.postScale(target / zoom, target / zoom, focusX, focusY);
			}
			// Stored after the step so that the next pinch is measured from the new scale.
			zoom = target;
			setImageMatrix(matrix);
		}
	}
}
