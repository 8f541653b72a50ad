/*
 * Plays one voice clip at a time for web pages through two JavascriptInterface methods. startAudio
 * releases any current player, prepares a new MediaPlayer asynchronously and starts it once it is
 * prepared; stopAudio releases it.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import java.io.IOException;

/**
 * 网页中的语音播放（js接口 OpenNativeMethod）
 */
public class AudioPlayer {
	private MediaPlayer player;

	public AudioPlayer(Context context) {
	}

	/** 播放url的语音，先停掉正在播放的 */
	@JavascriptInterface
	public void startAudio(String url) {
		// Releasing first means a second call cuts off the earlier clip.
		stopAudio();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			player.setDataSource(url);
			// prepareAsync returns at once, and playback begins in onPrepared.
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// A source that cannot be opened releases the new player, leaving nothing playing.
			stopAudio();
		}
	}

	@JavascriptInterface
	public void stopAudio() {
		// With no current player, the call does nothing.
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
