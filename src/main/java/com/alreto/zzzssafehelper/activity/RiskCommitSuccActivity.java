/*
 * Confirmation screen shown after a patrol report is submitted. The title back arrow and the
 * page's back button share one listener, which only closes this screen and returns to whatever
 * started it.
 */
package com.alreto.zzzssafehelper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;

/**
 * 巡查上报提交成功
 */
public class RiskCommitSuccActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risk_commit_succ);
		((TextView) findViewById(R.id.titleNameTV)).setText("提交成功");
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.titleBackIV).setOnClickListener(back);
		findViewById(R.id.succBackBtn).setOnClickListener(back);
	}
}
