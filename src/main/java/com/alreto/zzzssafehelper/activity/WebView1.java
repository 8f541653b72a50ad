/*
 * Shows a web page in a WebView, with a title bar that has back and close controls, an optional
 * share button and optional location reporting. The page URL and title come from Intent extras.
 * Links on the same host as the starting URL stay in the view, tel: links and other hosts go to
 * outside apps, and .amr/.mp3 links play through AudioPlayer, which is also exposed to page
 * scripts. When a page script calls getAndroidGps, the handler enables location, the right-hand
 * button becomes a location button and coordinates are pushed back into the page through setGpsXY.
 * onDestroy stops location and audio, clears cookies and cache and destroys the view.
 */
package com.alreto.zzzssafehelper.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.base.DismissHandler;
import com.alreto.zzzssafehelper.data.LocationHelper;
import com.alreto.zzzssafehelper.data.NoticeStore;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.AudioPlayer;
import com.alreto.zzzssafehelper.util.LogUtil;

@SuppressLint("JavascriptInterface")
public class WebView1 extends BaseActivity
{
    private WebView       webView;
    private AudioPlayer   audioPlayer;

    /**
     * Read from the "isShare" extra; it only decides whether the right-hand button is shown at
     * first.
     */
    private boolean       shareEnabled = false;
    /**
     * Set only by handler message 0. After that the right-hand button serves location instead of
     * sharing, and resume and pause drive the location helper.
     */
    private boolean       locationEnabled = false;
    /**
     * Read from the "title" extra; sharing falls back to the page's own title when it is null.
     */
    @SuppressWarnings("unused")
    private String        shareTitle;

    private TextView      titleName, closeWebText;
    private ImageView     titleBack;
    private Button        shareButton;
    private String        pageTitle;
    private String        pageUrl;

    /**
     * Created in onCreate before initViews, so every location method can rely on it.
     */
    LocationHelper locationHelper;

    /**
     * Does nothing until location is enabled. After that it relabels the shared title-bar button,
     * replaces the share listener and requests a fix immediately. It is called from the handler,
     * from onResume and from a successful result for request code 0.
     */
    private void refreshLocationButton()
    {
        if (locationEnabled)
        {
            shareButton.setText("定位");
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    requestLocation();
                }
            });
            requestLocation();
        }
    }

    private void enableJavaScript(WebSettings settings)
    {
        settings.setJavaScriptEnabled(true);
    }

    private void stopLocation()
    {
        locationHelper.stop();
    }

    private void pauseLocation()
    {
        if (locationEnabled)
        {
            locationHelper.pause();
        }
    }
    
    /**
     * Each call starts the helper with a new callback. A fix is sent into the page as a
     * javascript: URL that calls setGpsXY(longitude, latitude, address) with all three passed as
     * strings.
     */
    private void requestLocation()
    {
        locationHelper.start(new LocationHelper.LocationCallback()
        {
            @Override
            public void onLocationReceived(BDLocation location)
            {
                if (location != null)
                {
                    LogUtil.log("WebView1", "经度：" + location.getLongitude() + "\n纬度：" + location.getLatitude()
                            + "\n海拔：" + location.getAltitude() + "\n" + "地址：" + location.getAddress().address);
                    
                    // 转义地址中的引号、反斜杠和换行，避免破坏脚本；没有地址时传空串
                    String address = location.getAddress().address;
                    if (address != null)
                    {
                        // Backslashes are escaped first so that the backslashes added for quotes
                        // and newlines are not doubled; for example a'b arrives in the script as
                        // a\'b.
                        address = address.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
                    }
                    String javaScriptString = "javascript:setGpsXY('" + location.getLongitude() + "','"
                            + location.getLatitude() + "','" + (address != null ? address : "") + "')";
                    webView.loadUrl(javaScriptString);
                }
                else
                {
                    LogUtil.log("WebView1", "定位失败！amapLocation != null");
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        pageTitle = getIntent().getStringExtra("titleName");
        pageUrl = getIntent().getStringExtra("url");
        Intent intent = getIntent();
        shareEnabled = intent.getBooleanExtra("isShare", false);
        shareTitle = intent.getStringExtra("title");

        titleName = (TextView) findViewById(R.id.titleNameTV);
        closeWebText = (TextView) findViewById(R.id.closeWeb);
        closeWebText.setVisibility(View.VISIBLE);
        titleBack = (ImageView) findViewById(R.id.titleBackIV);
        shareButton = (Button) findViewById(R.id.titleRightBtn);
        
        shareButton.setText("分享");
        if (shareEnabled) shareButton.setVisibility(View.VISIBLE);
        
        // refreshLocationButton replaces this listener once location is enabled.
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AppUtils.share(context, shareTitle != null ? shareTitle : webView.getTitle(), webView.getUrl(), "", 0);
            }
        });

        closeWebText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        titleName.setText(pageTitle);

        titleBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Back steps through the page history and finishes only when there is none; audio
                // is stopped in both cases.
                if (!webView.canGoBack())
                {
                    finish();
                }
                else
                {
                    webView.goBack();
                }
                audioPlayer.stopAudio();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        audioPlayer = new AudioPlayer(getApplication());
        // Page scripts reach the AudioPlayer through the name OpenNativeMethod.
        webView.addJavascriptInterface(audioPlayer, "OpenNativeMethod");
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        enableJavaScript(webView.getSettings());

        webView.setWebChromeClient(new WebChromeClient()
        {
            // Shows page alerts as a native dialog whose OK button confirms the JsResult;
            // returning true tells the WebView the alert is handled.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                LogUtil.log("WebView1", "onJsAlert");
                if (result != null)
                {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.prompt)
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, new AlertDialog.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    result.confirm();
                                }
                            }).show();
                    return true;
                }
                else
                {
                    return super.onJsAlert(view, url, message, result);
                }
            }

            // 设置网站图标
            public void onReceivedIcon(WebView view, Bitmap icon)
            {
                LogUtil.log("WebView1", "onReceivedIcon");

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

                if (bitmap != null)
                {
                    icon = bitmap;
                }
                super.onReceivedIcon(view, icon);
            }

            // 设置程序的Title
            public void onReceivedTitle(WebView view, String title)
            {
                LogUtil.log("WebView1", "onReceivedTitle");
                title = getString(R.string.app_name);
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {   
                progressDialog.setMessage("正在加载，请稍等。。。");
                if(!isFinishing()){
                    progressDialog.show();
                }
                if(url.startsWith("http://service.campus-monitor.example/oka_center/alarmNoticeApi/listNoticePage"))
                {
                    NoticeStore.getInstance(WebView1.this).remove("msg_alarms_notice_id");
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try
                {
                    if (url.startsWith("tel:"))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    else if (url.endsWith(".amr") || url.endsWith(".mp3"))
                    {
                        audioPlayer.startAudio(url);
                    }
                    else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost()))
                    {
                        view.loadUrl(url);
                    }
                    else
                    {
                        // 站外链接交给浏览器打开：本页的原生接口（定位、音频）只给本站页面用
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                catch (ActivityNotFoundException e)
                {
                    LogUtil.log("WebView1", "没有可打开该链接的应用：" + url);
                }
                return true;
            }
        });

        // Downloads are handed to whatever app handles an ACTION_VIEW of the URL.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength)
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * A successful result for request code 0 refreshes the location button, which does nothing
     * unless location is already enabled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 0:
                if (RESULT_OK == resultCode)
                {
                    refreshLocationButton();
                }
                break;
        }
    }

    /**
     * 获取页面数据
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview1);

        handler = new DismissHandler(this)
        {
            // getAndroidGps is called from the WebView's bridge thread, so it only posts message
            // 0, and the button changes happen here.
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                //获取经纬度
                    case 0:
                        locationEnabled = true;
                        refreshLocationButton();
                        break;
                }
            }
        };
        
        locationHelper = new LocationHelper(context);

        initViews();
        webView.loadUrl(pageUrl);
        LogUtil.log("WebView1", "webView:"+pageUrl);
        webView.addJavascriptInterface(new GpsJsInterface(), "comment");
    }

    @Override
    protected void onDestroy()
    {
        
        // Removing cookies through CookieManager affects every WebView in the app process, not
        // only this page.
        stopLocation();
        audioPlayer.stopAudio();

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);

        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Same history behaviour as the title-bar back button; when there is no history the
        // default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            audioPlayer.stopAudio();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseLocation();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshLocationButton();
    }

    /**
     * Exposed to page scripts as "comment"; getAndroidGps is its only callable method.
     */
    class GpsJsInterface
    {
        public GpsJsInterface()
        {

        }

        @JavascriptInterface
        public void getAndroidGps()
        {
            LogUtil.log("WebView1", "getAndroidGps()");
            handler.sendEmptyMessage(0);
        }
    }

}
