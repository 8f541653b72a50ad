/*
 * Wraps the recording fragment in a titled container. The fragment reports back through onResult,
 * and only a non-empty path closes the screen with a result.
 */
package com.alreto.zzzssafehelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.base.BaseFragment;
import com.alreto.zzzssafehelper.fragment.RecordAudioFragment;
import com.alreto.zzzssafehelper.util.AppUtils;

/**
 * 录音：承载RecordAudioFragment，确认后以结果码1返回录音文件路径SoundPath
 */
public class RecordAudioActivity extends BaseActivity implements BaseFragment.ResultCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		((TextView) findViewById(R.id.titleNameTV)).setText("录音");
		findViewById(R.id.titleBackIV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing here without setResult gives the caller RESULT_CANCELED and no path.
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, new RecordAudioFragment("")).commit();
	}

	// 录音界面每次点击后都会回调，只有确认后才带有路径
	@Override
	public void onResult(String result) {
		if (!AppUtils.isEmpty(result)) {
			Intent intent = new Intent();
			intent.putExtra("SoundPath", result);
			setResult(1, intent);
			finish();
		}
	}
}
