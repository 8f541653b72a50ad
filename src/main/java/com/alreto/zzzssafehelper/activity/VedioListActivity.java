/*
 * Shows live video from networked recorders. The channel list comes either from the launching
 * Intent or from a device-list HTTP request, and it fills a grid; the selected channel plays into
 * one SurfaceView. Choosing a channel runs on a background thread, which logs in to that channel's
 * device, starts a real-time preview and tries to open voice talk. loginId, playId and talking
 * describe the single live session. onStop stops playback and talk, and onDestroy also logs out
 * and releases the SDK. initSdk must succeed before any other SDK call, and initHandler must run
 * before loadDeviceList because the request reports to that handler.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.adapter.VedioAdapter;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.VedioInfo;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.MessageHandler;
import com.alreto.zzzssafehelper.util.ToastUtil;
import com.alreto.zzzssafehelper.vedio.PlaySurfaceView;
import com.alreto.zzzssafehelper.vedio.VideoPlayerUtil;
import com.alreto.zzzssafehelper.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VedioListActivity extends BaseActivity
{
    TextView titleName;
    ImageView titleBack;
    Button   titleRightButton;

    private MyGridView channelGrid;

    /**
     * Filled by the SDK during login with the device's channel counts and starting channel
     * numbers.
     */
    private NET_DVR_DEVICEINFO_V30 deviceInfo = null;

    /**
     * -1 means no session; switchDevice logs in while this is negative and logs out otherwise, so
     * callers that want a fresh login reset it first.
     */
    private int                    loginId    = -1;                         // 登录ID

    /**
     * Handle returned by the real-time preview call, or -1; stopPreview puts it back to -1 only
     * when the SDK stop succeeds.
     */
    private int                    playId     = -1;                         // 预览的ID
    /**
     * startPreview refuses to start while this is 0 or more; in this class it stays -1.
     */
    private int                    playbackId = -1;
    /**
     * Starting channel reported by the device. It is only logged; the preview uses the channel id
     * from the list entry instead.
     */
    private int                    startChannel = 0;

    private List<VedioInfo>        vedioList;
    private VedioAdapter adapter;
    private static PlaySurfaceView[] playSurfaces = new PlaySurfaceView[4];

    private SurfaceView playerSurface;
    private Button stopButton;

    /**
     * True while voice talk is open. startPreview sets it, toggleTalk flips it only when the SDK
     * call succeeds, and onStop clears it.
     */
    private boolean talking = false;                                        // 是否正在语音对话状态
    private final String tag = "VedioListActivity";
    private Button talkButton;

    /**
     * Returns the SDK login handle, or -1 on failure. As a side effect it refreshes deviceInfo and
     * startChannel. For example, a device that reports 0 analog channels and 8 IP channels gets
     * startChannel = byStartDChan.
     */
    private int loginDevice(String deviceIp, int devicePort, String deviceUsername, String devicePassword)
    {
        int m_iLogID = -1;
        deviceInfo = new NET_DVR_DEVICEINFO_V30();

        if (deviceInfo == null)
        {
            Log.e(tag, "HKNetDvrDeviceInfoV30 new is failed!");
            return -1;
        }

        m_iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(deviceIp, devicePort, deviceUsername, devicePassword,
                deviceInfo);

        // A negative handle means the login failed; the reason is only available from GetLastError
        // right after the call.
        if (m_iLogID < 0)
        {
            Log.e(tag, "NET_DVR_Login is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return -1;
        }

        // Analog channels take precedence over IP channels; if neither count is positive,
        // startChannel keeps its previous value.
        if (deviceInfo.byChanNum > 0)
        {
            startChannel = deviceInfo.byStartChan;
        }
        else if (deviceInfo.byIPChanNum > 0)
        {
            startChannel = deviceInfo.byStartDChan;
        }
        Log.i(tag, "NET_DVR_Login is Successful!");

        return m_iLogID;
    }

    /**
     * Called on a worker thread by switchDevice right after a successful login. channelId must
     * parse as an int; otherwise the NumberFormatException ends up in switchDevice's catch.
     */
    private void startPreview(String channelId)
    {
        progressDialog.dismiss();
        if (playbackId >= 0)
        {
            Log.i(tag, "Please stop palyback first");
            return;
        }
        Log.i(tag, "m_iStartChan:" + startChannel);
        
        NET_DVR_PREVIEWINFO previewinfo = new NET_DVR_PREVIEWINFO();

        previewinfo.lChannel = Integer.parseInt(channelId);
        previewinfo.dwStreamType = 0;
        previewinfo.bBlocked = 1;
        // The video is rendered into the layout's player surface through its holder.
        previewinfo.hHwnd = playerSurface.getHolder(); // 预览窗口
        
        // Uses the handle from the preceding login; a negative result means no preview, and playId
        // then holds that negative value.
        playId = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(loginId, previewinfo, null);
        if (playId < 0)
        {
            ToastUtil.show(getApplicationContext(), "用户验证失败！");
            Log.e(tag, "NET_DVR_RealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return;
        }
        // Voice talk is opened automatically with every preview. This runs off the UI thread, so
        // the button image is changed through runOnUiThread.
        if (VideoPlayerUtil.startVoiceTalk(loginId) >= 0)
        {
            talking = true;
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    talkButton.setBackgroundResource(R.drawable.vedio_stop);
                }
            });
        }
        Log.i(tag, "NetSdk Play sucess ***********************3***************************");
    }

    private void stopPreview()
    {
        // Nothing to stop when no preview is open; on an SDK stop failure playId keeps its handle.
        if (playId < 0)
        {
            Log.e(tag, "m_iPlayID < 0");
            return;
        }

        if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(playId))
        {
            Log.e(tag, "StopRealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return;
        }
        playId = -1;
    }
    
    
    /**
     * Builds the handler that receives the HttpRequestTask result. msg.what is either the request
     * code 2 or HttpRequestTask.FAILED, and msg.obj holds the response body shown in the comment
     * below.
     */
    private void initHandler(){
        handler = new MessageHandler(context)
        {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                progressDialog.dismiss();
                // result:{"result":"ok","msg":"返回处理结果说明","data":[{},{},{}]}
                JSONArray jsonArray = null;
                try
                {
                    // The body is parsed before msg.what is checked. A JSON error leaves jsonArray
                    // null, which case 2 treats as no devices: it shows a toast and finishes.
                    JSONObject obj = new JSONObject((String) msg.obj);
                    String result = obj.getString("result");
                    String resultMsg = obj.getString("msg");

                    // A result other than "ok" shows the server's message and leaves the list
                    // unbuilt.
                    if (!result.equals("ok"))
                    {
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
                        return;
                    }
                    jsonArray = obj.getJSONArray("data");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                vedioList = new ArrayList<VedioInfo>();
                switch (msg.what)
                {
                    case HttpRequestTask.FAILED:
                        ToastUtil.show(getApplicationContext(), "网络请求失败，请稍后再试！");
                        finish();
                        break;
                    // 2 is the request code that loadDeviceList passes to HttpRequestTask.
                    case 2:
                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            // Each device entry expands into one VedioInfo per channel, and each
                            // copy carries that device's address, port and credentials. For
                            // example, two devices with 3 and 1 channels give 4 grid items in that
                            // order.
                            for (int index = 0; index < jsonArray.length(); index++)
                            {
                                // A malformed entry or port stops only that device. Channels of
                                // that device added before the failure stay in the list, and the
                                // loop continues with the next device.
                                try
                                {
                                    JSONObject tempObj = jsonArray.getJSONObject(index);
                                    JSONArray channelArray = tempObj.getJSONArray("a_channels");
                                    String deviceIp = tempObj.getString("c_ip");
                                    int devicePort = Integer.parseInt(tempObj.getString("i_port"));
                                    String deviceUsername = tempObj.getString("c_user_name");
                                    String encryptedPassword = tempObj.getString("c_user_pwd");
                                    String devicePassword = decryptPassword(encryptedPassword);

                                    for (int subIndex = 0; subIndex < channelArray.length(); subIndex++)
                                    {
                                        VedioInfo vedioInfo = new VedioInfo();

                                        vedioInfo.setDeviceIp(deviceIp);
                                        vedioInfo.setDevicePort(devicePort);
                                        vedioInfo.setDeviceUsername(deviceUsername);
                                        vedioInfo.setDevicePassword(devicePassword);

                                        JSONObject subObj = channelArray.getJSONObject(subIndex);
                                        String channelId = subObj.getString("i_channel_no");
                                        String channelName = subObj.getString("c_name");

                                        vedioInfo.setChannelId(channelId);
                                        vedioInfo.setChannelName(channelName);
                                        vedioList.add(vedioInfo);
                                    }
                                }
                                catch (JSONException | NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Every entry may have failed to parse even though the array was
                            // non-empty.
                            if (vedioList.isEmpty())
                            {
                                ToastUtil.show(getApplicationContext(), "暂无视频设备！");
                                finish();
                                break;
                            }
                            // The first channel is selected automatically. Its login runs on a new
                            // thread so the network call stays off the UI thread, while the grid
                            // is built here with position 0 highlighted.
                            final VedioInfo firstInfo = vedioList.get(0);
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    switchDevice(firstInfo.getDeviceIp(), firstInfo.getDevicePort(),
                                            firstInfo.getDeviceUsername(), firstInfo.getDevicePassword(),
                                            firstInfo.getChannelId());
                                }
                            }).start();

                            adapter = new VedioAdapter(getApplication(), vedioList);
                            channelGrid.setAdapter(adapter);
                            adapter.setSelectedPosition(0);
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            ToastUtil.show(getApplicationContext(), "暂无视频设备！");
                            finish();
                        }
                        break;
                }
            }

        };
    }
    /**
     * 激活设备
     */
    private void switchDevice(final String deviceIp, final int devicePort, final String deviceUsername, final String devicePassword, final String channelId)
    {
        try
        {
            if (loginId < 0)
            {
                // 注册
                loginId = loginDevice(deviceIp, devicePort, deviceUsername, devicePassword);
                // 失败提示
                if (loginId < 0)
                {
                    // Closes the spinner shown by initViews or by a grid tap, since on failure no
                    // preview will close it.
                    progressDialog.dismiss();
                    Log.e(tag, "This device logins failed!");
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(getApplicationContext(), "用户验证失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                else
                { // 开始播放
                    startPreview(channelId);
                }
                System.out.println("m_iLogID=" + loginId);

                // The exception callback is registered only after the preview has started; if
                // registration fails, the failure is just logged and the preview keeps running.
                ExceptionCallBack oexceptionCbf = createExceptionCallBack();
                if (oexceptionCbf == null)
                {
                    Log.e(tag, "ExceptionCallBack object is failed!");
                    return;
                }

                if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(oexceptionCbf))
                {
                    Log.e(tag, "NET_DVR_SetExceptionCallBack is failed!");
                    return;
                }

                Log.i(tag, "Login sucess ****************************1***************************");
            }
            else
            {
                // 注销登录
                if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(loginId))
                {
                    Log.e(tag, " NET_DVR_Logout is failed!");
                    return;
                }
                loginId = -1;
            }
        }
        catch (Exception err)
        {
            Log.e(tag, "error: " + err.toString());
        }
    }

    /**
     * The SDK reports device exceptions here; only the exception type is printed.
     */
    private ExceptionCallBack createExceptionCallBack()
    {
        return new ExceptionCallBack()
        {
            public void fExceptionCallBack(int arg0, int arg1, int arg2)
            {
                System.out.println("recv exception, type:" + arg0);
            }
        };
    }

    /**
     * NET_DVR_Init must precede every other SDK call. On failure onCreate finishes the activity,
     * and after success the SDK also writes its log files under the given directory.
     */
    private boolean initSdk()
    {   
        if (!HCNetSDK.getInstance().NET_DVR_Init())
        {
            Log.e(tag, "HCNetSDK init is failed!");
            return false;
        }
        HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
        return true;
    }

    /**
     * Base64-decodes the stored password and turns the bytes into a String with the platform
     * default charset; for example "YWJj" becomes "abc".
     */
    private String decryptPassword(String encryptedPassword)
    {
        byte[] oriBytes = Base64.decodeBase64(encryptedPassword.getBytes());
        return new String(oriBytes);
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载，请稍后....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        
        stopButton = (Button) this.findViewById(R.id.btn_stop);
        talkButton = (Button) this.findViewById(R.id.btn_talk);
        playerSurface = (SurfaceView) this.findViewById(R.id.view_Player);
        channelGrid = (MyGridView) findViewById(R.id.vedio_mGridView);
        
        titleName = (TextView) findViewById(R.id.titleNameTV);
        titleBack = (ImageView) findViewById(R.id.titleBackIV);
        titleRightButton = (Button) findViewById(R.id.titleRightBtn);
        
        titleName.setText("视频监控");
        
        titleBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        
        

        talkButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                toggleTalk();
            }
        });

        // 格子宽度
        channelGrid.setHorizontalSpacing(3);
        // 格子高度
        channelGrid.setVerticalSpacing(3);

        // A tap highlights the item and shows the spinner. It stops the preview and logs out on
        // the UI thread, so the background switchDevice call sees loginId -1 and logs in to the
        // tapped channel's device.
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressWarnings("deprecation")  //声明的方法已被弃用
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
            {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                progressDialog.show();
                if (loginId >= 0)
                {
                    stopPreview();
                    HCNetSDK.getInstance().NET_DVR_Logout_V30(loginId);
                    loginId = -1;
                }
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        switchDevice(vedioList.get(position).getDeviceIp(), vedioList.get(position).getDevicePort(),
                                vedioList.get(position).getDeviceUsername(), vedioList.get(position).getDevicePassword(),
                                vedioList.get(position).getChannelId());
                    }
                }).start();
            }
        });
    }

    /**
     * 获取设备信息
     */
    private void loadDeviceList()
    {
        // http://{serverip}/oka_center/alarmApi/getDeviceList?schoolid={schoolid}
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
        HttpRequestTask downLoadTask = new HttpRequestTask(
                context,
                handler,
                2,
                "http://service.campus-monitor.example/oka_center/alarmApi/getDeviceList",
                nameValuePairs);
        downLoadTask.start();
    }

    /**
     * 开始和停止语音对讲
     */
    private void toggleTalk()
    {
        try
        {
            if (!talking)
            {
                if (VideoPlayerUtil.startVoiceTalk(loginId) >= 0)
                {
                    talking = true;
                    talkButton.setBackgroundResource(R.drawable.vedio_stop);
                }
            }
            else
            {
                if (VideoPlayerUtil.stopVoiceTalk())
                {
                    talking = false;
                    talkButton.setBackgroundResource(R.drawable.vedio_open);
                }
            }
        }
        catch (Exception err)
        {
            Log.e(tag, "error: " + err.toString());
        }
        return;
    }
    
    /**
     * Keeps the screen on while watching. If the SDK cannot start, the activity finishes.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vediolist);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!initSdk())
        {
            finish();
        }
        else 
        {
            initHandler();
            initViews();
            
            Intent intent = getIntent();
            if(intent.hasExtra("deviceList")){
                // With a "deviceList" extra the list is taken as given and the network request is
                // skipped; "index" (default 0) chooses the entry to open and highlight.
                vedioList = (List<VedioInfo>) intent.getSerializableExtra("deviceList");
                int index = intent.getIntExtra("index", 0);
                final VedioInfo vedioInfo = vedioList.get(index);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        switchDevice(vedioInfo.getDeviceIp(), vedioInfo.getDevicePort(), vedioInfo.getDeviceUsername(),
                                vedioInfo.getDevicePassword(), vedioInfo.getChannelId());
                    }
                }).start();

                adapter = new VedioAdapter(getApplication(), vedioList);
                channelGrid.setAdapter(adapter);
                adapter.setSelectedPosition(index);
                adapter.notifyDataSetChanged();
            }else{
                loadDeviceList();
            }
            
            
        }
    }
    
    
    /**
     * Stops the preview, talk and login before NET_DVR_Cleanup so that the SDK is released last.
     * The handles are passed even when they are -1.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        HCNetSDK.getInstance().NET_DVR_StopRealPlay(playId);
        if (talking)
        {
            VideoPlayerUtil.stopVoiceTalk();
        }
        HCNetSDK.getInstance().NET_DVR_Logout_V30(loginId);
        HCNetSDK.getInstance().NET_DVR_Cleanup();
    }

    /**
     * Leaving the screen stops the video and talk but keeps the login; playId is not reset here.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        HCNetSDK.getInstance().NET_DVR_StopRealPlay(playId);
        if (talking)
        {
            VideoPlayerUtil.stopVoiceTalk();
            talking = false;
            talkButton.setBackgroundResource(R.drawable.vedio_open);
        }
    }

}
