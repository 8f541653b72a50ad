/*
 * Records a voice note from the microphone into one fixed AMR file, plays it back, and lets the
 * user discard or confirm it. onClick drives a state field (0 ready to record, 1 recording, 2
 * recorded and ready to play) together with the recording, playing and hasRecording flags that
 * guard each transition. While recording or playing, a Timer posts a message every second to
 * timeHandler, which formats the elapsed time. The host activity is cast to ResultCallback in
 * onAttach and receives soundPath after creation and after each click; confirming also sets result
 * 1 with extra "SoundPath" and finishes the activity.
 */
package com.alreto.zzzssafehelper.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseFragment;
import com.alreto.zzzssafehelper.util.FileUtil;
import com.alreto.zzzssafehelper.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class RecordAudioFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Directory and name of the single file that both recording and playback use; starting a new
     * recording deletes the old file first.
     */
    public static String recordDir = FileUtil.getStoragePath() + "/xyt/recordFile/";
    public static String fileName = "audio.amr";
    ResultCallback callback;
    private RecordViews views;
    /**
     * Set to 2 at creation when soundPath names an existing file, otherwise starts at 0.
     */
    private int state = 0;
    private String startHint = "点击开始录音";
    private boolean recording = false;
    private boolean playing = false;
    private boolean hasRecording = false;
    private long recordTime = 0;
    private long playTime = 0;
    private Timer timer;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so Timer ticks
     * from the timer thread reach the views through it. Code 1 shows recordTime and code 2 shows
     * playTime, each then adding 1000 ms, so the first tick at delay 0 shows 00:00; e.g.
     * recordTime 65000 gives m 1, s 5, "01:05".
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int m;
            int s;
            String time;
            switch (msg.what) {
                case 1:
                    m = (int) (recordTime / 1000 / 60);
                    s = (int) (recordTime / 1000 % 60);
                    time = String.format("%02d:%02d", m, s);
                    views.timeText.setText(time);
                    // recordTime is reset only when the recording is discarded, not when recording
                    // stops.
                    recordTime += 1000;
                    break;
                case 2:
                    m = (int) (playTime / 1000 / 60);
                    s = (int) (playTime / 1000 % 60);
                    time = String.format("%02d:%02d", m, s);
                    views.timeText.setText(time);
                    playTime += 1000;
                    break;
            }
        }

        ;
    };
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * Path passed to the constructor; cleared on discard and set to the fixed file on confirm.
     */
    private String soundPath;

    /**
     * A non-empty path to an existing file makes onActivityCreated open in the recorded state.
     */
    public RecordAudioFragment(String path) {
        this.soundPath = path;
    }

    private void startPlaying() {
        player = new MediaPlayer();
        try {
            // Always plays the fixed recordDir + fileName, not soundPath; a path given to the
            // constructor is only checked for existence.
            player.setDataSource(recordDir + fileName);
            player.prepare();
            player.start();
            // When playback ends by itself, the listener does what a manual stop does: it releases
            // the player, restores the play icon and buttons, resets playTime and cancels the
            // timer.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    togglePlaying(false);
                    playing = false;
                    views.controlImg.setImageResource(R.drawable.audio_luyin_play);
                    views.cancelText.setVisibility(View.VISIBLE);
                    views.confirmText.setVisibility(View.VISIBLE);
                    playTime = 0;
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            });
            Log.e(LOG_TAG, "prepare() play");

        } catch (IOException e) {
            // On failure the player is released and nulled; onClick tests for null and leaves the
            // state unchanged.
            Log.e(LOG_TAG, "prepare() failed");
            player.release();
            player = null;
            ToastUtil.show(activity, "播放失败");
        }
    }

    private static final String LOG_TAG = "AudioRecordTest";

    private void toggleRecording(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Requires a non-null player, i.e. a startPlaying that succeeded and was not yet stopped.
     */
    private void stopPlaying() {
        Log.e(LOG_TAG, "prepare() stop play");
        player.release();
        player = null;
    }

    private void togglePlaying(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    @SuppressWarnings("deprecation")
    private void startRecording() {
        File dir = new File(recordDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs the output format set before the encoder, and both before prepare;
        // the file is a 3GPP container holding AMR narrowband audio.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        Log.e("soundPath + soundName", "/" + recordDir + fileName);

        recorder.setOutputFile(recordDir + fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
            Log.e(LOG_TAG, "prepare() start");
            recorder.start();
        } catch (Exception e) {
            Log.e(LOG_TAG, "prepare() failed");
            recorder.release();
            recorder = null;
            ToastUtil.show(activity, "录音失败");
        }
    }

    private void stopRecording() {
        try {
            Log.e(LOG_TAG, "prepare() stop");
            // stop throws a RuntimeException when no valid audio was captured, e.g. when stopped
            // right after starting; the recorder is released either way.
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!FileUtil.isEmpty(soundPath)) {
            File file = new File(soundPath);
            if (file.exists()) {
                state = 2;
                views.controlImg.setImageResource(R.drawable.audio_luyin_play);
                views.leftImg.setVisibility(View.GONE);
                views.rightImg.setVisibility(View.GONE);
                views.cancelText.setVisibility(View.VISIBLE);
                views.confirmText.setVisibility(View.VISIBLE);
                views.timeText.setText("点击播放录音");
                hasRecording = true;
            }
        }
        // Reports the initial path to the host even when it is empty or names no file.
        callback.onResult(soundPath);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ResultCallback, or this cast throws ClassCastException.
        callback = (ResultCallback) getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == views.controlImg) {
            switch (state) {
                case 0:// 开始录音
                    state = 1;
                    // 每次录制前删除文件
                    File f = new File(recordDir + fileName);
                    if (f.exists()) {
                        f.delete();
                    }
                    views.audioImg.setImageResource(R.drawable.audio_luyin02);
                    views.controlImg.setImageResource(R.drawable.audio_luyin_end);
                    views.leftImg.setVisibility(View.VISIBLE);
                    views.rightImg.setVisibility(View.VISIBLE);
                    views.cancelText.setVisibility(View.GONE);
                    views.confirmText.setVisibility(View.GONE);
                    // Records only when nothing is recording, playing or kept; after a discard all
                    // three flags are false again.
                    if (!recording && !playing && !hasRecording) {
                        Log.e("1111", "2");

                        toggleRecording(true);
                        if (recorder == null) { // 录音失败，回到开始录音
                            state = 0;
                            views.audioImg.setImageResource(R.drawable.audio_luyin01);
                            views.controlImg.setImageResource(R.drawable.audio_luyin_start);
                            views.leftImg.setVisibility(View.GONE);
                            views.rightImg.setVisibility(View.GONE);
                            break;
                        }
                        recording = true;
                        // Ticks every 1000 ms starting at once, sending message code 1 to show the
                        // recording time.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1;
                                timeHandler.sendMessage(msg);
                            }
                        }, 0L, 1000L);
                    }
                    break;
                case 1:// 结束录音,等待播放
                    state = 2;
                    views.controlImg.setImageResource(R.drawable.audio_luyin_play);
                    views.leftImg.setVisibility(View.GONE);
                    views.rightImg.setVisibility(View.GONE);
                    views.cancelText.setVisibility(View.VISIBLE);
                    views.confirmText.setVisibility(View.VISIBLE);
                    // 停止录音
                    if (recording && !playing && !hasRecording) {
                        Log.e("1111", "3");
                        toggleRecording(false);
                        // Setting hasRecording moves later clicks on the control into the play
                        // branch.
                        recording = false;
                        hasRecording = true;
                        if (timer != null) {
                            timer.cancel();
                        }
                    }

                    break;
                case 2:// 播放
                    // 开始播放
                    if (!recording && !playing && hasRecording) {
                        togglePlaying(true);
                        // Playback failed to start; nothing changes, so the next click tries
                        // again.
                        if (player == null) {
                            break;
                        }
                        playing = true;
                        views.controlImg.setImageResource(R.drawable.audio_luyin_end);
                        views.cancelText.setVisibility(View.GONE);
                        views.confirmText.setVisibility(View.GONE);
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 2;
                                timeHandler.sendMessage(msg);
                            }
                        }, 0L, 1000L);
                    }
                    // 停止播放
                    else if (!recording && playing && hasRecording) {
                        togglePlaying(false);
                        playing = false;
                        views.controlImg.setImageResource(R.drawable.audio_luyin_play);
                        views.cancelText.setVisibility(View.VISIBLE);
                        views.confirmText.setVisibility(View.VISIBLE);
                        playTime = 0;
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    break;
            }
        } else if (v == views.cancelText) {
            // Discard acts only in state 2; it deletes the file, clears soundPath and all three
            // flags, and zeroes recordTime so the next recording starts at 00:00.
            if (state == 2) {
                state = 0;
                soundPath ="";
                File file1 = new File(recordDir + fileName);
                if (file1.exists()) {
                    file1.delete();
                }
                views.timeText.setText(startHint);
                views.audioImg.setImageResource(R.drawable.audio_luyin01);
                views.controlImg.setImageResource(R.drawable.audio_luyin_start);
                views.leftImg.setVisibility(View.GONE);
                views.rightImg.setVisibility(View.GONE);
                views.cancelText.setVisibility(View.GONE);
                views.confirmText.setVisibility(View.GONE);

                recording = false;
                playing = false;
                hasRecording = false;

                File file = new File(recordDir + fileName);
                if (file != null) {
                    if (file.exists()) {
                        file1.delete();
                    }
                }
                recordTime = 0;
            }
        } else if (v == views.confirmText) {
            // Returns the fixed file path with result code 1 and finishes the host activity; the
            // callback below still runs with the updated soundPath.
            String path = recordDir + fileName;
            soundPath = recordDir + fileName;
            Intent intent = new Intent();
            intent.putExtra("SoundPath", path);
            activity.setResult(1, intent);

            activity.finish();
        }
        // Runs after every click, so the host always holds the latest path, which is "" after a
        // discard.
        callback.onResult(soundPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the layout's root element are not applied.
        View view = inflater.inflate(R.layout.activity_record_fragment_audio,
                null);
        // Views are looked up once here and kept in the holder for onClick, the handler and the
        // playback listener.
        views = new RecordViews();
        views.timeText = (TextView) view.findViewById(R.id.timeText);
        views.controlImg = (ImageView) view.findViewById(R.id.controlImg);
        views.audioImg = (ImageView) view.findViewById(R.id.audioImg);
        views.leftImg = (ImageView) view.findViewById(R.id.leftImg);
        views.rightImg = (ImageView) view.findViewById(R.id.rightImg);
        views.cancelText = (TextView) view.findViewById(R.id.cancelText);
        views.confirmText = (TextView) view.findViewById(R.id.confirmText);
        views.timeText.setText(startHint);
        views.controlImg.setOnClickListener(this);
        views.cancelText.setOnClickListener(this);
        views.confirmText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Holder for the views found in onCreateView.
     */
    private class RecordViews {
        TextView timeText;
        ImageView controlImg;
        ImageView audioImg;
        ImageView leftImg;
        ImageView rightImg;
        TextView cancelText;
        TextView confirmText;
    }
}
