/*
 * Shows the details and processing progress of one risk record and offers the next actions on it.
 * onCreate builds the message handler first, then binds the views and the progress dialog, then
 * loadData posts the risk id and user id to the server. The JSON reply reaches the handler as
 * message 0. It is parsed into a RiskChangeState held in a field, which drives showRiskState to
 * fill the step panels and afterDataLoaded to build a Risk and wire the three bottom buttons. The
 * up button sends a status change that returns as message 5. Success there, or result code 1 from
 * the deal screen, refreshes the list and work screens through their static instances and closes
 * this screen.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.adapter.ImagePathAdapter;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.IntPrefsStore;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.Risk;
import com.alreto.zzzssafehelper.domain.RiskChangeState;
import com.alreto.zzzssafehelper.domain.XcBean;
import com.alreto.zzzssafehelper.fragment.WorkFragment;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.CommonParams;
import com.alreto.zzzssafehelper.util.MessageHandler;
import com.alreto.zzzssafehelper.photo_picker.GalleryActivity;
import com.alreto.zzzssafehelper.widget.MyGridView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐患处理进度
 */
public class RiskClueDedailActivity extends BaseActivity {
    /**
     * Points at the live screen so other screens can reach it. It is set in onCreate and cleared
     * in onDestroy only when it still points at this object, so destroying an older copy never
     * clears a newer one.
     */
    public static RiskClueDedailActivity instance = null;
    // 标题
    TextView titleName;

    // 返回键
    ImageView titleBackIcon;
    // 底部按钮
    Button submitButton, upButton, closeButton;

    /**
     * Hidden in initViews and made visible only after a reply with result "ok" is parsed, so a
     * failed load leaves the detail body empty.
     */
    private LinearLayout riskClueLayout;
    /**
     * Holds the three action buttons; afterDataLoaded hides it when the list item's status is 9 or
     * 5.
     */
    LinearLayout dealButtonLayout;

    /**
     * Filled only by the handler's message 0 branch. It must be set before showRiskState and
     * afterDataLoaded run, because both read it without a null check.
     */
    RiskChangeState riskChangeState;

    // 隐患内容
    TextView riskCheckPerson, riskAddDay, riskTypeText, riskTitle, enterpriseName, riskDetail;

    // 隐患照片
    MyGridView imageGridView, rectifyImageGridView;
    /**
     * Each adapter wraps one of the two path lists below, so adding to a list and calling
     * notifyDataSetChanged is how new images appear.
     */
    ImagePathAdapter imageAdapter, rectifyImageAdapter;
    /**
     * Filled from the rectify step and shown only when the reply contains a rectify object.
     */
    TextView currentState, rectifyTime, rectifyPeople,
            rectifyRemark;
    /**
     * One set of fields per progress step. Each group is shown or hidden together in
     * showRiskState, depending on whether the matching JSON object was present.
     */
    private TextView currentDealName,
            assignTime, assignRemark, assignName,
            qrrName, qrrTime,
            processName, processTime,
            reportTime, reportName, reportRemark;
    /**
     * Container rows for each step. Their visibility, rather than their text, tells the user which
     * steps have happened.
     */
    private View currentStepLayout,rectifyStepLayout, assignStepLayout, processStepLayout,qrrStepLayout, reportStepLayout;
    /**
     * Full image URLs built from the comma-separated image field; the same list object is handed
     * to the gallery on tap.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Full URLs of the rectify-step images, filled only when a rectify object with a non-empty
     * image field exists.
     */
    ArrayList<String> rectifyImagePaths = new ArrayList<String>();

    /**
     * These four values come from the XcBean passed in the intent, not from the server reply. So
     * the type and area shown, and the status checks, reflect the list item that opened the
     * screen.
     */
    private String riskType;
    private long riskId;
    private String area;
    private XcBean xcBean;


    /**
     * Reads the bean from the "Hidden" extra, so callers must supply it there, and requests the
     * detail. The reply is delivered to the handler under what code 0 with the JSON text in
     * msg.obj.
     */
    private void loadData() {
        // The dialog was created in initViews, which is why onCreate calls initViews before this
        // method.
        progressDialog.setMessage(getString(R.string.loadingMessage));
        progressDialog.show();
        xcBean = (XcBean) getIntent().getSerializableExtra("Hidden");
        riskType = xcBean.getRiskType();
        area = xcBean.getArea();
        riskId = xcBean.getId();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Reads the user id from the stored login user; the risk id is sent as its decimal text.
        params.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
        params.add(new BasicNameValuePair("riskid", riskId + ""));
        HttpRequestTask task = new HttpRequestTask(context, handler, 0, "http://server.example/psaqyh/android/yhcj/patrolInfo", params);
        task.start();
    }

    /**
     * Must run before loadData and before any button tap, since every HttpRequestTask is given
     * this handler to post its reply to.
     */
    private void initHandler() {
        handler = new MessageHandler(context) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismisses the dialog for every message code, both the detail load and the status
                // change.
                progressDialog.dismiss();
                switch (msg.what) {
                    case 0:// 隐患详情数据加载
                        String json = (String) msg.obj;
                        try {
                            // Top-level fields of datalist are read only when present, so they are
                            // optional. Inside the qrr, process, create, assign, report and
                            // rectify objects each field is read with getString, which throws if a
                            // key is missing, and that drops to the catch below with the
                            // load-failed toast.
                            JSONObject jsonObject = new JSONObject(json);
                            String result = jsonObject.getString("result");
                            String resultMessage = jsonObject.getString("msg");
                            if ("ok".equals(result)) {
                                JSONObject project = jsonObject.getJSONObject("datalist");
                                RiskChangeState riskChangeState = new RiskChangeState();
                                if (project.has("lid")) {
                                    riskChangeState.setLid(project.getLong("lid"));
                                }
                                if (project.has("risktitle")) {
                                    riskChangeState.setRisktitle(project.getString("risktitle"));
                                }
                                if (project.has("riskAddDay")) {
                                    riskChangeState.setRiskAddDay(project.getString("riskAddDay"));
                                }
                                if (project.has("smallimage")) {
                                    riskChangeState.setSmallimage(project.getString("smallimage"));
                                }
                                // When no full image field is sent, the small image value is used
                                // instead, so the gallery still has something to show.
                                if (project.has("image")) {
                                    riskChangeState.setImage(project.getString("image"));
                                } else {
                                    if (project.has("smallimage")) {
                                        riskChangeState.setImage(project.getString("smallimage"));
                                    }
                                }
                                if (project.has("next")) {//处理人
                                    riskChangeState.setNext(project.getString("next"));
                                }
                                if (project.has("status_cn")) {//隐患状态
                                    riskChangeState.setStatus_cn(project.getString("status_cn"));
                                }
                                if (project.has("qymc")) {//企业名称
                                    riskChangeState.setQymc(project.getString("qymc"));
                                }
                                if (project.has("userid")) {//检查人
                                    riskChangeState.setUserid(project.getString("userid"));
                                }
                                if (project.has("riskdetail")) {//隐患详情
                                    riskChangeState.setRiskdetail(project.getString("riskdetail"));
                                }
                                if (project.has("qrr")) {
                                    JSONObject qrrJsonObject = project.getJSONObject("qrr");
                                    RiskChangeState.Qrr qrr = new RiskChangeState.Qrr();
                                    qrr.setId(qrrJsonObject.getString("qrrid"));
                                    qrr.setName(qrrJsonObject.getString("qrrname"));
                                    qrr.setTime(qrrJsonObject.getString("qrrtime"));

                                    riskChangeState.setQrr(qrr);
                                }
                                if (project.has("process")) {
                                    JSONObject processJsonObject = project.getJSONObject("process");
                                    RiskChangeState.Process process = new RiskChangeState.Process();
                                    process.setId(processJsonObject.getString("processid"));
                                    process.setName(processJsonObject.getString("processname"));
                                    process.setTime(processJsonObject.getString("processtime"));
                                    riskChangeState.setProcess(process);
                                }
                                if (project.has("create")) {//创建

                                    JSONObject createJsonObject = project.getJSONObject("create");
                                    RiskChangeState.Create create = new RiskChangeState.Create();
                                    create.setId(createJsonObject.getString("createid"));
                                    create.setName(createJsonObject.getString("createname"));
                                    create.setTime(createJsonObject.getString("createtime"));
                                    riskChangeState.setCreate(create);
                                }
                                if (project.has("assign")) {//分派

                                    JSONObject assignJsonObject = project.getJSONObject("assign");
                                    RiskChangeState.Assign assign = new RiskChangeState.Assign();
                                    assign.setId(assignJsonObject.getString("assignid"));
                                    assign.setName(assignJsonObject.getString("assignname"));
                                    assign.setTime(assignJsonObject.getString("assigntime"));
                                    assign.setRemark(assignJsonObject.getString("assignRemark"));
                                    riskChangeState.setAssign(assign);
                                }
                                if (project.has("report")) {//上报
                                    JSONObject reportJsonObject = project.getJSONObject("report");
                                    RiskChangeState.Report report = new RiskChangeState.Report();
                                    report.setId(reportJsonObject.getString("reportid"));
                                    report.setName(reportJsonObject.getString("reportname"));
                                    report.setTime(reportJsonObject.getString("reporttime"));
                                    report.setRemark(reportJsonObject.getString("reportRemark"));
                                    riskChangeState.setReport(report);
                                }
                                if (project.has("rectify")) {//整改完成
                                    JSONObject rectifyObject = project.getJSONObject("rectify");
                                    RiskChangeState.Rectify rectify = new RiskChangeState.Rectify();
                                    rectify.setUserId(rectifyObject.getString("rectifyuserid"));
                                    rectify.setPeople(rectifyObject.getString("rectifypeople"));
                                    rectify.setTime(rectifyObject.getString("rectifytime"));
                                    rectify.setImage(rectifyObject.getString("rectifyImg"));
                                    rectify.setRemark(rectifyObject.getString("rectifyRemark"));
                                    riskChangeState.setRectify(rectify);

                                }

                                // Stores the parsed state in the field before the image lists and
                                // UI are built from it; the local variable of the same name
                                // shadows the field until this line.
                                RiskClueDedailActivity.this.riskChangeState = riskChangeState;
                                if (!AppUtils.isEmpty(RiskClueDedailActivity.this.riskChangeState.getImage())) {
                                    // Splits the comma-joined names and prefixes each with the
                                    // server base path. For example, "a.jpg,b.jpg" adds two URLs,
                                    // and an empty or missing field adds none.
                                    String[] imgs = RiskClueDedailActivity.this.riskChangeState.getImage().split(",");
                                    for (int i = 0; i < imgs.length; i++) {
                                        imagePaths.add("http://server.example/psaqyh/" + imgs[i]);
                                    }
                                }
                                // The rectify object may be absent, so it is null-checked before
                                // its image field is split the same way.
                                if (riskChangeState.getRectify() != null && !AppUtils.isEmpty(riskChangeState.getRectify().getImage())) {
                                    String[] imgs = riskChangeState.getRectify().getImage().split(",");
                                    for (int i = 0; i < imgs.length; i++) {
                                        rectifyImagePaths.add("http://server.example/psaqyh/" + imgs[i]);
                                    }
                                }
                                riskClueLayout.setVisibility(View.VISIBLE);


                                // Panels are filled before the buttons are wired. afterDataLoaded
                                // also needs the raw project object for fields that the state
                                // class does not keep.
                                showRiskState();
                                afterDataLoaded(project);
                            } else {
                                Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Reply to the status change sent by the up button.
                    case 5:
                        String changeJson = (String) msg.obj;
                        try {
                            JSONObject jsonObject = new JSONObject(changeJson);
                            String result = jsonObject.getString("result");
                            String resultMessage = jsonObject.getString("msg");
                            // On success the list screen is refreshed if it exists, this screen
                            // closes, and the work tab is refreshed only if it is attached. The
                            // server message is toasted whether or not the result was "ok".
                            if ("ok".equals(result)) {
                                if (null != RiskCluesListActivity.instance) {
                                    RiskCluesListActivity.instance.onRefresh();
                                }
                                finish();
                                if (null != WorkFragment.instance && WorkFragment.instance.isAdded()) {
                                    WorkFragment.instance.refresh();
                                }
                            }
                            Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

        };
    }

    /**
     * Builds the Risk passed to the deal and close screens and used by the up request. The
     * buttons' listeners capture it, so they act on the data from the latest load.
     */
    private void afterDataLoaded(JSONObject project) {
        final Risk risk = new Risk();
        // The ids become strings with "" concatenation, so a numeric lid of 12 becomes "12" in the
        // request.
        risk.id = riskId + "";
        risk.lid = riskChangeState.getLid() + "";
        risk.status = xcBean.getStatus() + "";
        risk.risktitle = riskChangeState.getRisktitle();
        risk.riskdetail = riskChangeState.getRiskdetail();
        // optString returns an empty string when the key is absent, so these three fields are
        // never null.
        risk.unitname = project.optString("unitname");
        risk.riskmanageperson = project.optString("riskmanageperson");
        risk.riskleadperson = project.optString("riskleadperson");
        if (riskChangeState.getCreate() != null) {
            // The check person is taken from the create step's name, which is also what
            // showRiskState displays.
            risk.riskcheckperson = riskChangeState.getCreate().getName();
        }
        if (riskChangeState.getQrr() != null) {
            risk.qrrid = riskChangeState.getQrr().getId();
        }
        if (riskChangeState.getRectify() != null) {
            risk.rectifyuserid = riskChangeState.getRectify().getUserId();
        }
        // 待整改时整改人是被指派的人，尚无整改步骤
        risk.rectifyuserid = project.optString("rectifyuserid", risk.rectifyuserid);
        // The whole action row is hidden for status 9 or 5; any other status shows all three
        // buttons.
        dealButtonLayout.setVisibility(xcBean.getStatus() == 9 || xcBean.getStatus() == 5 ? View.GONE : View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RiskClueDealActivity.class);
                intent.putExtra("titleName", "巡查处理");
                intent.putExtra("Hidden", risk);
                // Request code 1 is matched in onActivityResult, which acts only when the deal
                // screen returns result code 1.
                startActivityForResult(intent, 1);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RiskRemoveActivity.class);
                intent.putExtra("titleName", "隐患销号");
                intent.putExtra("Hidden", risk);
                // Started without a result, so finishing the close screen triggers no refresh from
                // here.
                startActivity(intent);
            }
        });
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage(getString(R.string.loadingAddMessage));
                progressDialog.show();
                ArrayList<NameValuePair> ps = new ArrayList<NameValuePair>();
                // Sends the record's lid as "id" with status "2", the common parameters, then the
                // risk, school and user ids. The reply comes back to the handler as message 5.
                ps.add(new BasicNameValuePair("id", risk.lid));
                ps.add(new BasicNameValuePair("status", "2"));
                CommonParams.append(context, ps);
                ps.add(new BasicNameValuePair("riskid", risk.id));
                ps.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
                ps.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
                new HttpRequestTask(context, handler, 5, "http://server.example/api/android/yhcl/change", ps).start();
            }
        });
    }


    private void initViews() {
        // Non-cancelable and not closed by an outside touch, so the user waits until the handler
        // dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // 标题名称
        titleName = (TextView) findViewById(R.id.titleNameTV);
        // 返回键
        titleBackIcon = (ImageView) findViewById(R.id.titleBackIV);


        titleName.setText(getIntent().getStringExtra("titleName"));
        titleBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        riskClueLayout = (LinearLayout) findViewById(R.id.risk_clue_lay);
        // Kept hidden until the detail reply has been parsed, so empty fields are never shown.
        riskClueLayout.setVisibility(View.GONE);

        submitButton = (Button) findViewById(R.id.submitBtn);
        upButton = (Button) findViewById(R.id.upBtn);
        closeButton = (Button) findViewById(R.id.closeBtn);
        dealButtonLayout = (LinearLayout) findViewById(R.id.deal_btn_lay);


        currentStepLayout=  findViewById(R.id.step_currentlay);
        currentState = (TextView) findViewById(R.id.currentState);
        currentDealName = (TextView) findViewById(R.id.currentDealName);

        rectifyStepLayout = findViewById(R.id.step_rectify);
        rectifyTime = (TextView) findViewById(R.id.rectifyTime);
        rectifyPeople = (TextView) findViewById(R.id.rectifyPeople);
        rectifyRemark = (TextView) findViewById(R.id.rectifyRemark);
        rectifyImageGridView = (MyGridView) findViewById(R.id.imgGridView_R);

        reportStepLayout = findViewById(R.id.step_report);
        reportTime = (TextView) findViewById(R.id.report_time);
        reportName = (TextView) findViewById(R.id.report_name);
        reportRemark = (TextView) findViewById(R.id.reportRemark);


        qrrStepLayout = findViewById(R.id.step_qrr);
        qrrName = (TextView) findViewById(R.id.qrrName);
        qrrTime = (TextView) findViewById(R.id.qrTime);


        assignStepLayout = findViewById(R.id.step_assign);
        assignTime = (TextView) findViewById(R.id.assignTime);
        assignName = (TextView) findViewById(R.id.assignName);
        assignRemark = (TextView) findViewById(R.id.assignRemark);

        processStepLayout = findViewById(R.id.step_process);
        processTime = (TextView) findViewById(R.id.processTime);
        processName = (TextView) findViewById(R.id.processName);




        riskCheckPerson = (TextView) findViewById(R.id.riskcheckperson);
        riskAddDay = (TextView) findViewById(R.id.riskaddday);
        riskTypeText = (TextView) findViewById(R.id.riskType);
        riskTitle = (TextView) findViewById(R.id.risktitle);
        enterpriseName = (TextView) findViewById(R.id.qyET);
        imageGridView = (MyGridView) findViewById(R.id.imgGridView);
        riskDetail = (TextView) findViewById(R.id.riskdetail);

        // Falls back to 720 when no stored width exists. The stored width is scaled to seven
        // eighths, less margin and four gaps, then split into three columns.
        int screenWidth = IntPrefsStore.getInt(context, "MOBILE_SIZE_W", 720);
        int wrapWidth = screenWidth * 7 / 8 - AppUtils.dip2px(context, 20f) - (AppUtils.dip2px(context, 2f) * 4);//7/8屏宽
        // For example, with the 720 default and a conversion of 2 px per dp: 630 minus 40 minus 16
        // gives 574, and 574 / 3 gives 191 px per image.
        int ImageSize = wrapWidth / 3;//3张占1份屏宽
        imageAdapter = new ImagePathAdapter(context, imagePaths, ImageSize);

        imageGridView.setAdapter(imageAdapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putExtra("ID", position);
                intent.putExtra("isDo", false);
                intent.putExtra("type", 1);
                intent.putExtra("titleName", "图片");
                // Passes the whole list and the tapped position, so the gallery opens at that
                // image and can page through the rest.
                intent.putExtra("imgPaths", imagePaths);

                startActivity(intent);
            }
        });

        rectifyImageAdapter = new ImagePathAdapter(context, rectifyImagePaths, ImageSize);

        rectifyImageGridView.setAdapter(rectifyImageAdapter);
        rectifyImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putExtra("ID", position);
                intent.putExtra("isDo", false);
                intent.putExtra("type", 1);
                intent.putExtra("titleName", "图片");
                // Same gallery launch, but over the rectify images.
                intent.putExtra("imgPaths", rectifyImagePaths);

                startActivity(intent);
            }
        });


    }

    // 设置界面控件
    private void showRiskState() {
        // Fills the basic panel first, then shows or hides one row per progress step, depending on
        // whether that step's object was parsed.
        riskAddDay.setText(AppUtils.formatDate(riskChangeState.getRiskAddDay()));
        riskTypeText.setText(riskType);
        if (riskChangeState.getCreate() != null) {
            riskCheckPerson.setText(riskChangeState.getCreate().getName());
        }
        riskTitle.setText(riskChangeState.getRisktitle());
        enterpriseName.setText(area);
        riskDetail.setText(riskChangeState.getRiskdetail());
        imageAdapter.notifyDataSetChanged();

        if (riskChangeState.getAssign() != null) {//指派
            assignStepLayout.setVisibility(View.VISIBLE);
            assignTime.setText(AppUtils.formatDate(riskChangeState.getAssign().getTime()));
            assignName.setText(riskChangeState.getAssign().getName());
            assignRemark.setText("备注：" + riskChangeState.getAssign().getRemark());
        } else {
            assignStepLayout.setVisibility(View.GONE);
        }
        if (riskChangeState.getQrr() != null) {
            qrrStepLayout.setVisibility(View.VISIBLE);
            qrrTime.setText(AppUtils.formatDate(riskChangeState.getQrr().getTime()));
            qrrName.setText(riskChangeState.getQrr().getName());
        } else {
            qrrStepLayout.setVisibility(View.GONE);
        }
        if (riskChangeState.getProcess() != null) {//处理
            processStepLayout.setVisibility(View.VISIBLE);
            processTime.setText(AppUtils.formatDate(riskChangeState.getProcess().getTime()));
            processName.setText(riskChangeState.getProcess().getName());
        } else {
            processStepLayout.setVisibility(View.GONE);
        }
        if (riskChangeState.getReport() != null) {//上报
            reportStepLayout.setVisibility(View.VISIBLE);
            reportTime.setText(AppUtils.formatDate(riskChangeState.getReport().getTime()));
            reportName.setText(riskChangeState.getReport().getName());
            reportRemark.setText(riskChangeState.getReport().getRemark());
        } else {
            reportStepLayout.setVisibility(View.GONE);
        }

        if (riskChangeState.getRectify() != null) {//整改完成
            rectifyStepLayout.setVisibility(View.VISIBLE);
            rectifyTime.setText(AppUtils.formatDate(riskChangeState.getRectify().getTime()));
            rectifyPeople.setText(riskChangeState.getRectify().getPeople());
            rectifyRemark.setText("处理情况：" + riskChangeState.getRectify().getRemark());

            // The rectify adapter is notified only when at least one rectify image was added.
            if (rectifyImagePaths.size() > 0) {
                rectifyImageAdapter.notifyDataSetChanged();
            }
        } else {
            rectifyStepLayout.setVisibility(View.GONE);
        }

        currentState.setText(riskChangeState.getStatus_cn());
        // TextUtils.isEmpty is true for both null and "", so the current-handler row appears only
        // when a non-empty next handler was sent.
        if (!TextUtils.isEmpty(riskChangeState.getNext())) {
            currentDealName.setText("处理人: "+riskChangeState.getNext());
            currentStepLayout.setVisibility(View.VISIBLE);
        } else {
            currentStepLayout.setVisibility(View.GONE);
        }

        // Runs last, so for status 4 or 3 the qrr row is hidden even when a qrr object was present
        // and shown above.
        if(xcBean.getStatus()==4||xcBean.getStatus()==3){
            qrrStepLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the deal screen started with request code 1. Only its result code 1 refreshes
        // the list and work screens and closes this one; any other return leaves the screen as it
        // is.
        if (requestCode == 1 && resultCode == 1) {
            if (null != RiskCluesListActivity.instance) {
                RiskCluesListActivity.instance.onRefresh();
            }
            finish();
            if (null != WorkFragment.instance && WorkFragment.instance.isAdded()) {
                WorkFragment.instance.refresh();
            }
        }
    }

    /**
     * Order matters: the handler must exist before any request is made, and the views and dialog
     * must exist before loadData shows the dialog. The instance is published before either.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_clue_change_state);
        initHandler();
        instance = this;
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference when it still points here, so a newer screen is not
        // disconnected by this one's destruction.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
