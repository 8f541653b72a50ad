/*
 * Base fragment that captures its host activity once the activity is created, accepts an
 * externally supplied Handler, and hides the soft keyboard whenever the fragment pauses.
 */
package com.alreto.zzzssafehelper.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alreto.zzzssafehelper.util.KeyboardUtils;

public class BaseFragment extends Fragment {
	public interface ResultCallback {
		public void onResult(String result);
		
	}
	
	protected Activity activity;
	
	protected Handler handler;
	
	public void setHandler(Handler handler) {
		this.handler = handler;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity stays null until this callback, so subclasses must not read it in onCreateView
		// or earlier.
		this.activity = getActivity();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		KeyboardUtils.hideSoftInput(getActivity());
		
	}
}
