/*
 * Hosts the patrol report fragment and registers itself as the fragment's switch listener. When
 * the fragment asks, onSwitchToday opens a date picker and returns the chosen date to the fragment
 * through applyFillCheckDate.
 */
package com.alreto.zzzssafehelper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.fragment.RiskClueAddFragment;
import com.alreto.zzzssafehelper.util.DateOffsetUtils;
import com.alreto.zzzssafehelper.widget.DatePickerDialog;

import java.util.Calendar;

/**
 * 巡查上报：承载RiskClueAddFragment，"补录"时选择今天以前的日期
 */
public class RiskClueAddActivity extends BaseActivity implements RiskClueAddFragment.OnSwitchTodayListener {

	/**
	 * Kept so the picker's listener calls back into the same fragment instance that was added.
	 */
	RiskClueAddFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		((TextView) findViewById(R.id.titleNameTV)).setText("巡查上报");
		findViewById(R.id.titleBackIV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fragment = new RiskClueAddFragment();
		fragment.setSwitchListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
	}

	@Override
	public void onSwitchToday() {
		Calendar c = Calendar.getInstance();
		// The picker opens on yesterday; Calendar rolls across month and year boundaries, so on
		// the first of a month it starts on the last day of the previous month.
		c.add(Calendar.DAY_OF_MONTH, -1);
		new DatePickerDialog(context, new DatePickerDialog.OnDateSelectedListener() {
			@Override
			public void onDateSelected(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, hence month + 1: year y, month 2, day 7 becomes
				// "y-03-07", with month and day padded to two digits.
				fragment.applyFillCheckDate(String.format("%d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), "0",
				DateOffsetUtils.getOffsetDate(-1), "").show();
	}
}
