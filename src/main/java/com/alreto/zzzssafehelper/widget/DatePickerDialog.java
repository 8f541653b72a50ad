/*
 * Dialog that stacks a DatePicker and a confirm button in a vertical layout. The picker starts at
 * the given date within optional bounds, and the button reports the picked date to the listener
 * and closes the dialog.
 */
package com.alreto.zzzssafehelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期选择框：mode "0" 只选年月日；maxDate、minDate 为 yyyy-MM-dd，空串表示不限
 */
public class DatePickerDialog extends Dialog {

	public interface OnDateSelectedListener {
		void onDateSelected(DatePicker view, int year, int month, int day);
	}

	public DatePickerDialog(Context context, final OnDateSelectedListener listener, int year, int month, int day,
			String mode, String maxDate, String minDate) {
		super(context);
		setTitle("选择日期");
		final DatePicker picker = new DatePicker(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// One try block covers both bounds, so an unparsable maxDate also leaves minDate unset.
		try {
			// Bounds parse as midnight of that day in the default time zone; a null or empty
			// string leaves that side open.
			if (maxDate != null && maxDate.length() > 0) {
				picker.setMaxDate(sdf.parse(maxDate).getTime());
			}
			if (minDate != null && minDate.length() > 0) {
				picker.setMinDate(sdf.parse(minDate).getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The month is zero-based, as DatePicker uses it, and it is set after the bounds so that
		// they already apply.
		picker.updateDate(year, month, day);
		Button okButton = new Button(context);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clearFocus commits any value still being typed into the picker's fields before
				// the date is read.
				picker.clearFocus();
				// The month passed on is zero-based, so March arrives as 2.
				listener.onDateSelected(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(picker);
		layout.addView(okButton);
		setContentView(layout);
	}
}
