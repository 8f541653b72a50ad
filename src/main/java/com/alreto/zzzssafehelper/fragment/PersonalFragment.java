/*
 * Shows the signed-in user's personal page: name, circular avatar, credit balance, a QR code of
 * the login name, a one-tap wifi authentication row and entries that open other screens. The user
 * is read from UserStore in onActivityCreated and again in onResume, which then redraws the avatar
 * and name and refetches the balance, so changes stored while another screen was in front appear
 * on return. The balance and the credit-mall keys come from HttpRequestTask requests whose replies
 * reach Handlers and are parsed as JSON. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy, so StatusInfo posts update the wifi button only while it exists.
 */
package com.alreto.zzzssafehelper.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.mining.app.zxing.QrCodeUtil;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.activity.DutyFragmentManager;
import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.PerInfoActivity;
import com.alreto.zzzssafehelper.activity.SchoolInfoActivity;
import com.alreto.zzzssafehelper.activity.SettingActivity;
import com.alreto.zzzssafehelper.activity.SysNoticeActivity;
import com.alreto.zzzssafehelper.activity.WebView1;
import com.alreto.zzzssafehelper.base.BaseFragment;
import com.alreto.zzzssafehelper.data.PrefsUtil;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.StatusInfo;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.manager.DialogUtils;
import com.alreto.zzzssafehelper.manager.WifiAutoManager;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.CircleTransformation;
import com.alreto.zzzssafehelper.util.LogUtil;
import com.alreto.zzzssafehelper.util.NavigationUtil;
import com.alreto.zzzssafehelper.util.SignUtil;
import com.alreto.zzzssafehelper.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached user, replaced in onActivityCreated, onResume and onActivityResult, and read by the
     * click handlers that pass ids or profile fields on to other screens.
     */
    private User user;
    private TextView nameText;
    private TextView integralText;
    private ImageView avatarView; // 头像
    private RelativeLayout settingLayout, schoolLayout, shareLayout;
    private TextView schoolInfoText;
    /**
     * Last balance string parsed from a balance reply; it is only shown in integralText.
     */
    private String credit;// 积分

    /**
     * 个人信息布局
     */
    private View perInfoLayout;
    private ImageView unreadImage;
    /**
     * Filled from the credit-mall key reply; both values go into the signed map, but only appKey
     * is sent in the URL.
     */
    private String appKey;
    private String appSecret;
    private RelativeLayout integrationLayout;
    private RelativeLayout wifiAutoLayout;
    private TextView wifiAutoText;
    private CheckBox wifiAutoCheckBox;
    private Button wifiAutoButton;
    private ImageView qrCodeImage;

    /**
     * Static handle to the latest instance, assigned in onActivityCreated.
     */
    public static PersonalFragment instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面存在期间接收wifi认证结果
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it the bus would keep a reference to the
        // destroyed fragment and keep delivering StatusInfo to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        // initViews reads user.name, roleid and unitGrade, so the user must be loaded before it
        // runs.
        user = UserStore.getUser(getActivity());
        initViews(getView());
        // Requests the balance for this user id; the reply text must be a JSON object with a
        // "credit" field.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", user.userid));
        String url = "http://server.example/credit/app/balance";
        HttpRequestTask task = new HttpRequestTask(getActivity(),
                new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Only message code 0 is parsed; any other code, or a JSON error, leaves
                        // the balance text unchanged.
                        switch (msg.what) {
                            case 0:
                                try {
                                    JSONObject object = new JSONObject(
                                            (String) msg.obj);
                                    credit = object.getString("credit");
                                    integralText.setText(credit);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }, 0, url, params);

        task.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 701 reloads the cached user; onResume, which runs after this on return,
        // then redraws name and avatar from it.
        if (resultCode == 701) {
            user = UserStore.getUser(getActivity());
        }
    }

    /**
     * Every lookup goes through the given root, so this must run after inflation; it also attaches
     * all click listeners, so nothing on the page responds until it has run.
     */
    private void initViews(View view) {
        perInfoLayout = view.findViewById(R.id.perInfoLayout);
        nameText = ((TextView) view.findViewById(R.id.real_name));
        integralText = (TextView) view.findViewById(R.id.integral);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        qrCodeImage = (ImageView) view.findViewById(R.id.myCodeImage);

        nameText.setText(user.name);

        wifiAutoLayout = (RelativeLayout) view.findViewById(R.id.wifiAutuRL);
        wifiAutoText = (TextView) view.findViewById(R.id.wifiAutuTV);
        wifiAutoCheckBox = (CheckBox) view.findViewById(R.id.wifiAutuCB);
        wifiAutoButton = (Button) view.findViewById(R.id.wifiAutuBtn);
        // The checkbox is set here before its change listener is attached below, so this initial
        // setChecked does not start authentication.
        if (WifiAutoManager.isWifiAutoed(getActivity())) {// 如果已经自动认证
            wifiAutoButton.setText(getString(R.string.wifi_autued_btn_text));
            wifiAutoCheckBox.setChecked(true);
            wifiAutoCheckBox.setEnabled(false);
        } else {
            wifiAutoButton.setText(getString(R.string.wifi_autu_btn_text));
            wifiAutoCheckBox.setChecked(false);
            wifiAutoCheckBox.setEnabled(true);
        }

        // The avatar URL is the server root plus the user's relative image path; the circle
        // transform crops it, and the placeholder shows until the load finishes.
        Glide.with(getActivity())
                .load("http://server.example"
                        + UserStore.getUser(getActivity()).faceImagePath)
                .transform(new CircleTransformation(getActivity())).dontAnimate()
                .placeholder(R.drawable.cell_defaulthead).into(avatarView);

        schoolInfoText = (TextView) view.findViewById(R.id.txtSchoolInfo);
        // Role id 4 is shown a prompt to apply for certification; every other role sees the unit
        // information label.
        if (4 == user.roleid) {
            schoolInfoText.setText("我要认证网格巡查员");
        } else {
            if (user.unitGrade.equals("0")) {
                schoolInfoText.setText("单位信息");
            } else {
                schoolInfoText.setText("单位信息");
            }
        }
        settingLayout = (RelativeLayout) view.findViewById(R.id.laytSetting);
        schoolLayout = (RelativeLayout) view.findViewById(R.id.txtSchool_lay);
        shareLayout = (RelativeLayout) view.findViewById(R.id.shareBtn_lay);
        integrationLayout = (RelativeLayout) view
                .findViewById(R.id.integration);
        unreadImage = (ImageView) view.findViewById(R.id.imgViUnread);

        perInfoLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        integrationLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        wifiAutoLayout.setOnClickListener(this);
        wifiAutoButton.setOnClickListener(this);
        view.findViewById(R.id.dutyRL).setOnClickListener(this);
        view.findViewById(R.id.sysNoticeRL).setOnClickListener(this);

        // Any change of the box, checked or unchecked, starts authentication, disables the box so
        // it cannot fire again, and shows a dialog explaining the one-tap feature.
        wifiAutoCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        WifiAutoManager.authenticate(getActivity(), null);
                        wifiAutoCheckBox.setEnabled(false);
                        DialogUtils.showDialog(null, getActivity(),
                                "登录综治助手，并认证单位后即可使用一键上网功能！！", null);
                    }
                });

        loadQrCode();
    }

    private void loadQrCode() {
        try {
            // Encodes the login name as a QR image; a null bitmap leaves the view empty, and an
            // encoding error is only logged.
            String content = UserStore.getUser(getActivity()).loginName;
            Bitmap bitmap = QrCodeUtil.createQrCode(content);
            if (bitmap != null) {
                qrCodeImage.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            LogUtil.log("[Collector][Perf]", "Create2DCode:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Started for a result so that the profile screen's result code reaches
            // onActivityResult.
            case R.id.perInfoLayout:
                Intent intent = new Intent(getActivity(), PerInfoActivity.class);
                intent.putExtra("userid", user.userid);
                startActivityForResult(intent, 0);
                break;
            case R.id.dutyRL:
                intent = new Intent(getActivity(), DutyFragmentManager.class);
                intent.putExtra("titleName", getString(R.string.duty_mine_title));
                startActivity(intent);
                break;
            case R.id.sysNoticeRL:
                intent = new Intent();
                intent.setClass(getActivity(), SysNoticeActivity.class);
                intent.putExtra("titleName", "系统通知");
                startActivity(intent);
                break;
            case R.id.laytSetting:// 设置信息
                intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("userid", user.userid);
                startActivity(intent);

                break;
            case R.id.wifiAutuRL:
                NavigationUtil.openWifiAuto(getActivity());
                break;
            case R.id.wifiAutuBtn:
                // The button shows the in-progress text until a StatusInfo with code 3 sets the
                // done text in onEventMainThread.
                wifiAutoButton.setText(getString(R.string.wifi_autuing_btn_text));
                WifiAutoManager.authenticate(getActivity(), null);
                break;
            case R.id.txtSchool_lay:
                // Role 4 users go to certification; others open SchoolInfoActivity with the whole
                // User object as extra "user".
                if (4 == user.roleid) {
                    NavigationUtil.openCertification(getActivity(), user);
                } else {
                    if (user.unitGrade.equals("0")) {
                        intent = new Intent(getActivity(),
                                SchoolInfoActivity.class);
                    } else {
                        intent = new Intent(getActivity(),
                                SchoolInfoActivity.class);
                    }
                    intent.putExtra("user", user); // 传user过去
                    startActivity(intent);
                }
                break;
            case R.id.shareBtn_lay:// 应用推荐
                AppUtils.share(
                        getActivity(),
                        "社会化安全工作平台推出客户端啦！你也快来体验一下吧...",
                        "http://server.example/download/index.html", "",
                        0);
                break;
            case R.id.integration:// 积分商城
                // 请求key和secret
                HttpRequestTask task = new HttpRequestTask(getActivity(),
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // 页面已离开时不再打开积分商城
                                if (!isAdded()) {
                                    // The reply can arrive after the fragment has left its
                                    // activity, when getActivity is null and startActivity would
                                    // throw, so the reply is dropped.
                                    return false;
                                }
                                switch (msg.what) {
                                    case 0:
                                        try {
                                            JSONObject object = new JSONObject(
                                                    (String) msg.obj);
                                            appKey = object.getString("appKey");
                                            appSecret = object
                                                    .getString("appSecret");
                                            Intent it = new Intent();
                                            it.setClass(getActivity(),
                                                    WebView1.class);
                                            it.putExtra("titleName", "积分商城");
                                            String userId = user.userid;
                                            String username = user.loginName;
                                            String name = user.name;
                                            String phone = user.mobile;
                                            String address = user.area;
                                            // The map holds seven entries, appSecret among them,
                                            // and is passed to SignUtil.sign; the URL carries the
                                            // same fields minus appSecret, plus the resulting
                                            // sign.
                                            Map<String, String> signParams = new HashMap<String, String>();
                                            signParams.put("account", username);
                                            signParams.put("address", address);
                                            signParams.put("appKey", appKey);
                                            signParams.put("appSecret", appSecret);
                                            signParams.put("mobile", phone);
                                            signParams.put("userId", userId);
                                            signParams.put("userName", name);
                                            String sign = SignUtil.sign(signParams);
                                            // Each user field and the key are Uri.encoded so
                                            // spaces, ampersands or Chinese characters survive in
                                            // the query, e.g. a space becomes %20; sign is
                                            // appended exactly as returned.
                                            it.putExtra(
                                                    "url",
                                                    "http://server.example/credit/app/login"
                                                            + "?userId="
                                                            + Uri.encode(userId)
                                                            + "&account="
                                                            + Uri.encode(username)
                                                            + "&userName="
                                                            + Uri.encode(name)
                                                            + "&mobile="
                                                            + Uri.encode(phone)
                                                            + "&address="
                                                            + Uri.encode(address)
                                                            + "&sign="
                                                            + sign
                                                            + "&appKey="
                                                            + Uri.encode(appKey));

                                            startActivity(it);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A malformed key reply shows a retry toast instead of
                                            // opening the mall.
                                            ToastUtil.show(getActivity(), "加载失败，请重试");
                                        }
                                }
                                // Returning false lets the Handler also run its own handleMessage,
                                // which does nothing for a plain Handler.
                                return false;
                            }
                        }), 0, "http://server.example/credit/app/appkey", null);
                task.start();
                break;
            default:
                break;
        }
        // Runs after every click, including ids that match no case, so the main activity refreshes
        // its state whenever this page is tapped.
        if (MainActivity.instance != null) {
            MainActivity.instance.refreshState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("[Collector][Perf]", "onResume");
        // The "update_marker" preference toggles the unread dot; INVISIBLE keeps its space so the
        // row does not shift.
        if (PrefsUtil.getBoolean(getActivity(), "update_marker", false)) {
            unreadImage.setVisibility(View.VISIBLE);
        } else {
            unreadImage.setVisibility(View.INVISIBLE);
        }
        // Reloaded on each resume so the avatar and name reflect any user changes stored while
        // another screen was in front.
        user = UserStore.getUser(getActivity());
        Glide.with(getActivity())
                .load("http://server.example" + user.faceImagePath)
                .transform(new CircleTransformation(getActivity())).dontAnimate()
                .placeholder(R.drawable.avatar_default_circle).into(avatarView);
        // Same balance request as in onActivityCreated; on first display both run, and the reply
        // handled last sets the text.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", user.userid));
        String url = "http://server.example/credit/app/balance";
        HttpRequestTask task = new HttpRequestTask(getActivity(),
                new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                try {
                                    JSONObject object = new JSONObject(
                                            (String) msg.obj);
                                    credit = object.getString("credit");
                                    integralText.setText(credit);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }, 0, url, params);
        task.start();
        nameText.setText(user.name);
    }

    @Subscribe
    public void onEventMainThread(StatusInfo status) {
        // Only code 3 is acted on, switching the button to the done text; other codes leave it as
        // it is.
        switch (status.getCode()) {
            case 3:
                wifiAutoButton.setText(getString(R.string.wifi_autued_btn_text));
                break;
        }
    }
}
