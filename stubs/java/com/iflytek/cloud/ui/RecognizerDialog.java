// Stand-in for the iFlytek speech SDK's RecognizerDialog (the SDK and its speech engine can't be had here):
// a dialog with a text field; on "确定" the typed words come back as one IAT-format result (isLast true),
// nothing typed comes back as an error.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;
	private final EditText input;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		setTitle("请输入要说的话");
		input = new EditText(context);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input);
		layout.addView(ok);
		setContentView(layout);
		if (initListener != null) {
			initListener.onInit(0);
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	private void finish() {
		String words = input.getText().toString();
		input.setText("");
		dismiss();
		if (listener == null) {
			return;
		}
		if (words.trim().length() == 0) {
			listener.onError(new SpeechError("没有听到说话"));
			return;
		}
		try {
			JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray()
					.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", words)))));
			listener.onResult(new RecognizerResult(result.toString()), true);
		} catch (JSONException e) {
			listener.onError(new SpeechError(e.getMessage()));
		}
	}
}
