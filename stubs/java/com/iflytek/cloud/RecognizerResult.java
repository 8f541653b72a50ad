// Stand-in for the iFlytek speech SDK's RecognizerResult (the SDK can't be had here): a dictation result as IAT JSON.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
