/*
 * Shows the wifi status screen: the name found by the SSID lookup, whether a connection exists
 * and, after a ping, whether the network answers, plus a fixed FAQ and links to two help pages.
 * onCreate sets the layout, registers with EventBus and calls initViews, which binds the views and
 * runs the first refreshStatus. refreshStatus spins the refresh icon and updates the text at once.
 * When WifiAutoManager reports a type above 0, it also starts a ping whose result sets
 * networkSuffix, redraws the text and stops the icon. A StatusInfo event with code 3 repeats the
 * refresh, and onDestroy unregisters from EventBus.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.util.NavigationUtil;
import com.alreto.zzzssafehelper.domain.StatusInfo;
import com.alreto.zzzssafehelper.task.PingTask;
import com.alreto.zzzssafehelper.manager.DialogUtils;
import com.alreto.zzzssafehelper.manager.WifiAutoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WifiActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    ImageView backButton;
    Button rightButton;
    TextView statusText;
    TextView functionText;
    TextView methodText;
    TextView commonProblemText;
    ImageView refreshButton;
    TextView autoInfoText;
    AlertDialog promptDialog;
    Animation rotateAnimation;
    /**
     * Appended to the connection status. It stays empty until the first ping result, then keeps
     * the last result until a new ping replaces it; a refresh off campus wifi empties it.
     */
    String networkSuffix = "";

    private void initViews() {
        autoInfoText = (TextView) findViewById(R.id.wifiAutoInfoTV);
        titleView = (TextView) findViewById(R.id.titleNameTV);
        backButton = (ImageView) findViewById(R.id.titleBackIV);
        rightButton = (Button) findViewById(R.id.titleRightBtn);
        statusText = (TextView) findViewById(R.id.wifiStatusText);
        functionText = (TextView) findViewById(R.id.functionText);
        methodText = (TextView) findViewById(R.id.methodText);
        commonProblemText = (TextView) findViewById(R.id.commonProblemText);
        refreshButton = (ImageView) findViewById(R.id.wifiStatusRefreshBtn);
        // Must run after the findViewById calls above, because refreshStatus and initProblemText
        // use refreshButton, statusText, rightButton and commonProblemText.
        refreshStatus();
        initProblemText();
        rightButton.setVisibility(View.VISIBLE);
        if (WifiAutoManager.isWifiAutoed(this)) {
            rightButton.setText(getString(R.string.wifi_autued_btn_text));
        } else {
            rightButton.setText(getString(R.string.wifi_autu_btn_text));
        }
        // Requires the starting Intent to carry extras with a titleName string; without any
        // extras, getExtras returns null and this line throws.
        titleView.setText(getIntent().getExtras().getString("titleName"));
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        functionText.setOnClickListener(this);
        methodText.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    private void updateRightButton() {
        // Called from updateStatusText, so the button's enabled state follows every status update.
        // It is disabled only while the wifi type is 0.
        rightButton.setEnabled(WifiAutoManager.getWifiType(this) != 0);
    }

    private void initData() {

    }

    /**
     * 更新当前状态
     */
    public void refreshStatus() {
        // The animation and the prompt dialog are created on the first refresh and reused
        // afterwards, so repeated refreshes do not build new dialogs.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.locating_rotate);
        }
        refreshButton.startAnimation(rotateAnimation);
        //提示wifi没有打开对话框
        if (promptDialog == null) {
            promptDialog = DialogUtils.createDialog(context, "请打开wifi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(intent);
                }
            });
            promptDialog.setCanceledOnTouchOutside(false);
        }
        // Drawn before the ping so the status shows at once with the previous suffix; the ping
        // callback redraws it with the new one.
        updateStatusText();
        if (WifiAutoManager.getWifiType(this) > 0) {
            WifiAutoManager.pingNetwork(new PingTask.PingListener() {
                @Override
                public void onResult(boolean isSucc) {
                    // Example: a successful ping on a connected wifi shows 已连接-网络可用. The refresh
                    // icon keeps spinning until this callback runs.
                    networkSuffix = isSucc ? "-网络可用" : "-网络不可用，请重新认证";
                    updateStatusText();
                    refreshButton.clearAnimation();
                }
            });
        } else {
            // No ping when the type is 0 or less, so the suffix is cleared and the icon is stopped
            // right away.
            networkSuffix = "";
            updateStatusText();
            refreshButton.clearAnimation();
        }
    }

    public void updateStatusText() {
        String searchTag = WifiAutoManager.findCampusSsid(context, promptDialog);
        // Any non-empty result of the lookup is shown as SAFE_WIFI rather than the found name; an
        // empty or null result shows 无.
        String wifiName = TextUtils.isEmpty(searchTag) ? "无" : "SAFE_WIFI";
        String wifiTag = WifiAutoManager.getWifiType(this) > 0 ? "已连接" : "未连接";
        // The status string takes two HTML fragments, the name and the connection state, so the
        // result is parsed with Html.fromHtml to apply the colour and size tags.
        String contentTag = String.format(getString(R.string.wifi_connect_status_text),
                "<font color='#4fc1e9'><big>" + wifiName + "</big></font><br/><br/>",
                "<font color='#4fc1e9'><big>" + wifiTag + networkSuffix + "</big></font>");
        statusText.setText(Html.fromHtml(contentTag));
        updateRightButton();
    }

    /**
     * 初始化常见问题
     */
    public void initProblemText() {
        // Fixed FAQ text with HTML colour tags and line breaks, parsed once when the views are set
        // up.
        StringBuffer sb = new StringBuffer()
                .append("<font color='#4fc1e9'>• 如何申请无线认证帐号？</font><br/><br/>")
                .append("注册综治助手帐号，登录综治助手app，并申请认证单位，即可享受免费WIFI体验<br/><br/>")
                .append("<font color='#4fc1e9'>• 到其他单位是否还能上网？</font><br/><br/>")
                .append("有综治助手WIFI（SAFE_WIFI）覆盖范围内的地区，都可以通过本APP使用相同的账号上网<br/><br/>")
                .append("<font color='#4fc1e9'>• 如何保持SAFE_WIFI无线连接不中断？</font><br/><br/>")
                .append("如果不能上网，请打开本APP——我的——我要上网——点击上网或重新认证，认证成功，即可重新上网！");
        commonProblemText.setText(Html.fromHtml(sb.toString()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBackIV:
                finish();
                break;
            case R.id.titleRightBtn:
                // Clears the auto info line before WifiAutoManager records the auto
                // authentication.
                autoInfoText.setText("");
                WifiAutoManager.markAutoAuthed(this);
                break;
            case R.id.wifiStatusRefreshBtn:
                refreshStatus();
                break;
            case R.id.functionText:
                NavigationUtil.openWebPage(this, getString(R.string.wifi_function_text),
                        "http://wifi.portal.example/page/intro.html");
                break;
            case R.id.methodText:
                NavigationUtil.openWebPage(this, getString(R.string.wifi_method_text),
                        "http://wifi.portal.example/page/use.html");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        // Paired with the unregister in onDestroy; onEventMainThread receives StatusInfo events
        // only while the activity is registered.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(StatusInfo info) {
        // Only code 3 is handled; it reruns refreshStatus. Every other code is ignored.
        switch (info.getCode()) {
            case 3:
                refreshStatus();
                break;
        }
    }


}
